/*
 * Robolectric tests that drive MainActivity from start-up through its tab bar, message button,
 * back key and the loan tab's inner panel. The fixture server is set to report a newer version
 * before the activity is built, so the update dialog can be checked. Tab clicks and local
 * broadcasts change the screen. Each one is followed by idling the main looper or by waitUntil, so
 * that receivers and fragment transactions have run before anything is asserted. The second test
 * starts logged out and logs in midway, so the same activity is checked in both login states.
 */
package com.daldafen.sudai.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.ui.activity.LoanApplyActivity;
import com.daldafen.sudai.ui.activity.LoanDetailActivity;
import com.daldafen.sudai.ui.activity.LoginActivity;
import com.daldafen.sudai.ui.activity.MainActivity;
import com.daldafen.sudai.ui.activity.MsgCenterActivity;
import com.daldafen.sudai.ui.fragment.AuthFragment;
import com.daldafen.sudai.ui.fragment.LoanRePaymentFragment;
import com.daldafen.sudai.ui.fragment.LoanVerifyFragment;
import com.daldafen.sudai.ui.fragment.MyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: tabs, title icon, back twice, update dialog, the loan tab's panels. */
public class MainScreenTest extends AppTestBase {

    /**
     * Sends on the app-local bus, then drains the main looper so that the receivers have run and
     * any fragment swap they posted has been committed before the caller looks at the views.
     */
    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(ctx()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes two fragment managers deep: the top-level fragment tagged "tab_loan", then the child
     * that currently sits in its loan_tab_container. This fails with a NullPointerException if the
     * loan tab fragment is not added.
     */
    private static Fragment panel(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tab_loan")
                .getChildFragmentManager().findFragmentById(R.id.loan_tab_container);
    }

    /**
     * The panel choice travels as the UIType's value() under KEY_LOAN_STATE_CHANGED_TYPE, not as
     * the enum itself.
     */
    private static void sendLoanState(UIType type) {
        send(new Intent("LOAN_STATE_CHANGED").putExtra("KEY_LOAN_STATE_CHANGED_TYPE", type.value()));
    }

    @Test
    public void startShowsTabsUpdateDialogMessagesAndLeavesOnSecondBack() throws Exception {
        // Logged in first, so the message button later goes straight to its page instead of
        // through login.
        login("13600000501");
        // Version 99 is set before the activity is built because start-up asks for the update and
        // shows its dialog from the answer.
        server.setUpdate(99, "9.9.9", "新增功能");
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The dialog appears only after the update request returns, so this polls for it
            // rather than checking once.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // Restored in finally so that later tests on this server see the current version even
            // if the build or the wait throws.
            server.setUpdate(1, "1.0.0", "已是最新版本");
        }
        Dialog update = ShadowDialog.getLatestDialog();
        // The description is "发现新版本 " plus the version, a newline, then the server's text; here
        // that is 9.9.9 and 新增功能.
        assertEquals("发现新版本 9.9.9\n新增功能",
                ((TextView) update.findViewById(AppResources.Id.dialog_txt_desc)).getText().toString());
        // Tapping OK must dismiss the dialog; the tabs below are only checked after that.
        update.findViewById(AppResources.Id.dialog_btn_ok).performClick();
        assertFalse(update.isShowing());

        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tab_bar);
        TextView title = (TextView) main.findViewById(R.id.main_title);
        // There are three tab children; index 1 is the auth tab and index 2 is "我的". The title
        // text follows whichever tab is selected.
        assertEquals(3, tabs.getChildCount());
        assertEquals("认证", ((TextView) tabs.getChildAt(1).findViewById(AppResources.Id.item_name)).getText());
        assertEquals("借款", title.getText().toString());
        FragmentManager fm = main.getSupportFragmentManager();
        // The idle lets the fragment transaction commit. Afterwards tab_loan is still found by its
        // tag but is hidden, so switching tabs hides fragments rather than removing them.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的", title.getText().toString());
        assertTrue(fm.findFragmentByTag("tab_my") instanceof MyFragment);
        assertTrue(fm.findFragmentByTag("tab_my").isVisible());
        assertTrue(fm.findFragmentByTag("tab_loan").isHidden());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("tab_auth") instanceof AuthFragment);
        assertTrue(fm.findFragmentByTag("tab_my").isHidden());
        // Selection is exclusive: tapping index 1 clears the selected state of index 2.
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());

        main.findViewById(R.id.main_msg_btn).performClick();
        assertEquals(MsgCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the "press again" toast and keeps the activity; the
        // second one finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Logged out the panels load nothing, so each LOAN_STATE_CHANGED shows its panel; logged in the quota opens. */
    @Test
    public void loanTabSwitchesPanelsAndQuotaOpensApply() throws Exception {
        // No login in this test, so the panels make no data requests and only the broadcasts below
        // change them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_msg_btn).performClick(); // logged out: the message icon leads to login first
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The intended destination rides along to LoginActivity as a class name under
        // KEY_ACTIVITY_CLASS.
        assertEquals(MsgCenterActivity.class.getName(), login.getStringExtra("KEY_ACTIVITY_CLASS"));
        // The verify panel is the loan tab's default.
        assertTrue(panel(main) instanceof LoanVerifyFragment);
        sendLoanState(UIType.LOAN_REPAYMENT);
        assertTrue(panel(main) instanceof LoanRePaymentFragment);
        // In the LOAN_LIMIT state the quota container holds a single child, the frozen tips text,
        // and no quota rows.
        sendLoanState(UIType.LOAN_LIMIT);
        assertEquals(main.getString(R.string.loan_frozen_tips),
                ((TextView) main.findViewById(R.id.loan_quota_tips)).getText().toString());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.loan_quota_container)).getChildCount()); // the tips only

        // after login (USER_DATA_CHANGED) the progress panel asks for the quota and hands over to the quota panel
        login("13600000502");
        // After login, USER_DATA_CHANGED makes the panel load the quota over the network, so the
        // next step waits for the rows.
        send(new Intent("USER_DATA_CHANGED"));
        // There are three children in the logged-in quota list; the test uses the one at index 2.
        waitUntil(() -> main.findViewById(R.id.loan_quota_container) != null
                && ((ViewGroup) main.findViewById(R.id.loan_quota_container)).getChildCount() == 3);
        assertEquals(main.getString(R.string.loan_quota_tips),
                ((TextView) main.findViewById(R.id.loan_quota_tips)).getText().toString());
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.loan_quota_container)).getChildAt(2);
        // The row at index 2 shows 1000元. Tapping it starts LoanApplyActivity with
        // KEY_LOAN_QUOTA_TYPE 2; the default of 0 in getIntExtra proves that the extra was really
        // set.
        assertEquals("1000元", ((TextView) row.findViewById(R.id.quota_item_amount)).getText().toString());
        row.performClick();
        Intent apply = shadowOf(main).getNextStartedActivity();
        assertEquals(LoanApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(2, apply.getIntExtra("KEY_LOAN_QUOTA_TYPE", 0));

        // with an unfinished application the panel lists just that row, which opens its detail
        String number = apply();
        // The same broadcast again; with an application pending, the container shrinks to two
        // children.
        send(new Intent("USER_DATA_CHANGED"));
        waitUntil(() -> main.findViewById(R.id.loan_quota_container) != null
                && ((ViewGroup) main.findViewById(R.id.loan_quota_container)).getChildCount() == 2);
        ((ViewGroup) main.findViewById(R.id.loan_quota_container)).getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LoanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page receives the number that apply() returned, under KEY_LOAN_NUMBER.
        assertEquals(number, detail.getStringExtra("KEY_LOAN_NUMBER"));
    }
}
