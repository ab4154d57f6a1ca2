/*
 * Shows the phone-authentication screen as one of three steps (initial, in progress and result),
 * each hosted as a fragment in the tab content area with its matching radio button checked.
 * initData reads the cached auth state into mobileAuthed. loadData then uses that flag to open
 * either the result step or the initial step, so initData has to run before loadData.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.ui.fragment.MobileAuthInitFragment;
import com.daldafen.sudai.ui.fragment.MobileAuthResultFragment;
import com.daldafen.sudai.ui.fragment.MobileAuthTaskingFragment;

/**
 * 手机认证
 */
public class MobileAuthActivity extends BaseTitleActivity {

    /**
     * True only when the cached auth state reports mobile state 2; it decides which step loadData
     * opens first.
     */
    public boolean mobileAuthed = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mobile_auth;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        initTitleBar();
    }

    @Override
    public void initData() {
        AuthStateResp resp = AuthStateStore.getInstance(this)
                .get(AuthStateResp.class);
        // A missing cached response is treated like any state other than 2, so a visit with
        // nothing cached opens the initial step.
        if (resp != null && resp.getAuth_mobile_state() == 2) {
            mobileAuthed = true;
        } else {
            mobileAuthed = false;
        }
    }

    @Override
    public void loadData() {
        if(mobileAuthed) {
            showTab(new Bundle(), 2);
        } else {
            showTab(new Bundle(), 0);
        }
    }

    @Override
    public void initListeners() {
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

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onReceive(Context context, String action, Intent data) {

    }

    /**
     * Maps tabIndex 0, 1 and 2 to the init, tasking and result fragments, and any other index
     * falls back to the init step; for example showTab(args, 5) checks auth_init and shows a new
     * MobileAuthInitFragment built from args.
     */
    public void showTab(Bundle args, int tabIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseDataFragment fragment;
        RadioButton button;
        switch (tabIndex) {
            case 0:
                // 手机认证初始状态
                button = (RadioButton) findViewById(R.id.auth_init);
                fragment = MobileAuthInitFragment.newInstance(args);
                break;
            case 1:
                // 手机认证进行中
                button = (RadioButton) findViewById(R.id.auth_tasking);
                fragment = MobileAuthTaskingFragment.newInstance(args);
                break;
            case 2:
                // 手机认证结果
                button = (RadioButton) findViewById(R.id.auth_result);
                fragment = MobileAuthResultFragment.newInstance(args);
                break;
            default:
                button = (RadioButton) findViewById(R.id.auth_init);
                fragment = MobileAuthInitFragment.newInstance(args);
                break;
        }
        // Each call builds a fresh fragment and replaces whatever is in tab_content, tagged with
        // the fragment's class name, so the earlier step is removed rather than stacked.
        button.setChecked(true);
        // 是覆盖原有的Fragment
        fragment.setReplace(true);
        // 放入fragment
        transaction.replace(R.id.tab_content, fragment, "tag_" + fragment.getClass().getName());
        // 提交事务
        transaction.commit();
    }
}
