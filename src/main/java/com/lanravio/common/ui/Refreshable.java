/*
 * Single-method callback type; refreshData takes no arguments, returns nothing.
 */
package com.lanravio.common.ui;

public interface Refreshable {
    void refreshData();
}
