package com.daldafen.sudai.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.JsonParser;
import com.daldafen.sudai.ui.activity.BankCardAuthActivity;
import com.daldafen.sudai.ui.activity.BasicInfoAuthActivity;
import com.daldafen.sudai.ui.activity.LoginActivity;
import com.daldafen.sudai.ui.activity.MainActivity;
import com.daldafen.sudai.ui.activity.MobileAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Auth tab (AuthFragment): states from the cached auth state, login first, real name first, flow lock. */
public class AuthTabTest extends AppTestBase {

    private MainActivity openAuthTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the loan tab's request for the contacts permission
        ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        waitUntil(() -> main.findViewById(R.id.phoneAuth) != null);
        return main;
    }

    private static void cache(String json, Class<?> cls) {
        AuthStateStore.getInstance(ctx()).save(JsonParser.parse(json, cls), cls);
    }

    private static Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String opened(MainActivity main, int id) {
        return click(main, id).getComponent().getClassName();
    }

    @Test
    public void showsStatesFromServerAndOpensStepAfterRealName() throws Exception {
        login("13900000601");
        MainActivity main = openAuthTab();
        // logged in: the server's states (all 0) are cached; real name state 0 → real name first
        waitUntil(() -> text(main, R.id.txtBank).contains("前往提交"));
        assertEquals(R.drawable.ic_tabau_bankcard_un,
                shadowOf(((ImageView) main.findViewById(R.id.imgBank)).getDrawable()).getCreatedFromResId());
        assertEquals(BasicInfoAuthActivity.class.getName(), opened(main, R.id.bankAuth));

        // real name verified and the bank card authed: the tab repaints on AUTH_STATE_CHANGED and opens the step
        cache("{user_realname_state:2}", UserRealAuthResp.class);
        cache("{auth_bank_state:2,auth_mobile_state:1,auth_basci_state:3}", AuthStateResp.class);
        LocalBroadcastManager.getInstance(ctx()).sendBroadcast(new Intent("AUTH_STATE_CHANGED"));
        waitUntil(() -> text(main, R.id.txtBank).contains("已认证"));
        assertTrue(text(main, R.id.txtPhone).contains("已提交"));
        assertTrue(text(main, R.id.txtSelf).contains("认证失败"));
        assertEquals(R.drawable.ic_tabau_bankcard_au,
                shadowOf(((ImageView) main.findViewById(R.id.imgBank)).getDrawable()).getCreatedFromResId());
        assertEquals(BankCardAuthActivity.class.getName(), opened(main, R.id.bankAuth));
    }

    @Test
    public void routesByLoginRealNameAndFlowState() throws Exception {
        // logged out: login first, naming the step and asking for the real-name check
        MainActivity main = openAuthTab();
        Intent login = click(main, R.id.phoneAuth);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MobileAuthActivity.class.getName(), login.getStringExtra("KEY_ACTIVITY_CLASS"));
        assertTrue(login.getBooleanExtra("KEY_LOGIN_CHECK_REAL_AUTH_STATE", false));
        Intent notOpen = click(main, R.id.wxLayout); // a step not open yet: plain login, nothing to return to
        assertEquals(LoginActivity.class.getName(), notOpen.getComponent().getClassName());
        assertFalse(notOpen.hasExtra("KEY_ACTIVITY_CLASS"));

        login("13900000602");
        // real name failed → real name again
        cache("{user_realname_state:3}", UserRealAuthResp.class);
        cache("{auth_flow_state:0}", AuthStateResp.class);
        assertEquals(BasicInfoAuthActivity.class.getName(), opened(main, R.id.phoneAuth));

        // a loan in its flow locks the steps: a dialog that its button closes
        cache("{user_realname_state:2}", UserRealAuthResp.class);
        cache("{auth_flow_state:1}", AuthStateResp.class);
        assertEquals(null, click(main, R.id.phoneAuth));
        assertDialogCloses("当前借款审核中，不能修改必备认证信息。");

        // steps not open yet
        main.findViewById(R.id.jdLayout).performClick();
        assertDialogCloses("暂未开放敬请期待");
    }

    private static void assertDialogCloses(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
        dialog.findViewById(R.id.btnSure).performClick();
        assertFalse(dialog.isShowing());
    }
}
