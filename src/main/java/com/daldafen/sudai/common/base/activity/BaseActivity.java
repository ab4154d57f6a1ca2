/*
 * FragmentActivity base whose isChannelControllerHidden returns false unless a subclass overrides
 * it.
 */
package com.daldafen.sudai.common.base.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 是否隐藏渠道定制的入口; 本渠道不隐藏
     */
    public boolean isChannelControllerHidden() {
        return false;
    }
}
