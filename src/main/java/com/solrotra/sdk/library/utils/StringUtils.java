/*
 * Null-tolerant emptiness check: null and zero length count as empty, and whitespace does not.
 */
package com.solrotra.sdk.library.utils;

/**
 * String helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
