package com.nutspower.commonlibrary.utils;

/**
 * Stand-in for the maker's common library (not served by any registry): the string checks the
 * SDK calls.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return isEmpty(s) || s.toString().trim().isEmpty();
    }
}
