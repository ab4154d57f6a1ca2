/*
 * Loads the intent's "url" extra in the base web view and maps progress messages from the
 * JavaScript bridge onto the loading indicator. The handler is passed to WebViewJavascriptBridge,
 * so each bridge message goes through handleMessage. A message whose what is 100 closes the
 * screen, any other value is shown as a percentage, and a non-empty String in obj is loaded as the
 * next URL.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.daldafen.sudai.common.app.AppSettings;
import com.daldafen.sudai.common.base.activity.BaseWebViewActivity;
import com.daldafen.sudai.common.js.IJavaScriptInterface;
import com.daldafen.sudai.common.js.WebViewJavascriptBridge;

public class WebAuthActivity extends BaseWebViewActivity {

    String bridgeName;
    /**
     * A message's obj is cast to String, so it must be null or a String; any other type throws
     * here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                showLoading("" + msg.what + "%");
            } else if (msg.what == 100) {
                // After finish is called, a URL in the same message is still loaded, because the
                // URL check below runs either way.
                showLoading("");
                finish();
            } else {
                showLoading("" + msg.what + "%");
            }

            // the message may carry a URL to open next
            String url = (String) msg.obj;
            if (!TextUtils.isEmpty(url)) {
                getWebView().loadUrl(url);
            }

            return true;
        }
    });

    @Override
    public void onReceive(Context context, String action, Intent intent) {

    }

    @Override
    public void initData() {
        super.initData();
        // The bridge name is read from AppSettings after the base setup and later returned by
        // getBridgeName.
        bridgeName = AppSettings.get(this, "");
    }

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void onTitleChanged(String title) {

    }

    @Override
    protected boolean shouldHandleBack() {
        return true;
    }

    @Override
    protected void configureWebSettings(WebSettings settings) {

    }

    @Override
    protected IJavaScriptInterface createJsInterface() {
        // Sharing the handler sends bridge messages into handleMessage above.
        return new WebViewJavascriptBridge(handler);
    }

    @Override
    protected String getBridgeName(IJavaScriptInterface javaScriptInterface) {
        return bridgeName;
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }
}
