/*
 * Collects a name and an ID card number, checks them locally, and sends them on a background
 * thread as a signed, encrypted request. The reply is cached in AuthStateStore and announced with
 * a REFRESH_STATE_CHANGED broadcast, and the same cached reply prefills the form when the screen
 * opens again. When the real-name state passes, the screen forwards its own extras to the screen
 * named by KEY_ACTIVITY_CLASS and closes. When it fails, the screen stays open so the entries can
 * be corrected.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;

/**
 * 实名认证: 姓名和身份证号 → realnamesubmit/, 结果缓存到 AuthStateStore;
 * 成功后打开 "KEY_ACTIVITY_CLASS" 指定的界面 (登录后跳转), 否则关闭
 */
public class BasicInfoAuthActivity extends BaseTitleActivity {

    private EditText nameInput;
    private EditText idCardInput;
    private Button submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_basic_info_auth;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        nameInput = (EditText) findViewById(R.id.basic_info_name);
        idCardInput = (EditText) findViewById(R.id.basic_info_id_card);
        submitButton = (Button) findViewById(R.id.basic_info_submit);

        // Prefills from the last saved reply, so after a failed check the user edits the earlier
        // entries instead of retyping them. With nothing cached, the fields stay empty.
        UserRealAuthResp authResp = AuthStateStore.getInstance(getContext()).get(UserRealAuthResp.class);
        if (null != authResp) {
            nameInput.setText(authResp.getUser_name());
            idCardInput.setText(authResp.getUser_identity_card());
        }
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(this);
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
        if (v.getId() == submitButton.getId()) {
            submit();
        }
    }

    private void submit() {
        final String name = nameInput.getText().toString().trim();
        // Uppercasing turns a trailing lowercase x into X, so 17 digits plus x is sent as 17
        // digits plus X. Only the length is checked below, so any 18-character input passes.
        final String idCard = idCardInput.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(name)) {
            ToastHelper.getInstance(getContext()).show("请输入真实姓名");
            return;
        }
        if (idCard.length() != 18) {
            ToastHelper.getInstance(getContext()).show("请输入正确的身份证号码");
            return;
        }
        showLoading("正在提交");
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The fields and the token are all set before setSignature, and the headers and
                // the encryptConent body are read only after it.
                HeaderReq req = new HeaderReq();
                req.addSortSign("user_name", name);
                req.addSortSign("user_identity_card", idCard);
                req.setToken(UserSession.getToken(getContext()));
                req.setSignature();
                ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                        .submitRealName(req.encryptConent(req))
                        .enqueue(new BaseRespCallback<UserRealAuthResp>(getContext()) {
                            @Override
                            public void onSuccess(UserRealAuthResp data) {
                                hideLoading();
                                // The reply is saved and the broadcast is sent before the state is
                                // judged, so even a rejected attempt replaces the cache and lets
                                // listeners refresh.
                                AuthStateStore.getInstance(getContext()).save(data, UserRealAuthResp.class);
                                LocalBroadcaster.getInstance(getContext()).send(new Intent("REFRESH_STATE_CHANGED"));
                                // A null reply or a state of 0 or 3 counts as failure, and the
                                // screen stays open with the entered values. Any other state is
                                // treated as success.
                                if (null == data || 0 == data.getUser_realname_state() || 3 == data.getUser_realname_state()) {
                                    ToastHelper.getInstance(getContext()).show("实名认证失败，请核对后重新提交");
                                    return;
                                }
                                ToastHelper.getInstance(getContext()).show("实名认证成功");
                                Bundle extras = getIntent().getExtras();
                                // The whole extras bundle, including KEY_ACTIVITY_CLASS itself, is
                                // handed to the next screen, so values meant for that screen reach
                                // it.
                                if (null != extras && null != extras.getString("KEY_ACTIVITY_CLASS")) {
                                    ActivityLauncher.getInstance(getContext()).openByName(extras.getString("KEY_ACTIVITY_CLASS"), extras);
                                }
                                finish();
                            }

                            @Override
                            public void onError(int code, String errMsg) {
                                hideLoading();
                                ToastHelper.getInstance(getContext()).show(errMsg);
                            }
                        });
            }
        });
    }
}
