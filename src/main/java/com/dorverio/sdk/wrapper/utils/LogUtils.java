/*
 * Sends every message to Log.d under the tag SDKWrapper; String.valueOf prints a null message as
 * the text null.
 */
package com.dorverio.sdk.wrapper.utils;

import android.util.Log;

/**
 * Wrapper log helper: debug lines under one tag.
 */
public class LogUtils {

    private static final String TAG = "SDKWrapper";

    private LogUtils() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
