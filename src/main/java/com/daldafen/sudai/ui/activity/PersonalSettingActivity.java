/*
 * Implements the settings screen on BaseTitleActivity: a title bar with a back action, a version
 * label and a logout row. The version text uses a plain "V" prefix in release HTTP mode and a
 * fuller resource format otherwise. Logout goes through a confirmation dialog, then shows a
 * loading indicator and asks LoginRequester to log out. LoginRequester gets this activity as its
 * SessionListener, and onLoginStateChanged hides the indicator again.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.ResourceUtil;
import com.daldafen.sudai.common.util.VersionUtils;
import com.daldafen.sudai.common.enums.HttpModeType;
import com.daldafen.sudai.common.config.AppConfig;
import com.daldafen.sudai.common.account.LoginRequester;
import com.daldafen.sudai.common.listener.SessionListener;

public class PersonalSettingActivity extends BaseTitleActivity implements SessionListener {

    private View logoutView;
    private TextView versionText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_setting;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        initTitleBar();
        logoutView = findViewById(R.id.setting_logout);
        versionText = (TextView) findViewById(R.id.app_version);
    }

    @Override
    public void setupTitle() {
        setTitleText("设置");
    }

    /**
     * In RELEASE mode a version name of "2.0" gives "V2.0". In other modes the "version" string
     * resource is filled with the version name, the literal "348" and the mode's str() text.
     */
    @Override
    public void loadData() {
        if (AppConfig.mode == HttpModeType.RELEASE) {
            versionText.setText(String.format("V%s", VersionUtils.getVersionName(getContext())));
        } else {
            versionText.setText(String.format(ResourceUtil.getStringByName(getContext(), "version"),
                    VersionUtils.getVersionName(getContext()),
                    "348",
                    AppConfig.mode.str()));
        }
    }

    @Override
    public void initListeners() {
        logoutView.setOnClickListener(this);
    }

    /**
     * No broadcast actions are registered, so onReceive receives nothing.
     */
    @Override
    public String[] getBroadcastActions() {
        return new String[0];
    }

    @Override
    public void leftClick(View leftView) {
        finish();
    }

    @Override
    public void rightClick(View rightView) {

    }

    @Override
    public void onOtherClick(View otherView) {
        // IDs are compared because the base class routes clicks through onOtherClick with only the
        // view.
        if (otherView.getId() == logoutView.getId()) {
            showLogoutDialog();
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {

    }

    private void showLogoutDialog() {
        View contentView = View.inflate(getContext(), R.layout.layout_common_txt_2btn_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getContext());
        // The confirm handler dismisses the dialog before showing the loading indicator, so the
        // two are never on screen together.
        dialog.setView(contentView).setText(R.id.dialog_txt_desc, getString(R.string.setting_logout_str)).setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showLoading("正在退出，请稍后");
                // Passing this activity as the listener ties the end of the loading state to
                // onLoginStateChanged. The indicator is dismissed whatever state is reported.
                LoginRequester.getInstance(getContext()).logout(PersonalSettingActivity.this);
            }
        }).setOnClickListener(R.id.dialog_btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onLoginStateChanged(boolean loginState) {
        hideLoading();
    }
}
