/*
 * Drives the login screens against the LoanServer from AppTestBase. The tests cover SMS-code
 * login, input and agreement checks, a login started from another step that goes through real-name
 * verification, and logout from settings. openLogin builds a ready LoginActivity, logInOnScreen
 * types a phone and the code the server recorded, and started reads the next Intent an activity
 * launched. Server answers come back on other threads and are delivered through the main looper,
 * so the tests wait with waitUntil instead of asserting right after a click.
 */
package com.daldafen.sudai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.db.DatabaseHelper;
import com.daldafen.sudai.common.db.model.MessageTable;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.ui.activity.AuthPhonePrivateWebView;
import com.daldafen.sudai.ui.activity.BasicInfoAuthActivity;
import com.daldafen.sudai.ui.activity.LoanHistoryActivity;
import com.daldafen.sudai.ui.activity.LoginActivity;
import com.daldafen.sudai.ui.activity.MainActivity;
import com.daldafen.sudai.ui.activity.PersonalSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Log in by SMS code (LoginActivity, LoginManager), real name (BasicInfoAuthActivity), settings and log out. */
public class LoginTest extends AppTestBase {

    /**
     * setup() takes the activity through its start-up lifecycle so its views can be clicked; a
     * null intent starts it with no extras.
     */
    static LoginActivity openLogin(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types the phone, asks for the code, types the code the server "sent" and logs in. */
    static void logInOnScreen(LoginActivity a, String mobile) throws Exception {
        ((EditText) a.findViewById(R.id.login_edit_account)).setText(mobile);
        ((CheckBox) a.findViewById(R.id.protocol_agree_btn)).setChecked(true);
        // The success toast is the only sign the code was sent, and the button is then expected to
        // be disabled.
        a.findViewById(R.id.login_get_code).performClick();
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.login_get_code).isEnabled());
        ((EditText) a.findViewById(R.id.login_edit_code)).setText(server.lastSms(mobile));
        // A successful login finishes the screen, so isFinishing is the condition to wait for.
        a.findViewById(R.id.login_loan_btn).performClick();
        waitUntil(a::isFinishing);
    }

    private static String started(android.app.Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity; with none started it returns null and getComponent throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void smsCodeLoginSavesTokenCachesAuthAndOpensMain() throws Exception {
        LoginActivity a = openLogin(null);
        logInOnScreen(a, "13700000501");
        assertEquals(MainActivity.class.getName(), started(a));
        assertFalse(TextUtils.isEmpty(UserSession.getToken(ctx())));
        // A freshly logged-in user has real-name state 0 cached in AuthStateStore, and the auth
        // state is cached too.
        assertEquals(0, AuthStateStore.getInstance(ctx()).get(UserRealAuthResp.class).getUser_realname_state());
        assertNotNull(AuthStateStore.getInstance(ctx()).get(AuthStateResp.class));
    }

    /** Phone and 5-digit code enable the buttons; the agreement box and the server's refusal keep the screen. */
    @Test
    public void inputChecksAgreementAndRefusedCode() throws Exception {
        LoginActivity a = openLogin(null);
        EditText phone = (EditText) a.findViewById(R.id.login_edit_account);
        EditText code = (EditText) a.findViewById(R.id.login_edit_code);
        View getCode = a.findViewById(R.id.login_get_code);
        View login = a.findViewById(R.id.login_loan_btn);
        // Ten digits keep the get-code button disabled and eleven enable it; likewise four code
        // digits keep login disabled and five enable it.
        phone.setText("1370000050");
        assertFalse(getCode.isEnabled());
        phone.setText("13700000502");
        assertTrue(getCode.isEnabled());
        code.setText("1234");
        assertFalse(login.isEnabled());
        code.setText("12345");
        assertTrue(login.isEnabled());

        // The agreement box is still unchecked here, so the click only shows the refusal toast.
        login.performClick();
        assertEquals("未同意隐私服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.protocol_agree_btn)).setChecked(true);
        // A newly opened LoginActivity shows the box already checked, so the agreement choice is
        // kept beyond this screen.
        assertTrue(((CheckBox) openLogin(null).findViewById(R.id.protocol_agree_btn)).isChecked());

        // This code was never sent, so the server refuses it: the screen stays, its loading view
        // is hidden again and no token is saved.
        login.performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.loading_container).getVisibility());
        assertTrue(TextUtils.isEmpty(UserSession.getToken(ctx())));

        a.findViewById(R.id.protocol_detail).performClick();
        assertEquals(AuthPhonePrivateWebView.class.getName(), started(a));
        // The dialog text ends with the account string, and after cancel the test expects that
        // same string on the clipboard.
        a.findViewById(R.id.login_switch_mobile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_txt_desc)).getText().toString()
                .endsWith(a.getString(R.string.wx_account_str)));
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(a.getString(R.string.wx_account_str), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Login asked by an auth step: real name first (a wrong ID number stays), then on to the step. */
    @Test
    public void loginFromAStepGoesThroughRealNameAndContinues() throws Exception {
        // The extras name the step to open after login and ask for the real-name check first.
        Bundle extras = new Bundle();
        extras.putString("KEY_ACTIVITY_CLASS", LoanHistoryActivity.class.getName());
        extras.putBoolean("KEY_LOGIN_CHECK_REAL_AUTH_STATE", true);
        LoginActivity login = openLogin(new Intent(ctx(), LoginActivity.class).putExtras(extras));
        logInOnScreen(login, "13700000503");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BasicInfoAuthActivity.class.getName(), next.getComponent().getClassName());
        // BasicInfoAuthActivity is told it was started by login through this extra set to 1.
        assertEquals(1, next.getIntExtra("KEY_ACTIVITY_START_BY_LOGIN", 0));

        BasicInfoAuthActivity real = Robolectric.buildActivity(BasicInfoAuthActivity.class, next).setup().get();
        ((EditText) real.findViewById(R.id.basic_info_name)).setText("张三");
        EditText id = (EditText) real.findViewById(R.id.basic_info_id_card);
        View submit = real.findViewById(R.id.basic_info_submit);
        // Ten digits are rejected on the screen with a toast, before any request.
        id.setText("1101051949");
        submit.performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // Eighteen characters pass the local check, but the server refuses them: state 3 is cached
        // and the screen stays open.
        id.setText("110105194912310021");
        submit.performClick();
        waitUntil(() -> AuthStateStore.getInstance(ctx()).get(UserRealAuthResp.class).getUser_realname_state() == 3);
        assertEquals("实名认证失败，请核对后重新提交", ShadowToast.getTextOfLatestToast());
        assertFalse(real.isFinishing());

        // The server accepts this number, so the screen finishes and opens the step named in the
        // login extras.
        id.setText("11010519491231002X");
        submit.performClick();
        waitUntil(real::isFinishing);
        assertEquals(LoanHistoryActivity.class.getName(), started(real));
        // (the reload the first submit asked for may still land: wait for the last one)
        waitUntil(() -> AuthStateStore.getInstance(ctx()).get(UserRealAuthResp.class).getUser_realname_state() == 2);
        assertEquals("张三", AuthStateStore.getInstance(ctx()).get(UserRealAuthResp.class).getUser_name());
    }

    @Test
    public void settingsShowVersionAndLogOut() throws Exception {
        // Logs in through the API helper rather than the screen.
        login("13700000504");
        String token = UserSession.getToken(ctx());
        final List<String> heard = new ArrayList<>();
        // USER_DATA_CHANGED is the signal that logout has finished, so the test waits for it
        // below.
        LocalBroadcastManager.getInstance(ctx()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("USER_DATA_CHANGED"));
        PersonalSettingActivity a = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        assertEquals("V1.0.0（build 348，dev）", ((TextView) a.findViewById(R.id.app_version)).getText().toString());

        // The stored message row lets the test check that logout empties the message table.
        DatabaseHelper.getInstance(ctx()).save(Collections.singletonList(new MessageTable("1"))); // a synced message

        a.findViewById(R.id.setting_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.dialog_txt_desc)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // The loading view shows right after the confirm click and is hidden again once the
        // broadcast arrives.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading_container).getVisibility());
        waitUntil(() -> !heard.isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.loading_container).getVisibility());
        assertTrue(TextUtils.isEmpty(UserSession.getToken(ctx())));
        assertNull(AuthStateStore.getInstance(ctx()).get(UserRealAuthResp.class));
        assertTrue(DatabaseHelper.getInstance(ctx()).queryAll(MessageTable.class).isEmpty()); // the next user sees none

        // The token saved before logout is sent again; the test expects the server to answer with
        // code 40009 for it.
        HeaderReq req = new HeaderReq();
        req.setToken(token);
        req.setSignature();
        assertEquals(40009, ApiServiceFactory.getInstance().createService(ctx(), req.getHeaders(), "basci")
                .getAuthState(req.encryptConent(req)).execute().body().getCode());
    }
}
