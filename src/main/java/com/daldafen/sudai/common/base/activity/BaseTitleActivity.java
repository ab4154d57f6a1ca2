/*
 * Builds each titled screen from one base layout: the title bar stub is inflated first, the
 * subclass layout goes into a content stub, and the loading and status overlays are inflated only
 * on first use. Lifecycle hooks, the local broadcast receiver and the permission request all run
 * from onCreate in a set order, and onDestroy undoes the receiver registration. Clicks on the four
 * title-bar controls pass through one onClick, while helpers for toasts, the network check and
 * starting activities with one extra are shared by all subclasses.
 */
package com.daldafen.sudai.common.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.util.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏的界面基类.
 * <p>
 * 界面由 activity_base 组成: 标题栏 layout_common_title, 其下是 getLayoutId() 的内容, 内容之上是状态页和加载提示.
 * onCreate 按一个固定顺序调用各钩子 (没有实现的是空方法):
 * initVariables → 内容 → onContentViewCreated → setupTitle → initHandler → initListeners → initData → loadData.
 * getBroadcastActions 的动作注册在 LocalBroadcastManager 上 (onCreate 到 onDestroy), 收到的广播交给 onReceive.
 * 标题栏左边点击 → leftClick, 右边 → rightClick, 其余 → onOtherClick.
 */
public abstract class BaseTitleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the permissions asked for at the end of onCreate; results arrive in
     * onRequestPermissionsResult with this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private View titleBar;
    private View titleLeftImg;
    private TextView titleLeftBtn;
    private TextView titleMiddle;
    private TextView titleRightBtn;
    private View titleRightImg;
    /**
     * Title set through setTitleText; while it is null, initTitleBar falls back to the activity
     * label.
     */
    private String titleText;

    private View contentView;
    private View loadingView;
    private TextView loadingMsgView;
    private View statusView;

    /**
     * Non-null only while a receiver is registered; it stays null when getBroadcastActions yields
     * no usable action.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取参数
        initVariables();

        // 标题栏和内容
        setContentView(AppResources.Layout.activity_base);
        // initVariables has already run, before any view exists, so setTitleText called from it
        // would fail on a null titleMiddle; the bar is inflated ahead of the content so
        // initTitleBar can wire it.
        titleBar = ((ViewStub) findViewById(AppResources.Id.top_sub)).inflate();
        titleLeftImg = titleBar.findViewById(AppResources.Id.title_left_img);
        titleLeftBtn = (TextView) titleBar.findViewById(AppResources.Id.title_left_btn);
        titleMiddle = (TextView) titleBar.findViewById(AppResources.Id.title_middle);
        titleRightBtn = (TextView) titleBar.findViewById(AppResources.Id.title_right_btn);
        titleRightImg = titleBar.findViewById(AppResources.Id.title_right_img);
        initTitleBar();
        // The bar is still built and wired when hidden, so setTitleBarVisible(true) can show it
        // again later.
        if (!useTitleBar() || shouldHideTitleBar()) {
            setTitleBarVisible(false);
        }
        ViewStub contentStub = (ViewStub) findViewById(AppResources.Id.content_sub);
        // The stub takes the subclass layout just before inflation; inflate returns that layout's
        // root, which becomes contentView.
        contentStub.setLayoutResource(getLayoutId());
        contentView = contentStub.inflate();
        // This is the first point at which a subclass can look up its own views.
        onContentViewCreated(contentView);

        // 标题
        setupTitle();

        initHandler();

        // 监听
        initListeners();

        // 数据
        initData();

        // 加载
        loadData();

        // The receiver is registered only after every hook has run, and the permission request
        // comes last.
        registerLocalReceiver();
        requestHookPermissions();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy and clears the field, so a screen that never
        // registered skips this and a repeat call does nothing.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------------------------------ 内容

    public abstract int getLayoutId();

    public abstract void onContentViewCreated(View contentView);

    public void afterContentViewCreated() {
    }

    // ------------------------------------------------------------------------------------------ 生命周期钩子

    public void initVariables() {
    }

    public void setupTitle() {
    }

    public void initHandler() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    // ------------------------------------------------------------------------------------------ 广播

    public String[] getBroadcastActions() {
        // Returning null, or only empty strings, means no receiver is registered at all.
        return null;
    }

    public void onReceive(Context context, String action, Intent intent) {
    }

    private void registerLocalReceiver() {
        IntentFilter filter = new IntentFilter();
        addActions(filter, getBroadcastActions());
        // With no action left no receiver is created, and onDestroy then finds receiver null.
        if (filter.countActions() == 0) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action is passed on separately so subclasses can switch on it; it is always
                // one of the registered actions.
                BaseTitleActivity.this.onReceive(context, action, intent);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private static void addActions(IntentFilter filter, String[] actions) {
        if (actions == null) {
            return;
        }
        for (String action : actions) {
            // Empty entries are dropped and repeats added once, e.g. {"A", "", "A"} gives a filter
            // holding only A.
            if (!TextUtils.isEmpty(action) && !filter.hasAction(action)) {
                filter.addAction(action);
            }
        }
    }

    // ------------------------------------------------------------------------------------------ 权限

    public String[] getPermissions() {
        return null;
    }

    private void requestHookPermissions() {
        List<String> missing = new ArrayList<>();
        addMissingPermissions(missing, getPermissions());
        if (!missing.isEmpty()) {
            // Only permissions not yet granted are requested, in getPermissions order; if all are
            // granted no dialog appears.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    private void addMissingPermissions(List<String> missing, String[] permissions) {
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
    }

    // ------------------------------------------------------------------------------------------ 标题栏

    public boolean useTitleBar() {
        return true;
    }

    public boolean shouldHideTitleBar() {
        return false;
    }

    /**
     * 初始化标题栏: 标题文字 (setTitleText 设过的, 否则界面的 label), 左右按钮的点击
     */
    public void initTitleBar() {
        // getTitle() supplies the activity label while titleText is still null.
        titleMiddle.setText(titleText != null ? titleText : getTitle());
        // All four controls report to this activity's onClick, which sorts them into left and
        // right.
        titleLeftImg.setOnClickListener(this);
        titleLeftBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
        titleRightImg.setOnClickListener(this);
    }

    public void setTitleText(String title) {
        titleText = title;
        // Also stored in titleText, so a later initTitleBar call keeps this title instead of the
        // label.
        titleMiddle.setText(title);
    }

    public void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示标题栏右边的文字按钮
     */
    public boolean showRightButton() {
        // Always returns true; the button text comes from setRightText.
        titleRightBtn.setVisibility(View.VISIBLE);
        return true;
    }

    public void setRightText(String text) {
        titleRightBtn.setText(text);
    }

    /**
     * 显示或隐藏标题栏右边的图标
     */
    public void setRightDrawable(boolean visible) {
        titleRightImg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Image and text controls on each side share a handler, so a subclass sees one leftClick
        // or rightClick whichever was tapped.
        if (v == titleLeftImg || v == titleLeftBtn) {
            leftClick(v);
        } else if (v == titleRightBtn || v == titleRightImg) {
            rightClick(v);
        } else {
            // Other views reach this only if a subclass sets this activity as their click
            // listener.
            onOtherClick(v);
        }
    }

    public abstract void leftClick(View v);

    public abstract void rightClick(View v);

    public abstract void onOtherClick(View v);

    // ------------------------------------------------------------------------------------------ Context

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    // ------------------------------------------------------------------------------------------ 加载提示

    /**
     * 显示加载提示; msg 为 null 时显示默认文字, 为空串时只显示转圈
     */
    public void showLoading(String msg) {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (loadingView == null) {
            loadingView = ((ViewStub) findViewById(AppResources.Id.loading_sub)).inflate();
            loadingMsgView = (TextView) loadingView.findViewById(AppResources.Id.loading_msg);
        }
        String text = msg == null ? "正在加载..." : msg;
        loadingMsgView.setText(text);
        // For example showLoading("") hides the text and leaves only the spinner, while
        // showLoading(null) shows the default text.
        loadingMsgView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载提示; 没有显示时什么也不做
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------------------------------------ 状态页

    /**
     * 用状态页盖住内容; type 非 0 时显示失败图片, msg 为空时不显示文字
     */
    public void showStatusView(int type, String msg) {
        if (statusView == null) {
            // Inflated on first use; later calls only refresh the image, text and visibility.
            statusView = ((ViewStub) findViewById(AppResources.Id.failure_sub)).inflate();
        }
        statusView.findViewById(AppResources.Id.failure_img).setVisibility(type != 0 ? View.VISIBLE : View.GONE);
        TextView msgView = (TextView) statusView.findViewById(AppResources.Id.failure_msg);
        // A null msg sets no text and hides the message view, and type 0 hides the image, so
        // showStatusView(0, null) shows a bare cover.
        msgView.setText(msg);
        msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
    }

    public void showContentView() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
        // contentView is set during onCreate, so this must not be called before the content is
        // inflated.
        contentView.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------------------------------------ 检查与提示

    /**
     * 网络是否可用; 不可用时提示
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as disconnected and trigger the
        // toast.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            showToast("网络连接不可用，请检查网络设置");
        }
        return connected;
    }

    public void showToast(String msg) {
        ToastHelper.getInstance(this).show(msg);
    }

    // ------------------------------------------------------------------------------------------ 打开界面

    public void openActivity(Class<?> cls) {
        // Each overload starts the target with at most one extra under the given key.
        startActivity(new Intent(this, cls));
    }

    public void openActivity(Class<?> cls, String key, String value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    public void openActivity(Class<?> cls, String key, int value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    public void openActivity(Class<?> cls, String key, Serializable value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(key, value);
        startActivity(intent);
    }
}
