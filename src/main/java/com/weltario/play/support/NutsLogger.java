/*
 * Wraps android.util.Log so messages are written only while the static isDebug flag is true. The
 * one-argument methods log under the fixed NutsSDK tag and the two-argument ones under the
 * caller's tag; joining with an empty string turns a null message into the text null.
 */
package com.weltario.play.support;

import android.util.Log;

public class NutsLogger {

    private static final String TAG = "NutsSDK";
    public static boolean isDebug;

    public static void e(String e) {
        if (isDebug) Log.e(TAG, "" + e);
    }

    public static void i(String e) {
        if (isDebug) Log.i(TAG, "" + e);
    }

    public static void w(String e) {
        if (isDebug) Log.w(TAG, "" + e);
    }

    public static void d(String e) {
        if (isDebug) Log.d(TAG, "" + e);
    }

    public static void i(String tag, String e) {
        if (isDebug) Log.i(tag, "" + e);
    }

    public static void d(String tag, String e) {
        if (isDebug) Log.d(tag, "" + e);
    }

    public static void w(String tag, String e) {
        if (isDebug) Log.w(tag, "" + e);
    }

    public static void e(String tag, String e) {
        if (isDebug) Log.e(tag, "" + e);
    }
}
