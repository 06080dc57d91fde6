/*
 * Tells whether a non-null text is an e-mail address whose domain has at least one dot; null gives
 * false.
 */
package com.solrotra.sdk.library.utils;

import java.util.regex.Pattern;

/**
 * Pattern checks.
 */
public class RegexUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private RegexUtils() {
    }

    public static boolean isEmail(CharSequence input) {
        return input != null && EMAIL.matcher(input).matches();
    }
}
