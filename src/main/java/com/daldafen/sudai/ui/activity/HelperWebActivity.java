/*
 * Maps an integer extra to one of three pages bundled in assets and loads that page in a WebView
 * under the matching title.
 */
package com.daldafen.sudai.ui.activity;

import android.view.View;
import android.webkit.WebView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;

/**
 * Description：攻略 页，按 KEY_RAIDER_TYPE（100 借款、101 认证、102 还款）显示随应用发布的页面
 */
public class HelperWebActivity extends BaseTitleActivity {

    /**
     * PAGES and TITLES are parallel arrays: one index picks both a page and its title, so the two
     * arrays must keep the same order and length.
     */
    private static final String[] PAGES = {"raider_loan.html", "raider_auth.html", "raider_repay.html"};
    private static final int[] TITLES = {R.string.raider_loan_title, R.string.raider_auth_title, R.string.raider_repay_title};

    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_helper_web;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        webView = (WebView) contentView.findViewById(R.id.helper_web_view);
    }

    @Override
    public void initData() {
        // Types start at 100, so 102 gives index 2, the repay page. A missing extra defaults to
        // 100, which is index 0, and out-of-range values such as 105 fall back to 0.
        int index = getIntent().getIntExtra("KEY_RAIDER_TYPE", 100) - 100;
        if (index < 0 || index >= PAGES.length) {
            index = 0;
        }
        setTitleText(getString(TITLES[index]));
        webView.loadUrl("file:///android_asset/" + PAGES[index]);
    }

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    public void onOtherClick(View view) {

    }
}
