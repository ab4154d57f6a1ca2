/*
 * Builds an explicit Intent for an Activity class, attaches optional extras and starts it from the
 * wrapped Context. Every convenience overload packs its arguments into a Bundle and passes it to
 * start(Class, Bundle), so the flag handling lives in one place.
 */
package com.daldafen.sudai.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daldafen.sudai.common.log.Logger;

/**
 * 打开界面
 */
public class ActivityLauncher {

    private final Context context;

    private ActivityLauncher(Context context) {
        this.context = context;
    }

    public static ActivityLauncher getInstance(Context context) {
        return new ActivityLauncher(context);
    }

    /**
     * 打开界面, extras 可为 null; 非 Activity 的 Context 以新任务打开
     */
    public void start(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a Context that
        // is not an Activity, such as the Application or a Service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void open(Class<?> cls) {
        start(cls, null);
    }

    public void start(Class<?> cls, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        start(cls, extras);
    }

    public void start(Class<?> cls, String key, int value) {
        Bundle extras = new Bundle();
        extras.putInt(key, value);
        start(cls, extras);
    }

    /**
     * 以若干 int 参数打开界面, keys 与 values 一一对应
     */
    public void start(Class<?> cls, String[] keys, int[] values) {
        Bundle extras = new Bundle();
        // The loop runs over keys, so values must be at least as long as keys; any extra values
        // are ignored.
        for (int i = 0; i < keys.length; i++) {
            extras.putInt(keys[i], values[i]);
        }
        start(cls, extras);
    }

    /**
     * 按类名打开界面; 类名为空或找不到时不打开
     */
    public void openByName(String className, Bundle extras) {
        if (className == null) {
            return;
        }
        try {
            // className must be a fully qualified class name; only ClassNotFoundException is
            // caught and logged, and in that case the screen is simply not opened.
            start(Class.forName(className), extras);
        } catch (ClassNotFoundException e) {
            Logger.log("no activity " + className);
        }
    }
}
