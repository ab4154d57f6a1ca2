/*
 * Application base whose onCreate runs the subclass's initModules right after the framework's own
 * setup, before any activity is created.
 */
package com.daldafen.sudai.common.base;

import android.app.Application;

/**
 * 应用基类: onCreate 时调用 initModules() 初始化各模块
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initModules();
    }

    public abstract void initModules();
}
