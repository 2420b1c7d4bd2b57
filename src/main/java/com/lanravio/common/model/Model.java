/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package com.lanravio.common.model;

public interface Model {}
