/*
 * Drives the in-progress step of a mobile-carrier authentication task: it logs in with the phone
 * number, service password and task id from its arguments, then reacts to each server reply by
 * showing an SMS-code field, an image-code field or both. Each network step runs as a Runnable on
 * ApiServiceFactory's executor, builds its request through buildAuthCall and handles the reply in
 * a switch on the response code. Codes 100 and 137 re-post the same step after 5 seconds on the
 * shared Handler, so login and result polling repeat until another code arrives. The nextStage,
 * smsCode and imgCode fields carry state from one request to the next. Final outcomes hand off to
 * the host activity's tab 2.
 */
package com.daldafen.sudai.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.ImageDecoder;
import com.daldafen.sudai.common.util.InputMethodHelper;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.MobileAuthReq;
import com.daldafen.sudai.common.http.model.MobileAuthResp;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.ui.activity.MobileAuthActivity;

import retrofit2.Call;

/**
 * 运营商认证 任务执行中状态界面（输入短信验证码、输入图形验证码）
 */
public class MobileAuthTaskingFragment extends BaseDataFragment {

    /**
     * Host activity, set in onAttach. The success branches and showError use it to switch to tab
     * 2.
     */
    private MobileAuthActivity activity;

    private EditText smsCodeEdit; // 短信验证码输入框
    private ImageView imgCodeView; // 图形验证码
    private EditText imgCodeEdit; // 图形验证码输入框
    private TextView smsCodeButton; // 重发验证码按钮
    private Button submitButton; // 提交按钮
    private LinearLayout smsCodeLayout;
    private LinearLayout imgCodeLayout;

    /**
     * mobile, password and taskId are read once from the arguments in initData. Only the login
     * request (type 3) sends the phone number and password.
     */
    private String mobile; // 手机号
    private String password; // 服务密码
    private String taskId; // 任务id
    /**
     * Stage string copied from "next_stage" whenever a reply asks for a code. Types 4 and 5 send
     * it back, so a submit that comes before any such reply sends null.
     */
    private String nextStage; // 任务阶段
    /**
     * smsCode and imgCode are set only when submit is pressed. Polling (type 5) sends the same
     * values again without reading the fields.
     */
    private String smsCode; // 短信验证码
    private String imgCode; // 图形验证码
    /**
     * True only after reply code 123, when both codes are shown. While it is true, tapping the
     * image shows a toast instead of fetching a new image.
     */
    private boolean imgCodeRequired = false; // 是否同时需要短信验证码和图形验证码
    /**
     * Set by either resend action and cleared only by a submit. While it is true, isBackAllowed
     * refuses back navigation, even after the resend reply has arrived.
     */
    private boolean resendRequested = false; // 是否申请了重发图形验证码或者短信验证码
    /**
     * Holds the single running resend countdown. startCountdown cancels it before replacing it,
     * and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer; // 重发验证码倒计时


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the hosting Activity to be a MobileAuthActivity.
        if (context instanceof Activity) {
            activity = (MobileAuthActivity) context;
        }
    }

    public static MobileAuthTaskingFragment newInstance(Bundle args) {
        MobileAuthTaskingFragment fragment = new MobileAuthTaskingFragment();
        // A null argument becomes an empty Bundle, so getArguments() in initData is never null.
        // Missing keys then read as null strings.
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mobile_auth_tasking;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        smsCodeLayout = (LinearLayout) rootView.findViewById(R.id.ly_sms_code);
        smsCodeEdit = (EditText) rootView.findViewById(R.id.edit_sms_code);
        smsCodeButton = (TextView) rootView.findViewById(R.id.btn_get_sms_code);
        imgCodeLayout = (LinearLayout) rootView.findViewById(R.id.ly_img_code);
        imgCodeEdit = (EditText) rootView.findViewById(R.id.edit_img_code);
        imgCodeView = (ImageView) rootView.findViewById(R.id.img_code_view);
        submitButton = (Button) rootView.findViewById(R.id.do_action_tasking);
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        mobile = args.getString("KEY_AUTH_MOBILE");
        password = args.getString("KEY_AUTH_PWD");
        taskId = args.getString("KEY_AUTH_TASK_ID");
    }

    /**
     * Entry point of the flow. The loading indicator stays up while login replies 100 or 137 keep
     * re-queuing the request, and it is hidden only by a reply that needs input or ends the step.
     */
    @Override
    public void startAuth() {
        showLoading(null);
        ApiServiceFactory.getInstance().execute(loginRunnable);
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);
        imgCodeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The keyboard is hidden before any branch runs, including branches that only show a
        // toast.
        InputMethodHelper.hideSoftInput(getContext(), getActivity().getWindow().getDecorView());
        if(id == submitButton.getId()) {
            smsCode = readText(smsCodeEdit);
            // Only a visible field is required, so a hidden field may be empty and is submitted as
            // null by readText.
            if(TextUtils.isEmpty(smsCode) && smsCodeLayout.getVisibility() == View.VISIBLE) {
                ToastHelper.getInstance(getContext()).show("请输入短信验证码");
                return;
            }
            imgCode = readText(imgCodeEdit);
            if (TextUtils.isEmpty(imgCode) && imgCodeLayout.getVisibility() == View.VISIBLE) {
                ToastHelper.getInstance(getContext()).show("请输入图形验证码");
                return;
            }
            // 提交验证码
            resendRequested = false;
            showLoading(null);
            ApiServiceFactory.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    submitSmsCode();
                }
            });
        } else if (id == smsCodeButton.getId()) {
            // 获取短信验证码
            ToastHelper.getInstance(getContext()).show("重发短信验证码");
            resendRequested = true;
            // Disabled at once so repeated taps cannot queue more status queries. The only
            // setEnabled(true) call in this file is in the countdown's onFinish.
            smsCodeButton.setEnabled(false);
            showLoading("正在获取验证码");
            ApiServiceFactory.getInstance().execute(resendRunnable);
        } else if (id == imgCodeView.getId()) {
            // When both codes are required (code 123), a new image comes only through the SMS
            // resend button, because both resend paths call the same status query.
            if (imgCodeRequired) {
                ToastHelper.getInstance(getContext()).show("请点击获取验证码");
            } else {
                // 获取图形验证码
                ToastHelper.getInstance(getContext()).show("重发图形验证码");
                resendRequested = true;
                showLoading("正在获取验证码");
                ApiServiceFactory.getInstance().execute(resendRunnable);
            }
        }
    }

    @Override
    public boolean isBackAllowed() {
        // Back is blocked whenever resendRequested is true. Otherwise the base class decides.
        return resendRequested ? false : super.isBackAllowed();
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onReceive(Context context, String message, Intent intent) {
        if (isAdded()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending 5-second retry or poll so no further request starts after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Returns null rather than "" for an empty field. The submit checks and the request fields
     * both rely on that.
     */
    private String readText(EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            return null;
        } else {
            return editText.getText().toString();
        }
    }

    /**
     * Only delayed retries and polls are posted here, and onDestroy clears them all with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();

    /**
     * Kept as a field so startAuth and the 5-second retry post the same login step.
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            requestLogin();
        }
    };

    /**
     * Polls the result with type 5. It is started 5 seconds after a submit returns 100, and
     * checkAuthResult re-posts it on 100 or 137.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            checkAuthResult();
        }
    };

    // 发送登录请求
    private void requestLogin() {
        // Type 3 sends the task id, phone number and service password. The code, image and stage
        // fields are left unset.
        buildAuthCall(3, mobile, password, null, null, taskId, null)
            .enqueue(new BaseRespCallback<MobileAuthResp<JsonElement>>(getContext()) {
                @Override
                public void onSuccess(MobileAuthResp<JsonElement> resp) {
                    switch (resp.getCode()) {
                        // 100 and 137 keep the loading indicator up and retry login 5 seconds
                        // later through the handler. There is no retry limit in this method.
                        case 100:
                        case 137:
                            // 5秒后重新请求
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiServiceFactory.getInstance().execute(loginRunnable);
                                }
                            }, 5000);
                            break;
                        // 101 shows only the image-code field. The reply's data must be a JSON
                        // object with "auth_code" (the base64 image) and "next_stage", or the cast
                        // or get fails.
                        case 101:
                            // 显示图形验证码
                            hideLoading();
                            imgCodeLayout.setVisibility(View.VISIBLE);
                            smsCodeLayout.setVisibility(View.GONE);
                            imgCodeEdit.setText("");
                            imgCodeRequired = false;
                            showImageCode(((JsonObject) resp.getData()).get("auth_code").getAsString());
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // 123 shows both fields, starts the 60-second resend countdown and sets
                        // imgCodeRequired, which disables refreshing the image by tapping it.
                        case 123:
                            // 同时显示短信验证码和图形验证码
                            hideLoading();
                            smsCodeLayout.setVisibility(View.VISIBLE);
                            smsCodeEdit.setText("");
                            startCountdown(smsCodeButton);
                            imgCodeLayout.setVisibility(View.VISIBLE);
                            imgCodeEdit.setText("");
                            imgCodeRequired = true;
                            showImageCode(((JsonObject) resp.getData()).get("auth_code").getAsString());
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // 105 shows only the SMS field and starts the countdown. Only "next_stage"
                        // is read, because there is no image.
                        case 105:
                            // 显示短信验证码
                            hideLoading();
                            smsCodeLayout.setVisibility(View.VISIBLE);
                            imgCodeLayout.setVisibility(View.GONE);
                            smsCodeEdit.setText("");
                            startCountdown(smsCodeButton);
                            imgCodeRequired = false;
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // These codes keep the current layout, show the server message and clear
                        // whichever fields are visible, so the user can type again and resubmit.
                        case 104:
                        case 108:
                        case 122:
                        case 126:
                        case 2600:
                        case 124:
                            // 提示错误并清空输入
                            hideLoading();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            if(smsCodeLayout.getVisibility() == View.VISIBLE) {
                                smsCodeEdit.setText("");
                            }
                            if(imgCodeLayout.getVisibility() == View.VISIBLE) {
                                imgCodeEdit.setText("");
                            }
                            break;
                        // 2007 passes the reply's own task id to tab 2, unlike showError, which
                        // passes the literal "error".
                        case 2007:
                            hideLoading();
                            Bundle args = new Bundle();
                            args.putString("KEY_AUTH_TASK_ID", resp.getTask_id());
                            activity.showTab(args, 2);
                            break;
                        // Any other code, and any transport error in onError, ends this screen
                        // through showError.
                        default:
                            showError(resp.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    showError(errorMessage);
                }
            });
    }

    /**
     * Hides loading and opens tab 2 with "error" in place of a task id and the message under
     * KEY_AUTH_TASK_MESSAGE, the shape the success path uses for a real task id.
     */
    private void showError(String errorMessage) {
        hideLoading();
        Bundle extra = new Bundle();
        extra.putString("KEY_AUTH_TASK_ID", "error");
        extra.putString("KEY_AUTH_TASK_MESSAGE", errorMessage);
        activity.showTab(extra, 2);
    }

    // 提交验证码
    private void submitSmsCode() {
        // Type 4 sends the codes the user entered and the last nextStage. The phone number and
        // password are passed as null.
        buildAuthCall(4, null, null, smsCode, imgCode, taskId, nextStage)
            .enqueue(new BaseRespCallback<MobileAuthResp<JsonElement>>(getContext()) {
                @Override
                public void onSuccess(MobileAuthResp<JsonElement> resp) {
                    switch (resp.getCode()) {
                        // 100 waits 5 seconds and then starts polling. Loading stays up until
                        // checkAuthResult reaches a code that hides it.
                        case 100:
                            // 5秒后开始轮询结果
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiServiceFactory.getInstance().execute(pollRunnable);
                                }
                            }, 5000);
                            break;
                        // Any other code only shows the message and leaves the fields as they are,
                        // so the user can resubmit.
                        default:
                            hideLoading();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A transport failure only hides loading and shows no message, unlike the
                    // other requests, which leave the screen through showError.
                    hideLoading();
                }
            });
    }

    /**
     * Both resend buttons run this status query, so the server's reply decides whether a new SMS,
     * a new image or both appear.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            queryTaskStatus();
        }
    };

    // 查询任务执行状态
    private void queryTaskStatus() {
        // Type 6 sends only the task id. The reply codes reuse the same layout handling as login,
        // but there is no 100/137 retry and no 2007 case, so those codes fall into showError.
        buildAuthCall(6, null, null, null, null, taskId, null)
            .enqueue(new BaseRespCallback<MobileAuthResp<JsonElement>>(getContext()) {
                @Override
                public void onSuccess(MobileAuthResp<JsonElement> resp) {
                    // 105 shows only the SMS field, as in requestLogin.
                    switch (resp.getCode()) {
                        case 105:
                            // 显示短信验证码
                            hideLoading();
                            smsCodeLayout.setVisibility(View.VISIBLE);
                            imgCodeLayout.setVisibility(View.GONE);
                            smsCodeEdit.setText("");
                            startCountdown(smsCodeButton);
                            imgCodeRequired = false;
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // 123 shows both fields, as in requestLogin.
                        case 123:
                            // 同时显示短信验证码和图形验证码
                            hideLoading();
                            smsCodeLayout.setVisibility(View.VISIBLE);
                            smsCodeEdit.setText("");
                            startCountdown(smsCodeButton);
                            imgCodeLayout.setVisibility(View.VISIBLE);
                            imgCodeEdit.setText("");
                            imgCodeRequired = true;
                            showImageCode(((JsonObject) resp.getData()).get("auth_code").getAsString());
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // 101 shows only the image field, as in requestLogin.
                        case 101:
                            // 显示图形验证码
                            hideLoading();
                            imgCodeLayout.setVisibility(View.VISIBLE);
                            smsCodeLayout.setVisibility(View.GONE);
                            imgCodeEdit.setText("");
                            imgCodeRequired = false;
                            showImageCode(((JsonObject) resp.getData()).get("auth_code").getAsString());
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // These codes show the message and clear the visible fields, as in
                        // requestLogin.
                        case 104:
                        case 108:
                        case 122:
                        case 126:
                        case 2600:
                        case 124:
                            // 提示错误并清空输入
                            hideLoading();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            if(smsCodeLayout.getVisibility() == View.VISIBLE) {
                                smsCodeEdit.setText("");
                            }
                            if(imgCodeLayout.getVisibility() == View.VISIBLE) {
                                imgCodeEdit.setText("");
                            }
                            break;
                        // Any other code leaves through showError.
                        default:
                            showError(resp.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    showError(errorMessage);
                }
            });
    }

    // 轮询查询认证结果
    private void checkAuthResult() {
        // Type 5 resends the same smsCode, imgCode and nextStage as the submit, because those
        // fields change only when the user submits again.
        buildAuthCall(5, null, null, smsCode, imgCode, taskId, nextStage)
            .enqueue(new BaseRespCallback<MobileAuthResp<JsonElement>>(getContext()) {
                @Override
                public void onSuccess(MobileAuthResp<JsonElement> resp) {
                    switch (resp.getCode()) {
                        // 100 and 137 keep polling every 5 seconds through pollRunnable until
                        // another code arrives or onDestroy clears the handler.
                        case 100:
                        case 137:
                            // 5秒后继续轮询
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiServiceFactory.getInstance().execute(pollRunnable);
                                }
                            }, 5000);
                            break;
                        // The server can ask for another code mid-poll. Showing the fields ends
                        // this polling chain, and the next submit starts a new one.
                        case 105:
                            // 显示短信验证码
                            hideLoading();
                            smsCodeLayout.setVisibility(View.VISIBLE);
                            imgCodeLayout.setVisibility(View.GONE);
                            smsCodeEdit.setText("");
                            startCountdown(smsCodeButton);
                            imgCodeRequired = false;
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // 101 shows only the image field and ends polling.
                        case 101:
                            // 显示图形验证码
                            hideLoading();
                            imgCodeLayout.setVisibility(View.VISIBLE);
                            smsCodeLayout.setVisibility(View.GONE);
                            imgCodeEdit.setText("");
                            imgCodeRequired = false;
                            showImageCode(((JsonObject) resp.getData()).get("auth_code").getAsString());
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // 123 shows both fields and ends polling.
                        case 123:
                            // 同时显示短信验证码和图形验证码
                            hideLoading();
                            smsCodeLayout.setVisibility(View.VISIBLE);
                            smsCodeEdit.setText("");
                            startCountdown(smsCodeButton);
                            imgCodeLayout.setVisibility(View.VISIBLE);
                            imgCodeEdit.setText("");
                            imgCodeRequired = true;
                            showImageCode(((JsonObject) resp.getData()).get("auth_code").getAsString());
                            nextStage = ((JsonObject) resp.getData()).get("next_stage").getAsString();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // 2412 and 2413 stop polling with just the message. The fields are neither
                        // cleared nor re-shown, so the user can resubmit what is already there.
                        case 2412:
                        case 2413:
                            hideLoading();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            break;
                        // These codes show the message, clear the visible fields and end polling.
                        case 104:
                        case 108:
                        case 122:
                        case 126:
                        case 2600:
                        case 124:
                            // 提示错误并清空输入
                            hideLoading();
                            ToastHelper.getInstance(getContext()).show(resp.getMessage());
                            if(smsCodeLayout.getVisibility() == View.VISIBLE) {
                                smsCodeEdit.setText("");
                            }
                            if(imgCodeLayout.getVisibility() == View.VISIBLE) {
                                imgCodeEdit.setText("");
                            }
                            break;
                        // 2007 hands the reply's task id to tab 2, as in requestLogin.
                        case 2007:
                            hideLoading();
                            Bundle args = new Bundle();
                            args.putString("KEY_AUTH_TASK_ID", resp.getTask_id());
                            activity.showTab(args, 2);
                            break;
                        default:
                            showError(resp.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    showError(errorMessage);
                }
            });
    }

    /**
     * Any exception while decoding or setting the image is swallowed, so the previous image stays
     * shown.
     */
    private void showImageCode(String base64Image) {
        try {
            imgCodeView.setImageBitmap(ImageDecoder.decode(base64Image));
        } catch (Exception e) {

        }
    }

    /**
     * Every call restarts the countdown from 60 seconds. Cancelling the old timer first keeps two
     * timers from writing to the same button.
     */
    private void startCountdown(final TextView btnResendCode) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A 60,000 ms timer that ticks every 1,000 ms. A tick with 42,700 ms left shows "重新获取42s"
        // because the division by 1000 truncates, and the button stays disabled until onFinish.
        countDownTimer = new CountDownTimer(60*1000, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                btnResendCode.setText(String.format("重新获取%ds", millisUntilFinished / 1000));
                btnResendCode.setEnabled(false);
            }

            @Override public void onFinish() {
                btnResendCode.setText("获取验证码");
                btnResendCode.setEnabled(true);
                // Cancels the timer from inside its own onFinish.
                this.cancel();
            }
        }.start();
    }

    /**
     * Builds, but does not send, one request. The caller enqueues it. Only the fields needed for
     * the given type are filled in, and an unknown type gets only auth_type.
     */
    private Call<BaseResp<MobileAuthResp<JsonElement>>> buildAuthCall(int type,
                                                                      String mobile,
                                                                      String password,
                                                                      String smsCode,
                                                                      String imgCode,
                                                                      String taskId,
                                                                      String taskStage) {

        MobileAuthReq req = new MobileAuthReq();
        req.setAuth_type(type);
        switch (type) {
            case 3: // 登录
                req.setTask_id(taskId);
                req.setUser_mobile(mobile);
                req.setUser_servicepass(password);
                break;
            case 4: // 提交验证码
            case 5: // 查询认证结果
                req.setTask_id(taskId);
                req.setUser_smscode(smsCode);
                req.setUser_authcode(imgCode);
                req.setTask_stage(taskStage);
                break;
            case 6: // 查询任务执行状态
                req.setTask_id(taskId);
                break;
            default:
        }
        // The signature is set after all type-specific fields and before the token.
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));
        // The service is built with the request's headers and "basci". Its mobileAuth call
        // receives the output of req.encryptConent(req), not the request object itself.
        return ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                .mobileAuth(req.encryptConent(req));
    }
}
