/*
 * Reads the height from the display metrics of the context's resources, so the value follows the
 * current orientation.
 */
package com.solrotra.sdk.library.utils;

import android.content.Context;

/**
 * Screen size helpers.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
