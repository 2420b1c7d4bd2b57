/*
 * Defines three sign-in kinds, with no data or behaviour attached.
 */
package com.lanravio.common.pojo;

public enum SigninType {
    INITIAL,
    INTERMEDIARY,
    TERMINAL
}
