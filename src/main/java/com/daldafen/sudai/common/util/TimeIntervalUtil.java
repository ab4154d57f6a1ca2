/*
 * Rate-limits an action with one timestamp stored in PrefsHelper's file, which every caller shares
 * whatever interval it passes.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 限制操作的频率
 */
public class TimeIntervalUtil {

    private static final String KEY_LAST_TIME = "time_interval_last";

    /**
     * 距上次返回 true 已过 intervalMs 毫秒(或从未返回过)时返回 true, 并记下此刻
     */
    public static boolean isElapsed(Context context, long intervalMs) {
        SharedPreferences prefs = PrefsHelper.prefs(context);
        long now = System.currentTimeMillis();
        // With nothing stored, the default 0 lets the first call pass; a refused call does not
        // update the stored time.
        if (now - prefs.getLong(KEY_LAST_TIME, 0L) < intervalMs) {
            return false;
        }
        prefs.edit().putLong(KEY_LAST_TIME, now).apply();
        return true;
    }
}
