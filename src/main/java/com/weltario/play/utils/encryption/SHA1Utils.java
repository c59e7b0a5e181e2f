/*
 * Computes a digest of UTF-8 text and returns it as lowercase hex; sha1 fixes the algorithm to
 * SHA-1, and digest is package-visible so that other hashing helpers can pick another algorithm
 * name.
 */
package com.weltario.play.utils.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of UTF-8 text as lowercase hex.
 */
public class SHA1Utils {

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    static String digest(String algorithm, String text) {
        try {
            // String.valueOf turns a null text into the four characters "null", which are then
            // hashed, so null input never throws here.
            byte[] hash = MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // "%02x" writes each signed byte as two hex digits, so a 20-byte SHA-1 hash gives
                // 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Reached only for an algorithm name the platform does not provide.
            throw new IllegalStateException(e);
        }
    }
}
