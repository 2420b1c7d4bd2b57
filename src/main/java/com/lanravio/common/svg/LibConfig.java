/*
 * Holds a compile-time DEBUG constant; the private constructor prevents instances.
 */
package com.lanravio.common.svg;

public class LibConfig {
    public static final boolean DEBUG = false;

    private LibConfig() {}
}
