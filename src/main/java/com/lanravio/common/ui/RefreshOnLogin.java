/*
 * Single-method callback type; refreshOnLogin takes no arguments, returns nothing.
 */
package com.lanravio.common.ui;

public interface RefreshOnLogin {
    void refreshOnLogin();
}
