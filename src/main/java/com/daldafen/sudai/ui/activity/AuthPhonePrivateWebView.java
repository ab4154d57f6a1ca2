package com.daldafen.sudai.ui.activity;

import android.view.View;
import android.webkit.WebView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;

/**
 * 隐私服务协议 (随应用发布的 HTML 页面)
 */
public class AuthPhonePrivateWebView extends BaseTitleActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_phone_private;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        ((WebView) findViewById(R.id.private_web_view)).loadUrl("file:///android_asset/privacy_agreement.html");
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onOtherClick(View v) {
    }
}
