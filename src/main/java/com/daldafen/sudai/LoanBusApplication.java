/*
 * Application class that installs MultiDex as soon as the base context is attached, and leaves its
 * module initialization hook empty.
 */
package com.daldafen.sudai;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.daldafen.sudai.common.base.BaseApplication;

public class LoanBusApplication extends BaseApplication{

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void initModules() {
    }

}
