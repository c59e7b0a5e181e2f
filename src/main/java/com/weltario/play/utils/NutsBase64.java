/*
 * encode turns null into "" and otherwise encodes the UTF-8 bytes. decode hands its input straight
 * to NetUtils.
 */
package com.weltario.play.utils;

import com.weltario.play.network.NetUtils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, through NetUtils.
 */
public class NutsBase64 {

    public static String encode(String text) {
        return text == null ? "" : NetUtils.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String base64) {
        return NetUtils.decode(base64);
    }
}
