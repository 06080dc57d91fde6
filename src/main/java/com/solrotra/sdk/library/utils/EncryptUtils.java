/*
 * Hashes text with MessageDigest and writes the digest bytes out as hex.
 */
package com.solrotra.sdk.library.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers.
 */
public class EncryptUtils {

    private EncryptUtils() {
    }

    /**
     * MD5 of the UTF-8 text as upper-case hex; "" for null.
     */
    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so each byte gives exactly
                // two digits. Example: byte -1 gives FF and 10 gives 0A.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this branch is not expected
            // to run.
            return "";
        }
    }
}
