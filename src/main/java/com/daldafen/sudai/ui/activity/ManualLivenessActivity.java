/*
 * Runs the same capture-and-broadcast flow as its parent, inflating only a different layout.
 */
package com.daldafen.sudai.ui.activity;

import com.daldafen.sudai.R;

/**
 * 人工审核：前置摄像头自拍，不用取景框；拍照与广播同 ManualIDCardScanActivity
 */
public class ManualLivenessActivity extends ManualIDCardScanActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manual_liveness;
    }
}
