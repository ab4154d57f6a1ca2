/*
 * Hosts two ID card fragments behind radio tabs and keeps a static camera-permission flag up to
 * date. initData checks the camera permission and requests it if needed,
 * onRequestPermissionsResult updates the flag, and loadData opens the automatic tab first.
 */
package com.daldafen.sudai.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;

import com.daldafen.sudai.R;
import com.daldafen.sudai.ui.fragment.CardAutoAuthFragment;
import com.daldafen.sudai.ui.fragment.CardManualAuthFragment;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;

/**
 * 身份证认证：自动识别（Face++）与人工审核两种方式
 */
public class IdCardAuthActivity extends BaseTitleActivity {

    /** 是否已获得相机权限，拍照前由两个认证界面检查 */
    public static boolean cameraPermissionGranted = false;

    /**
     * Request code matched in onRequestPermissionsResult, so only the camera request updates the
     * flag.
     */
    private static final int REQUEST_CAMERA = 1;

    private RadioButton autoTab, manualTab;

    @Override
    public int getLayoutId() {
        return R.layout.activity_id_card_auth;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        setTitleText("身份证认证");
        initTitleBar();
        autoTab = (RadioButton) findViewById(R.id.tab_card_auto);
        manualTab = (RadioButton) findViewById(R.id.tab_card_manual);
    }

    @Override
    public void initData() {
        // Re-evaluated each time the screen is set up, because the user can revoke the permission
        // in system settings between visits.
        cameraPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!cameraPermissionGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void loadData() {
        showTab(true);
    }

    @Override
    public void initListeners() {
        autoTab.setOnClickListener(this);
        manualTab.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults array, as when the request is interrupted, leaves the flag
            // false.
            cameraPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Checks the radio button itself so that programmatic switches match the tab display, then
     * replaces the container content. A new fragment is created on every call, even for the tab
     * already shown, so anything entered in it is lost.
     */
    private void showTab(boolean auto) {
        (auto ? autoTab : manualTab).setChecked(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.card_auth_content, auto ? CardAutoAuthFragment.newInstance(new Bundle())
                        : CardManualAuthFragment.newInstance(new Bundle()))
                .commit();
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
        if (v.getId() == autoTab.getId()) {
            showTab(true);
        } else if (v.getId() == manualTab.getId()) {
            showTab(false);
        }
    }
}
