/*
 * Hosts a single WebView as the screen content and relies on the base onCreate order: initData
 * configures settings and clients, then loadData adds the optional JavaScript bridge and loads the
 * URL, so both are in place before the first page loads. Page titles replace the screen title, and
 * back navigation walks the page history when the subclass allows it.
 */
package com.daldafen.sudai.common.base.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.js.IJavaScriptInterface;

/**
 * 显示网页的界面基类 (layout_webview).
 * initData() 设置 WebView; 加载时 (initData 返回之后) 注入 createJsInterface() 的对象, 名字取 getBridgeName(),
 * 再打开 getUrl(). shouldHandleBack() 为 true 时返回键先在网页历史里后退.
 */
public abstract class BaseWebViewActivity extends BaseTitleActivity {

    private WebView webView;

    @Override
    public int getLayoutId() {
        return AppResources.Layout.layout_webview;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        // The layout_webview root must itself be a WebView, since the content root is cast
        // directly.
        webView = (WebView) contentView;
    }

    @Override
    public void initData() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Subclass settings are applied after JavaScript and DOM storage are enabled, so an
        // override can switch either off again.
        configureWebSettings(settings);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView; returning true tells the WebView the
                // navigation is handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                onTitleChanged(title);
            }
        });
    }

    @Override
    public void loadData() {
        IJavaScriptInterface jsInterface = createJsInterface();
        if (jsInterface != null) {
            String name = getBridgeName(jsInterface);
            // The bridge is added only when both the object and a non-empty name exist; a null or
            // empty URL loads nothing.
            if (!TextUtils.isEmpty(name)) {
                webView.addJavascriptInterface(jsInterface, name);
            }
        }
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    protected abstract String getUrl();

    /**
     * 网页标题变化; 默认显示为界面标题
     */
    protected void onTitleChanged(String title) {
        setTitleText(title);
    }

    protected boolean shouldHandleBack() {
        return false;
    }

    protected void configureWebSettings(WebSettings settings) {
    }

    protected IJavaScriptInterface createJsInterface() {
        return null;
    }

    protected String getBridgeName(IJavaScriptInterface javaScriptInterface) {
        return null;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through page history only when shouldHandleBack is true and history exists;
        // otherwise the normal key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && shouldHandleBack() && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void leftClick(View v) {
        // The title bar's left control follows the same rule as the back key, finishing the
        // activity when no history is left.
        if (shouldHandleBack() && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onOtherClick(View v) {
    }
}
