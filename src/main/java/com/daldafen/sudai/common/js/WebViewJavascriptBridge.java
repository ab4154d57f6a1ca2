/*
 * Lets page JavaScript report progress to native code by turning each call into a Message for the
 * given Handler.
 */
package com.daldafen.sudai.common.js;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * 页面通过它报告进度: 发给 Handler 的消息 what = 进度 (0..100), obj = 接着要打开的地址 (可为 null)
 */
public class WebViewJavascriptBridge implements IJavaScriptInterface {

    private final Handler handler;

    public WebViewJavascriptBridge(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void onProgress(int progress) {
        onProgress(progress, null);
    }

    @JavascriptInterface
    public void onProgress(int progress, String nextUrl) {
        // JavaScript interface calls arrive on a WebView background thread. sendToTarget hands the
        // work to the handler's own thread.
        handler.obtainMessage(progress, nextUrl).sendToTarget();
    }
}
