/*
 * Static helper that removes a folder tree depth first, so each folder is already empty when its
 * own delete runs.
 */
package com.dorverio.sdk.wrapper.utils;

import java.io.File;

/**
 * Wrapper file helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the folder and everything in it; true when nothing is left (or nothing was there).
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        return deleteRecursively(dir);
    }

    private static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so a file goes straight
        // to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first failure, leaving the rest of the tree in place.
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
