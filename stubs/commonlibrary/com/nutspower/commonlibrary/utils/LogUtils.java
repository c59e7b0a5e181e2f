package com.nutspower.commonlibrary.utils;

import android.util.Log;

/**
 * Stand-in for the maker's common library (not served by any registry): debug logging.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
