/*
 * Encrypts and decrypts text with a key string. encrypt lays out a fresh random IV followed by the
 * CBC cipher text and Base64-encodes both, and decrypt undoes that layout, splitting the first 16
 * bytes off as the IV. Both derive the AES key through secretKey, so the same key text is needed
 * on both sides.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import com.solrotra.sdk.library.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric text cipher: AES-128/CBC with a key taken from the SHA-256 of the key text (so any
 * key length works) and a random IV sent in front of the cipher text. The result is one line of
 * standard Base64. decrypt also takes the URL-safe alphabet ("-", "_") and missing padding.
 */
public class CipherUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private CipherUtils() {
    }

    /**
     * Encrypts the UTF-8 text; null when the content or key is null or the cipher fails.
     */
    public static String encrypt(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on every call makes the same text encrypt to different output each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // Example: 5 bytes of text pad to one 16-byte block; with the 16-byte IV that gives 32
            // bytes and 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            LogUtils.e("CipherUtils encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Decrypts what encrypt made; null when the content or key is null or does not decrypt.
     */
    public static String decrypt(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        try {
            String base64 = content.trim().replace('-', '+').replace('_', '/');
            // Restores padding that a URL-safe sender may drop: 42 characters get two "=" to reach
            // 44.
            while (base64.length() % 4 != 0) {
                base64 = base64 + "=";
            }
            byte[] in = Base64.getDecoder().decode(base64);
            // Input of 16 bytes or fewer holds an IV but no cipher block, so it is refused before
            // the cipher runs.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("CipherUtils decrypt failed: " + e.getMessage());
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // Arrays.copyOf keeps the leading 16 of the 32 digest bytes; changing this length changes
        // every key and stops earlier text from decrypting.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
