/*
 * Debounces clicks with one static timestamp shared across the whole app.
 */
package com.daldafen.sudai.common.utils;

/**
 * 防止连续点击
 */
public class ClickGuard {

    private static final long MIN_INTERVAL_MS = 500;

    private static long lastClickTime;

    /**
     * 距上一次调用不足 500 毫秒时返回 true
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL_MS;
        // The time is updated even on a fast click, so taps every 400 ms keep being rejected.
        lastClickTime = now;
        return fast;
    }
}
