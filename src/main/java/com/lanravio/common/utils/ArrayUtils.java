package com.lanravio.common.utils;

import java.util.Arrays;
import java.util.Collection;

/**
 * Small array helpers for the drawer menus and the id lists sent to the server.
 */
public class ArrayUtils {

    /**
     * Returns a new array holding the items of first followed by the items of second.
     */
    public static <T> T[] mergeArrays(T[] first, T[] second) {
        // The result keeps the runtime component type of first. Items of second that do not fit it
        // throw ArrayStoreException.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static long[] longCollectionToArray(Collection<Long> values) {
        long[] result = new long[values.size()];
        int i = 0;
        for (Long value : values) {
            // A null element throws NullPointerException when unboxed.
            result[i++] = value;
        }
        return result;
    }
}
