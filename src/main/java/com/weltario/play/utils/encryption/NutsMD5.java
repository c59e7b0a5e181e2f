package com.weltario.play.utils.encryption;

/**
 * MD5 of UTF-8 text as lowercase hex.
 */
public class NutsMD5 {

    public static String toMD5(String text) {
        return SHA1Utils.digest("MD5", text);
    }
}
