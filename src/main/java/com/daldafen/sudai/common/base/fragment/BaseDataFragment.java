/*
 * Runs a fragment's setup hooks from onViewCreated, after BaseFragment has built the root and
 * content views, and removes the receiver in onDestroyView before onReset. Local broadcasts, the
 * permission request and click routing mirror BaseTitleActivity, but the receiver lives only as
 * long as the fragment's view and permission results go to the fragment. Small helpers report
 * attachment and login state, show error toasts and start activities from the host.
 */
package com.daldafen.sudai.common.base.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面片段的基类, 与 BaseTitleActivity 同样按一个固定顺序调用各钩子:
 * initViews → initHandler → initListeners → initData → 加载; onResume/onPause 时 onFragmentResume/onFragmentPause.
 * getBroadcastActions 的动作注册在 LocalBroadcastManager 上 (视图创建到销毁), 收到的广播交给 onReceive.
 * 点击交给 onViewClick.
 */
public abstract class BaseDataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the permissions asked in onViewCreated; Fragment.requestPermissions
     * delivers results to this fragment's onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private BroadcastReceiver receiver;

    private boolean replace;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns the getLayoutId root inflated in onCreateView, which has already run by now.
        View contentView = getContentView();
        // 视图
        initViews(contentView, savedInstanceState);

        initHandler();

        // 监听
        initListeners();

        // 数据
        initData();

        // 加载
        loadData();
        loadImages();
        startAuth();

        // Registered only after every hook has run; onDestroyView unregisters it, so each new view
        // gets its own receiver.
        registerLocalReceiver();
        requestHookPermissions();
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Unregistering before super.onDestroyView ties the receiver to the view; a later
            // onViewCreated registers a new one.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
        // onReset runs after the receiver is gone but before the base class destroys the view.
        onReset();
        super.onDestroyView();
    }

    // ------------------------------------------------------------------------------------------ 生命周期钩子

    protected void initViews(View view, Bundle savedInstanceState) {
    }

    public void initHandler() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void loadImages() {
    }

    public void startAuth() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    /**
     * 视图销毁时
     */
    public void onReset() {
    }

    /**
     * 刷新
     */
    public void onRefresh() {
    }

    /**
     * 是否允许返回
     */
    public boolean isBackAllowed() {
        return true;
    }

    // ------------------------------------------------------------------------------------------ 点击

    @Override
    public void onClick(View v) {
        // Every view that uses this fragment as click listener lands in onViewClick.
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }

    // ------------------------------------------------------------------------------------------ 广播

    public String[] getBroadcastActions() {
        return null;
    }

    public void onReceive(Context context, String action, Intent intent) {
    }

    private void registerLocalReceiver() {
        IntentFilter filter = new IntentFilter();
        addActions(filter, getBroadcastActions());
        if (filter.countActions() == 0) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BaseDataFragment.this.onReceive(context, action, intent);
            }
        };
        // Registered on the host activity's LocalBroadcastManager, the same instance used to
        // unregister.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private static void addActions(IntentFilter filter, String[] actions) {
        if (actions == null) {
            return;
        }
        for (String action : actions) {
            // Empty and repeated actions are skipped, so {"A", "A"} registers A once.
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
        String[] permissions = getPermissions();
        // null means no request; each listed permission not yet granted is added, repeats
        // included.
        if (permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    // ------------------------------------------------------------------------------------------ 状态

    /**
     * 附着在界面上时为 true (界面暂停时也是)
     */
    public boolean isActive() {
        // isAdded stays true while the host is paused, so this does not mean the fragment is
        // visible.
        return isAdded() && !isDetached();
    }

    public boolean isLoggedIn() {
        return UserSession.isLogin(getActivity());
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    // ------------------------------------------------------------------------------------------ Context 与资源

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    // ------------------------------------------------------------------------------------------ 加载提示与错误

    /**
     * 提示错误信息
     */
    public void showError(int code, String msg) {
        // Only msg decides the toast; an empty msg or a fragment without an activity shows
        // nothing.
        if (!TextUtils.isEmpty(msg) && getActivity() != null) {
            ToastHelper.getInstance(getActivity()).show(msg);
        }
    }

    // ------------------------------------------------------------------------------------------ 打开界面

    public void openActivity(Class<?> cls) {
        // Intents are built from the host activity, so these must be called while the fragment is
        // attached.
        startActivity(new Intent(getActivity(), cls));
    }

    public void openActivity(Class<?> cls, String key, String value) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(key, value);
        startActivity(intent);
    }
}
