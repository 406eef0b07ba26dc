/*
 * Thin wrapper over android.util.Log that skips every call while the static isDebug flag is false.
 * String.valueOf turns a null message into "null" instead of failing.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.util.Log;

/**
 * Log wrapper; nothing is logged when isDebug is off.
 */
public class L {
    public static boolean isDebug = true;
    private static final String TAG = "xcz";

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
