/*
 * Shows a toast chosen by the Face++ cached license check and finishes inside onCreate, so the
 * screen never stays open. A positive result gives the unavailable message; zero or a negative
 * value gives the expired one.
 */
package com.daldafen.sudai.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.megvii.livenessdetection.LivenessLicenseManager;
import com.daldafen.sudai.common.util.ToastHelper;

/**
 * 自动识别：Face++ 活体检测。检测界面属于 Face++ SDK，需要有效授权；没有授权时提示并退出
 */
public class AutoLivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new LivenessLicenseManager(this).checkCachedLicense() > 0L) {
            ToastHelper.getInstance(this).show("活体检测组件不可用，请使用人工审核");
        } else {
            ToastHelper.getInstance(this).show("授权已过期，请使用人工审核");
        }
        finish();
    }
}
