/*
 * Reads string settings from the private SharedPreferences file app_settings; a missing key yields
 * an empty string, not null.
 */
package com.daldafen.sudai.common.app;

import android.content.Context;

/**
 * 应用设置 (SharedPreferences "app_settings")
 */
public final class AppSettings {

    private static final String PREFS_NAME = "app_settings";

    private AppSettings() {
    }

    /**
     * 读取设置; 没有时为空串
     */
    public static String get(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
