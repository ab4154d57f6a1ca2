/*
 * Shows the logged-in phone number, collects the carrier service password and, on tap, creates an
 * auth task on the server through the shared executor. The request carries type 1, the phone
 * number and, when a real-name result is cached, its name and ID number. A returned task id
 * switches the host MobileAuthActivity to tab 1, passing the phone, password and task id as
 * arguments. A null response, a response without a task id, or an error only shows a toast.
 */
package com.daldafen.sudai.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.MobileAuthReq;
import com.daldafen.sudai.common.http.model.MobileAuthResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.ui.activity.MobileAuthActivity;

/**
 * 运营商认证 初始界面（本机号码、服务密码，创建认证任务）
 */
public class MobileAuthInitFragment extends BaseDataFragment {

    private TextView mobileText; // 当前登录的手机号
    private EditText passwordEdit; // 服务密码
    private Button startButton;

    /**
     * Kept in fields so startTask and its callback can forward both values to the next tab.
     */
    private String mobile;
    private String password;

    public static MobileAuthInitFragment newInstance(Bundle args) {
        MobileAuthInitFragment fragment = new MobileAuthInitFragment();
        // A null args value becomes an empty Bundle, so later getArguments() calls get a Bundle.
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mobile_auth_init;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        mobileText = (TextView) rootView.findViewById(R.id.txt_auth_mobile);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_service_pwd);
        startButton = (Button) rootView.findViewById(R.id.do_action_init);
    }

    @Override
    public void initData() {
        // The phone number comes from the session, not from user input, so the task is created for
        // the logged-in number.
        mobile = UserSession.getPhone(getHostContext());
        mobileText.setText(mobile);
    }

    @Override
    public void initListeners() {
        startButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == startButton.getId()) {
            // Trimmed; whitespace-only input is rejected like an empty one.
            password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastHelper.getInstance(getHostContext()).show("请输入服务密码");
                return;
            }
            // Hidden again in both callbacks of startTask.
            showLoading(null);
            ApiServiceFactory.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    startTask();
                }
            });
        }
    }

    // 创建认证任务（类型1：手机号、实名姓名、身份证号）
    private void startTask() {
        MobileAuthReq req = new MobileAuthReq();
        req.setAuth_type(1);
        req.setUser_mobile(mobile);
        // Without a cached real-name result, the name and ID fields are left unset in the request.
        UserRealAuthResp realAuth = AuthStateStore.getInstance(getHostContext()).get(UserRealAuthResp.class);
        if (realAuth != null) {
            req.setUser_name(realAuth.getUser_name());
            req.setUser_identity_card(realAuth.getUser_identity_card());
        }
        req.setSignature();
        req.setToken(UserSession.getToken(getHostContext()));
        ApiServiceFactory.getInstance().createService(getHostContext(), req.getHeaders(), "basci")
                .mobileAuth(req.encryptConent(req))
                .enqueue(new BaseRespCallback<MobileAuthResp<JsonElement>>(getHostContext()) {
                    @Override
                    public void onSuccess(MobileAuthResp<JsonElement> resp) {
                        hideLoading();
                        // A success without a task id is treated as a failure: the server message
                        // is shown, or a fixed text when the body is null.
                        if (resp == null || TextUtils.isEmpty(resp.getTask_id())) {
                            ToastHelper.getInstance(getHostContext()).show(resp == null ? "认证任务创建失败" : resp.getMessage());
                            return;
                        }
                        Bundle args = new Bundle();
                        args.putString("KEY_AUTH_MOBILE", mobile);
                        args.putString("KEY_AUTH_PWD", password);
                        // These three keys are what the tab at index 1 receives.
                        args.putString("KEY_AUTH_TASK_ID", resp.getTask_id());
                        ((MobileAuthActivity) getHostActivity()).showTab(args, 1);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        ToastHelper.getInstance(getHostContext()).show(msg);
                    }
                });
    }
}
