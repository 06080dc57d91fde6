/*
 * Builds paths under the external storage root from Environment and checks whether that storage is
 * mounted.
 */
package com.solrotra.sdk.library.utils;

import android.os.Environment;

import java.io.File;

/**
 * External storage paths. Returned folder paths end with a separator, so file names are appended
 * directly.
 */
public class SDCardUtils {

    private SDCardUtils() {
    }

    public static boolean isSDCardEnable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The shared data folder on external storage, used by every app of the SDK.
     */
    public static String getShareDataPath() {
        // Example: a root at /storage/emulated/0 gives /storage/emulated/0/rastar/.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "rastar" + File.separator;
    }

    /**
     * The external storage root.
     */
    public static String getDataPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
