/*
 * Thin static front for android.util.Log at debug, error and warn levels; String.valueOf prints a
 * null message as null instead of failing.
 */
package com.solrotra.sdk.library.utils;

import android.util.Log;

/**
 * SDK log helper: writes to android.util.Log under one tag unless a tag is given.
 */
public class LogUtils {

    private static final String TAG = "RastarSDK";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
