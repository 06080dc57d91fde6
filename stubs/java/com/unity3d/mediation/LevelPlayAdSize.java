/*
 * Stand-in for Unity LevelPlay's LevelPlayAdSize: a banner size in dp. The adaptive size spans
 * the screen width, 50 dp high on phones and 90 dp on screens at least 728 dp wide.
 */
package com.unity3d.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

public class LevelPlayAdSize {

    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250);

    private final int width;
    private final int height;

    private LevelPlayAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static LevelPlayAdSize createAdaptiveAdSize(Context context) {
        if (context == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return new LevelPlayAdSize(widthDp, widthDp >= 728 ? 90 : 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
