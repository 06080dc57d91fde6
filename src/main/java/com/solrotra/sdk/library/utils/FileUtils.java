/*
 * Static helpers for whole-file text I/O that report failure through a false or null return and
 * log the IOException instead of throwing. createFileByDeleteOldFile prepares an empty file,
 * writeFileFromString writes or appends with a named charset, and readFile2String reads the file
 * back.
 */
package com.solrotra.sdk.library.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File helpers for the SDK's small text files.
 */
public class FileUtils {

    private FileUtils() {
    }

    public static boolean isFileExists(String filePath) {
        // Uses isFile, so a folder at the path counts as absent.
        return filePath != null && new File(filePath).isFile();
    }

    /**
     * Reads the whole file as text, or null when it cannot be read.
     */
    public static String readFile2String(String filePath, String charsetName) {
        if (!isFileExists(filePath)) {
            return null;
        }
        try {
            // Reads the whole file into memory at once. An unknown charset name throws
            // UnsupportedEncodingException, an IOException, so it is logged and null is returned.
            return new String(Files.readAllBytes(new File(filePath).toPath()), charsetName);
        } catch (IOException e) {
            LogUtils.e("readFile2String failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Deletes the file if present and creates it again empty, parent folders included.
     */
    public static boolean createFileByDeleteOldFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        // A parent that already exists as a folder is kept; mkdirs runs only when the folder is
        // missing.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            LogUtils.e("createFileByDeleteOldFile failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean writeFileFromString(String filePath, String content, boolean append, String charsetName) {
        if (filePath == null || content == null) {
            return false;
        }
        // With append false an existing file is truncated. The parent folder is not made here, so
        // a missing folder ends in the logged IOException and false.
        try (OutputStream out = new FileOutputStream(filePath, append)) {
            out.write(content.getBytes(charsetName));
            return true;
        } catch (IOException e) {
            LogUtils.e("writeFileFromString failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        // A missing path counts as deleted; a folder at the path gives false and stays.
        return !file.exists() || (file.isFile() && file.delete());
    }
}
