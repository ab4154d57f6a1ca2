/*
 * Drives a phone-number and SMS-code sign-in screen. Two text watchers keep phoneValid and
 * codeValid current, and the login button is enabled only when both are true. A send-code click
 * starts a 60-second countdown and posts the code request on a background executor. A login click
 * checks the number and the stored agreement flag, saves phone and code in UserSession and hands
 * off to LoginManager, whose answer arrives through onLoginResult. That callback binds a push
 * alias if none is bound yet and, on success, broadcasts a data refresh and picks the next screen
 * from the launching intent's extras.
 */
package com.daldafen.sudai.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.daldafen.sudai.R;
import com.daldafen.sudai.check.PhoneChecker;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.listener.LoginListener;
import com.daldafen.sudai.common.log.Logger;
import com.daldafen.sudai.common.login.LoginManager;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ClipboardHelper;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.PrefsHelper;
import com.daldafen.sudai.common.util.InputMethodHelper;
import com.daldafen.sudai.common.http.model.GetCodeReq;
import com.daldafen.sudai.common.http.model.GetCodeResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.widget.ClearEditText;

import java.util.Set;

public class LoginActivity extends BaseTitleActivity implements LoginListener {
    private View backButton;
    private TextView titleView;
    private View switchMobileView;

    private ClearEditText accountInput;
    /**
     * Set only by PhoneWatcher, and only when the text passes PhoneChecker, in trimmed form; text
     * that later turns invalid does not clear it, so it keeps the last valid number.
     */
    private String phone;
    private ClearEditText codeInput;
    /**
     * Overwritten by CodeWatcher each time the field holds exactly five characters; it is never
     * cleared.
     */
    private String code;
    private TextView sendCodeButton;
    private Button loginButton;
    private CheckBox agreeCheckBox;
    private TextView protocolDetailView;

    /**
     * Together with codeValid, this is the only input to loginButton's enabled state; each watcher
     * recomputes the button after its own check.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    /**
     * Kept in a field so onDestroy can cancel a running countdown; each send-code click replaces
     * it with a new timer.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        setTitleBarVisible(false);

        backButton = findViewById(R.id.login_back_btn);
        titleView = (TextView) findViewById(R.id.login_title);
        switchMobileView = findViewById(R.id.login_switch_mobile);
        accountInput = (ClearEditText) findViewById(R.id.login_edit_account);
        codeInput = (ClearEditText) findViewById(R.id.login_edit_code);
        sendCodeButton = (TextView) findViewById(R.id.login_get_code);
        agreeCheckBox = (CheckBox) findViewById(R.id.protocol_agree_btn);
        protocolDetailView = (TextView) findViewById(R.id.protocol_detail);
        loginButton = (Button) findViewById(R.id.login_loan_btn);

        titleView.setText(getTitle());
        // The agreement choice persists under KEY_XY_AGGREE, so the box reopens in its last state,
        // and the login click reads this preference rather than the box.
        agreeCheckBox.setChecked(PrefsHelper.getBoolean(getContext(), "KEY_XY_AGGREE", false));
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData() {
        this.accountInput.setText(UserSession.getPhone(getContext()));

        // Parses the markup in the layout's own text into styled spans.
        protocolDetailView.setText(Html.fromHtml(protocolDetailView.getText().toString()));
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        switchMobileView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        accountInput.addTextChangedListener(new PhoneWatcher());
        codeInput.addTextChangedListener(new CodeWatcher());
        protocolDetailView.setOnClickListener(this);
        // Writes every check change straight to preferences, which keeps the stored flag and the
        // box in step.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(getContext(), "KEY_XY_AGGREE", isChecked);
            }
        });
    }

    @Override
    public void leftClick(View v) {

    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        // Compares against the ids of views bound in onContentViewCreated, so those fields must be
        // set before any click arrives.
        int viewId = v.getId();
        if (viewId == backButton.getId()) {
            InputMethodHelper.hideSoftInput(getContext(), getWindow().getDecorView());
            finish();

        } else if (viewId == switchMobileView.getId()) {
            showSwitchMobileDialog();

        } else if (viewId == loginButton.getId()) {
            // Rechecks the stored number before anything is saved, even though the watchers
            // normally keep the button disabled without a valid number.
            if (! PhoneChecker.isPhoneNumber(phone)) {
                ToastHelper.getInstance(getContext()).show("请填写正确的电话号码");
                return;
            }

            // Reads the persisted flag rather than the checkbox; the change listener keeps the two
            // equal.
            if (! PrefsHelper.getBoolean(getContext(), "KEY_XY_AGGREE", false)) {
                ToastHelper.getInstance(getContext()).show("未同意隐私服务协议");
                return;
            }

            if (! isNetworkConnected()) return;

            // Phone and code go to UserSession before login starts, and the loading view stays up
            // until onLoginResult hides it.
            this.showLoading(null);
            UserSession.savePhone(getContext(), phone);
            UserSession.saveCode(getContext(), code);
            LoginManager.getInstance(getContext()).login(this);

        } else if (viewId == sendCodeButton.getId()) {
            if (! PhoneChecker.isPhoneNumber(phone)) {
                ToastHelper.getInstance(getContext()).show("请填写正确的电话号码");
                return;
            }

            // The countdown starts before the request is sent; requestVerifyCode's error path
            // cancels it and re-enables the button.
            startCountdown();

        } else if (viewId == protocolDetailView.getId()) {
            openActivity(AuthPhonePrivateWebView.class);
        }
    }

    @Override
    public boolean shouldHideTitleBar() {
        return false;
    }

    @Override
    public void onReceive(Context context, String message, Intent extra) {}

    private void showSwitchMobileDialog() {
        // The dialog text joins two string resources. The ok button only dismisses, while the
        // cancel button copies the wx_account_str string to the clipboard, shows a toast and
        // dismisses.
        View dialogView = View.inflate(getContext(), R.layout.layout_common_txt_2btn_dialog, null);
        final DialogBuilder dialogBuilder = DialogBuilder.create(getContext());
        dialogBuilder.setView(dialogView)
                .setText(R.id.dialog_txt_desc, String.format("%s%s", getString(R.string.switch_moblie_str), getString(R.string.wx_account_str)))
                .setText(R.id.dialog_btn_ok, "知道了")
                .setText(R.id.dialog_btn_cancel, "复制号码")
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .setOnClickListener(R.id.dialog_btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboardManager = ClipboardHelper.getClipboardManager(getContext());
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.wx_account_str)));
                        ToastHelper.getInstance(getContext()).show(getString(R.string.copy_to_clipboard));
                        dialogBuilder.dismiss();
                    }
                });
    }

    private void startCountdown() {
        // Runs 60000 ms with a tick every 1000 ms. The label shows whole seconds by truncating
        // division, so 42750 ms left reads as 42. Each tick also disables the button, so it cannot
        // start a second timer mid-count.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(String.format("重新获取%d秒", millisUntilFinished/1000));
                sendCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
                cancel();
            }
        };

        countDownTimer.start();

        // ResendTask only carries the timer into requestVerifyCode, so the error callback can stop
        // the countdown that was just started.
        ApiServiceFactory.getInstance().execute(new ResendTask(countDownTimer));
    }

    private class ResendTask implements Runnable {
        private CountDownTimer timer;
        public ResendTask(CountDownTimer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            requestVerifyCode(this.timer);
        }
    }

    private void requestVerifyCode(final CountDownTimer timer) {
        // The request carries the current phone, a signature and an empty token. The headers come
        // from req, the body sent is req's encrypted form, and the call goes to the "oauth"
        // service.
        GetCodeReq req = new GetCodeReq();
        req.setUser_mobile(this.phone);
        req.setSignature();
        req.setToken("");

        ApiServiceFactory.getInstance().
                createService(getContext(), req.getHeaders(), "oauth").
                getCode(req.encryptConent(req))
                .enqueue(new BaseRespCallback<GetCodeResp>(getContext()) {
            @Override
            public void onSuccess(GetCodeResp data) {
                ToastHelper.getInstance(LoginActivity.this.getContext()).show("验证码发送成功");
            }

            // On failure the countdown is cut short and the button reset, so the user can ask
            // again at once instead of waiting out the 60 seconds.
            @Override
            public void onError(int code, String msg) {
                ToastHelper.getInstance(LoginActivity.this.getContext()).show(msg);
                timer.cancel();
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
            }
        });
    }

    private class PhoneWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or invalid text disables sending and clears phoneValid; the check runs on the
            // raw text, while the stored number is trimmed.
            if (TextUtils.isEmpty(s) || !PhoneChecker.isPhoneNumber(s.toString())) {
                sendCodeButton.setEnabled(false);
                phoneValid = false;
            } else {
                phone = s.toString().trim();
                sendCodeButton.setEnabled(true);
                phoneValid = true;
            }

            loginButton.setEnabled(phoneValid && codeValid);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class CodeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 验证码为5位
            if (!TextUtils.isEmpty(s) && s.length() == 5) {
                code = s.toString().trim();
                codeValid = true;
            } else {
                codeValid = false;
            }
            loginButton.setEnabled(phoneValid && codeValid);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Binds the push alias to the phone saved in UserSession. Result 0 records the binding in
     * UserSession; 6002 posts another empty message, so the call repeats every 60000 ms as long as
     * that code comes back. Any other code ends without a retry.
     */
    Handler aliasHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JPushInterface.setAlias(getContext(), UserSession.getPhone(getApplicationContext()), new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    switch (responseCode) {
                        case 0:
                            UserSession.setAliasBound(getContext(), true);
                            Logger.debug("别名", "别名=" + alias);
                            break;
                        case 6002:
                            // 1分钟后重新尝试
                            aliasHandler.sendEmptyMessageDelayed(0, 1000 * 60);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Stops ticks from updating sendCodeButton after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onLoginResult(boolean result) {
        // Runs for failed logins too, whenever no alias is recorded as bound; it uses the phone
        // the login click saved.
        if (!UserSession.isAliasBound(getContext())) aliasHandler.sendEmptyMessage(0);//绑定别名

        hideLoading();
        //发送数据刷新广播
        if (result) {
            LocalBroadcaster.getInstance(getContext()).send(new Intent("USER_DATA_CHANGED"));

            // No extras means a plain launch, so success goes to MainActivity. With extras,
            // KEY_LOGIN_CHECK_REAL_AUTH_STATE chooses between a real-name check and opening
            // KEY_ACTIVITY_CLASS directly.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                ActivityLauncher.getInstance(getContext()).open(MainActivity.class);
            } else {
                boolean shouldCheckRealAuth = bundle.getBoolean("KEY_LOGIN_CHECK_REAL_AUTH_STATE", false);
                if (shouldCheckRealAuth) {//登录后判断用户的实名认证状态
                    bundle.putInt("KEY_ACTIVITY_START_BY_LOGIN", 1);
                    // Missing cached auth state, or state 0 or 3, sends the user to
                    // BasicInfoAuthActivity with the bundle; any other state opens the requested
                    // class.
                    UserRealAuthResp authResp = AuthStateStore.getInstance(getContext()).get(UserRealAuthResp.class);
                    if (authResp != null) {
                        if (authResp.getUser_realname_state() == 0 || authResp.getUser_realname_state() == 3) {
                            ActivityLauncher.getInstance(getContext()).start(BasicInfoAuthActivity.class, bundle);
                        } else {
                            ActivityLauncher.getInstance(getContext()).openByName(bundle.getString("KEY_ACTIVITY_CLASS"), bundle);
                        }
                    } else {
                        ActivityLauncher.getInstance(getContext()).start(BasicInfoAuthActivity.class, bundle);
                    }
                } else {
                    // Keeps a START_BY_LOGIN value the caller supplied and only defaults it to 1
                    // when absent.
                    bundle.putInt("KEY_ACTIVITY_START_BY_LOGIN", bundle.getInt("KEY_ACTIVITY_START_BY_LOGIN", 1));
                    ActivityLauncher.getInstance(getContext()).openByName(bundle.getString("KEY_ACTIVITY_CLASS"), bundle);
                }
            }

            // Finishes only on success; a failed login leaves the screen open with the loading
            // view hidden.
            finish();
        }
    }

}
