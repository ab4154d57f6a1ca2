/*
 * Drives the "My" tab of MainActivity first logged out, then logged in through the login screen,
 * then after a second account has registered with this user's invite and the real name has gone to
 * the server. click taps a view and returns the next started intent; text reads a TextView.
 * inviteAndRealName talks to the fixture server directly through ApiServiceFactory. Its requests
 * must run in order: the code request makes the SMS that the login reads back, and the real-name
 * request is signed with the token held in UserSession. The tab is then repainted by broadcasts,
 * which the test waits on.
 */
package com.daldafen.sudai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.model.GetCodeReq;
import com.daldafen.sudai.common.http.model.LoginReq;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.ui.activity.HelpCenterActivity;
import com.daldafen.sudai.ui.activity.LoanHistoryActivity;
import com.daldafen.sudai.ui.activity.LoginActivity;
import com.daldafen.sudai.ui.activity.MainActivity;
import com.daldafen.sudai.ui.activity.PersonalSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * "My" tab (MyFragment) by login and real-name state. The only test of its class, so the first user
 * of this class's server has id 1 (used for the invite count).
 */
public class MyTabTest extends AppTestBase {

    /**
     * Returns Robolectric's next started intent, or null when the tap started nothing.
     */
    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A friend logs in with the invite of user 1; then user 1 submits the real name at the server. */
    private static void inviteAndRealName(String friend) throws Exception {
        // Asking for a code first is what gives server.lastSms a code for this number.
        GetCodeReq code = new GetCodeReq();
        code.setUser_mobile(friend);
        code.setSignature();
        code.setToken("");
        ApiServiceFactory.getInstance().createService(ctx(), code.getHeaders(), "oauth")
                .getCode(code.encryptConent(code)).execute();
        LoginReq login = new LoginReq();
        login.setUser_mobile(friend);
        login.setUser_code(server.lastSms(friend));
        // Invite id 1 credits the first user of this server, which the tab later shows as 已邀1位.
        login.setUser_invite(1);
        login.setSignature();
        login.setToken("");
        // A response code of 1 is treated as success here and in the real-name request below.
        assertEquals(1, ApiServiceFactory.getInstance().createService(ctx(), login.getHeaders(), "oauth")
                .login(login.encryptConent(login)).execute().body().getCode());

        HeaderReq real = new HeaderReq();
        real.addSortSign("user_name", "李四");
        real.addSortSign("user_identity_card", "11010519491231002X");
        // The real-name request sets its token before signing; the code and login requests sign
        // before setting the token.
        real.setToken(UserSession.getToken(ctx()));
        real.setSignature();
        assertEquals(1, ApiServiceFactory.getInstance().createService(ctx(), real.getHeaders(), "basci")
                .submitRealName(real.encryptConent(real)).execute().body().getCode());
    }

    @Test
    public void headerCountsAndRowsFollowLoginAndRealName() throws Exception {
        // Logged out at start; tab index 2 is the "My" tab, and the idle commits its fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录 / 注册", text(main, R.id.my_login_info));
        // Both the header area and the settings row lead to login while logged out.
        assertEquals(LoginActivity.class.getName(), click(main, R.id.layout_user).getComponent().getClassName());
        Intent login = click(main, R.id.my_setting);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PersonalSettingActivity.class.getName(), login.getStringExtra("KEY_ACTIVITY_CLASS"));
        // The default of true in getBooleanExtra means this passes only if the extra was
        // explicitly set to false.
        assertFalse(login.getBooleanExtra("KEY_LOGIN_CHECK_REAL_AUTH_STATE", true));

        // logging in from the row goes straight on to its page; the tab hears USER_DATA_CHANGED
        LoginActivity screen = LoginTest.openLogin(login);
        // Logs in on the login screen with the number that the header later shows.
        LoginTest.logInOnScreen(screen, "13500000001");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonalSettingActivity.class.getName(), next.getComponent().getClassName());
        // PersonalSettingActivity starts with KEY_ACTIVITY_START_BY_LOGIN set to 1, telling it
        // that login opened it.
        assertEquals(1, next.getIntExtra("KEY_ACTIVITY_START_BY_LOGIN", 0));
        // The header shows the mobile number and, on a second line, that real-name auth is not
        // finished.
        waitUntil(() -> text(main, R.id.my_login_info).equals("13500000001\n未完成实名认证"));

        // an auth submit sends REFRESH_STATE_CHANGED: reloaded, AUTH_STATE_CHANGED repaints with counts
        inviteAndRealName("13500000002");
        // Sent by hand here. The tab reloads, and only then does the header switch from the
        // unfinished notice to the name 李四.
        LocalBroadcastManager.getInstance(ctx()).sendBroadcast(new Intent("REFRESH_STATE_CHANGED"));
        waitUntil(() -> text(main, R.id.my_login_info).startsWith("13500000001\n李四"));
        assertFalse(text(main, R.id.my_login_info).contains("未完成"));
        // The invite count arrives separately from the header, so it is polled too; there is one
        // invite, from inviteAndRealName.
        waitUntil(() -> "已邀1位".equals(text(main, R.id.invite_count)));
        assertEquals("0张", text(main, R.id.coupon_count));

        assertEquals(LoanHistoryActivity.class.getName(), click(main, R.id.my_loan_history).getComponent().getClassName());
        assertEquals(HelpCenterActivity.class.getName(), click(main, R.id.my_help_center).getComponent().getClassName());
        assertEquals(PersonalSettingActivity.class.getName(), click(main, R.id.my_setting).getComponent().getClassName());
        // The coupon row opens a "not open yet" dialog, not an activity, and its btnSure closes
        // it.
        main.findViewById(R.id.my_coupon_parent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("暂未开放敬请期待", ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
        dialog.findViewById(R.id.btnSure).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.findViewById(R.id.my_login_info).getBackground() == null);
    }
}
