/*
 * Converts JSON text to objects and objects to JSON with Gson, creating a new Gson for each call;
 * json2Bean returns null rather than throwing for null input, for input that StringUtils reports
 * as empty or blank, and for any text Gson fails to parse.
 */
package com.weltario.play.network;

import com.google.gson.Gson;
import com.nutspower.commonlibrary.utils.StringUtils;

import java.lang.reflect.Type;

public class GsonUtils {
    
    /**
     * Json字符串转Java对象
     */
    public static <T> T json2Bean(String jsonStr, Type typeResult) {
        
        Gson gson = new Gson();
        
        if (jsonStr != null) {
            if (StringUtils.isEmpty(jsonStr)) {
                return null;
            }
        }
        
        if (jsonStr != null) {
            if (StringUtils.isBlank(jsonStr)) {
                return null;
            } else {
                T result = null;
                
                // Any parse or type-mismatch exception is printed and swallowed, so callers get
                // null both for bad JSON and for absent input.
                try {
                    result = gson.fromJson(jsonStr, typeResult);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                
                return result;
            }
        }
        
        return null;
    }
    
    
    /**
     * Java对象转json字符串
     */
    public static String toJsonString(Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return json;
    }
}
