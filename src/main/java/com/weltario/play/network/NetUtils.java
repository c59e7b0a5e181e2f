/*
 * Wraps Base64 conversions: decode yields a UTF-8 string from standard Base64 using
 * android.util.Base64, decodeUrlSafe yields raw bytes from URL-safe Base64, and encode yields
 * standard Base64 text. Null or empty input gives an empty string or array. The last two methods
 * rely on java.util.Base64, so below API 26 (Android O) they return an empty result.
 */
package com.weltario.play.network;

import android.os.Build;
import android.util.Base64;

import com.weltario.play.support.NutsLogger;

import java.io.UnsupportedEncodingException;

public class NetUtils {
    
    public static String decode(String content) {
        if (content == null || content.isEmpty()) {
            return "";
        }
        // This call sits outside the try, so exceptions from malformed Base64 reach the caller.
        byte[] src = Base64.decode(content, Base64.DEFAULT);
        
        String text = "";
        try {
            text = new String(src, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return text;
    }
    
    public static byte[] decodeUrlSafe(String content) {
        if (content == null || content.isEmpty()) {
            return new byte[0];
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            java.util.Base64.Decoder decoder = java.util.Base64.getUrlDecoder();
            byte[] bytes = decoder.decode(content);
            return bytes;
        }
        
        // An empty array here cannot be told apart from the result for empty input.
        return new byte[0];
    }
    
    public static String encode(byte[] content) {
        
        if (content == null) {
            return "";
        }
        String result = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
                result = encoder.encodeToString(content);
                // Every successful encoding writes the full Base64 output to the error log.
                NutsLogger.e("encode", "getEncoder===========" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        
        
        return result;
    }

    

}
