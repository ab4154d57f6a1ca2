/*
 * Thin wrapper over android.util.Log: info and debug messages under the fixed tag "sudai", or
 * debug messages under a caller's tag.
 */
package com.daldafen.sudai.common.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    private static final String TAG = "sudai";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
