/*
 * Reads and writes boolean settings in the private "app_prefs" SharedPreferences file; writes use
 * apply, so they reach disk asynchronously.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置(SharedPreferences)
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "app_prefs";

    /**
     * Package-visible so that TimeIntervalUtil stores its timestamp in this same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
