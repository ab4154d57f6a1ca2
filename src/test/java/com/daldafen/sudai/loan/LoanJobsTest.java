/*
 * Drives the app's loan screens end to end under Robolectric against a local HTTP server, checking
 * both the UI and the loan state the server reports. Each test first creates a logged-in user with
 * newUser, optionally completes every auth step through authorise, and moves a loan to a starting
 * state with loanTo; these helpers call ApiService directly through call, so the server holds real
 * records before any screen opens. Screens are then launched, or fragments hosted, and polled with
 * waitUntil until their network results arrive. Started intents, toasts, dialogs and local
 * broadcasts are read back through Robolectric shadows and checked in order.
 */
package com.daldafen.sudai.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.config.AppConfig;
import com.daldafen.sudai.common.db.DatabaseHelper;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.api.ApiService;
import com.daldafen.sudai.common.http.model.BankInfoReq;
import com.daldafen.sudai.common.http.model.ConfirmBankReq;
import com.daldafen.sudai.common.http.model.EHeadReq;
import com.daldafen.sudai.common.http.model.LoanApplyContinueReq;
import com.daldafen.sudai.common.http.model.LoanApplyReq;
import com.daldafen.sudai.common.http.model.LoanDetailResp;
import com.daldafen.sudai.common.http.model.LoanQuotaResp;
import com.daldafen.sudai.common.http.model.MobileAuthReq;
import com.daldafen.sudai.common.http.model.RePayResp;
import com.daldafen.sudai.common.http.model.SelfInfoReq;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.ui.activity.BankCardAuthActivity;
import com.daldafen.sudai.ui.activity.BasicInfoAuthActivity;
import com.daldafen.sudai.ui.activity.EContarctActivity;
import com.daldafen.sudai.ui.activity.LoanApplyActivity;
import com.daldafen.sudai.ui.activity.LoanDetailActivity;
import com.daldafen.sudai.ui.activity.LoanHistoryActivity;
import com.daldafen.sudai.ui.activity.LoanMustAuthActivity;
import com.daldafen.sudai.ui.activity.OtherBankActivity;
import com.daldafen.sudai.ui.activity.PayActivity;
import com.daldafen.sudai.ui.activity.RePaymentActivity;
import com.daldafen.sudai.ui.activity.SignActivity;
import com.daldafen.sudai.ui.fragment.LoanRePaymentFragment;
import com.daldafen.sudai.ui.fragment.LoanVerifyFragment;
import com.daldafen.sudai.ui.fragment.RepaymentDetailFragment;
import com.daldafen.sudai.ui.fragment.RepaymentRenewalFragment;
import com.daldafen.sudai.view.LoanVerifyItemView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import retrofit2.Call;

/** The loan jobs against the stand-in server, each user's loan moving through its states. */
public class LoanJobsTest extends AppTestBase {

    /**
     * Counts users created so far; newUser increments it before formatting, so the first call
     * yields mobile 13900000001, the second 13900000002.
     */
    private static int users;
    /**
     * Mobile of the user most recently made by newUser; authorise, serverUser and the bank-card
     * screens read it, so it must be set before them.
     */
    private String mobile;

    // ---------------------------------------------------------------- jobs

    @Test
    public void applyAsksForMissingAuthThenContinues() throws Exception {
        // Without auth the application cannot pass at once, so Next must route to
        // LoanMustAuthActivity and leave the loan at state 0.
        newUser(false);
        // Registered before any screen opens so that sent.get(0) is the broadcast from the first
        // Next tap, and later indices follow in arrival order.
        List<Intent> sent = listen("LOAN_STATE_CHANGED");
        LoanApplyActivity apply = launch(LoanApplyActivity.class, new Intent().putExtra("KEY_LOAN_QUOTA_TYPE", 1));
        waitUntil(() -> text(apply, R.id.loan_apply_due_repayment_view).contains("521.00")); // 500 + 10 + 7 + 4
        assertEquals("500元", text(apply, R.id.loan_apply_loan_500_rb));
        assertTrue(text(apply, R.id.loan_apply_credit_view).contains("10.00"));
        apply.findViewById(R.id.loan_apply_choose_coupon_view).performClick();
        assertEquals("优惠券", text(ShadowDialog.getLatestDialog(), R.id.dialog_txt_desc));

        apply.findViewById(R.id.loan_apply_next_btn).performClick();
        // started consumes the queued intent; its loan number is reused below to relaunch the
        // must-auth screen with the same extras.
        Intent mustAuth = started(LoanMustAuthActivity.class);
        String number = mustAuth.getStringExtra("KEY_LOAN_NUMBER");
        assertTrue(apply.isFinishing());
        assertEquals(UIType.LOAN_LOANS.value(), sent.get(0).getIntExtra("KEY_LOAN_STATE_CHANGED_TYPE", 0));
        assertEquals(0, detail(number).getLoan_state());

        // Completing auth on the server only after the loan exists checks that continuing picks up
        // steps done later, moving the loan from 0 to 1.
        authorise();
        LoanMustAuthActivity must = launch(LoanMustAuthActivity.class, mustAuth);
        must.findViewById(R.id.loan_must_auth_continue_btn).performClick();
        waitUntil(must::isFinishing);
        assertEquals("借款申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(UIType.LOAN_STEP.value(), sent.get(1).getIntExtra("KEY_LOAN_STATE_CHANGED_TYPE", 0));
        assertEquals(1, detail(number).getLoan_state());

        // A second user: the mobile changes and the earlier loan is no longer this user's.
        newUser(true); // every step done: the application passes at once
        LoanApplyActivity again = launch(LoanApplyActivity.class, new Intent().putExtra("KEY_LOAN_QUOTA_TYPE", 1));
        waitUntil(() -> text(again, R.id.loan_apply_due_repayment_view).contains("521.00"));
        again.findViewById(R.id.loan_apply_next_btn).performClick();
        waitUntil(again::isFinishing);
        assertEquals("借款申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(UIType.LOAN_STEP.value(), sent.get(2).getIntExtra("KEY_LOAN_STATE_CHANGED_TYPE", 0));
        // Every earlier start was consumed by started, so a null here proves this application
        // opened no must-auth screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Next with no project loaded, and the fee and overdue texts with no contract, do nothing. */
    @Test
    public void applyAndSignTapsBeforeTheirDataDoNothing() throws Exception {
        // Quota type 3 gets no project from the server, so the page never has data for Next to act
        // on.
        newUser(true);
        LoanApplyActivity apply = launch(LoanApplyActivity.class, new Intent().putExtra("KEY_LOAN_QUOTA_TYPE", 3));
        waitUntil(() -> "无可用借款额度".equals(ShadowToast.getTextOfLatestToast()));
        apply.findViewById(R.id.loan_apply_next_btn).performClick();
        // The loading view staying hidden shows that the tap sent no request.
        assertFalse(apply.findViewById(AppResources.Id.loading_msg).isShown());

        // The number "none" makes the detail request fail, leaving the sign screen without a
        // contract for the fee and overdue taps.
        SignActivity sign = launch(SignActivity.class, new Intent().putExtra("KEY_LOAN_NUMBER", "none"));
        waitUntil(() -> "借款不存在".equals(ShadowToast.getTextOfLatestToast()));
        sign.findViewById(R.id.tvLoanFeiyong).performClick();
        sign.findViewById(R.id.tvLoanYQInfo).performClick();
        // No dialog was shown anywhere in this test, so both taps were ignored.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A freshly applied loan with full auth sits at state 1, where the progress panel offers
     * bank-card confirmation.
     */
    @Test
    public void progressShowsFlowAndSyncsContacts() throws Exception {
        String number = loanTo(newUser(true), 1);
        // Creating the provider resets Contacts.queries through onCreate, so the counts below
        // start at zero for this test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        LoanVerifyFragment first = new LoanVerifyFragment(); // no contacts permission yet: asks for it, reads nothing
        host(first);
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(first.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        // Removing the stored stamp makes the next fragment treat the contacts sync as due,
        // whatever the clock says.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // two minutes on (TimeIntervalUtil's stamp, on the wall clock): the next sync
        ctx().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().remove("time_interval_last").commit();

        // Five rows match the five-node flow; the action label appears only after the loan detail
        // arrives, so both are awaited together.
        View panel = host(new LoanVerifyFragment());
        LinearLayout rows = (LinearLayout) panel.findViewById(R.id.loan_verify_step_container);
        Button action = (Button) panel.findViewById(R.id.loan_verify_result_btn);
        waitUntil(() -> rows.getChildCount() == 5 && "确认银行卡".equals(action.getText().toString()));
        assertTrue(action.isEnabled());
        action.performClick();
        assertEquals(number, started(BankCardAuthActivity.class).getStringExtra("KEY_LOAN_NUMBER"));
        // The upload is checked on the server's record for this mobile, where the single contact's
        // number must appear.
        waitUntil(() -> String.valueOf(field(serverUser(), "contacts")).contains("13800001111"));
        // Exactly one query: opening the fragment and tapping the action read the device contacts
        // once.
        assertEquals(1, Contacts.queries);

        // The stamp set by the first sync now holds, so this fragment must skip reading contacts
        // and the count stays 1.
        View again = host(new LoanVerifyFragment()); // within two minutes: no second upload
        waitUntil(() -> ((LinearLayout) again.findViewById(R.id.loan_verify_step_container)).getChildCount() == 5);
        assertEquals(1, Contacts.queries);
    }

    /**
     * Changing the prefilled card checks that the confirmation sends the edited number, not the
     * one on file.
     */
    @Test
    public void bankConfirmationMovesLoanToSigning() throws Exception {
        String number = loanTo(newUser(true), 1);
        BankCardAuthActivity bank = launch(BankCardAuthActivity.class, new Intent().putExtra("KEY_LOAN_NUMBER", number));
        // The bank name comes from the card authorise registered; waiting for it ensures the form
        // is filled before editing.
        waitUntil(() -> "工商银行".equals(text(bank, R.id.txtOpenBankName)));
        ((TextView) bank.findViewById(R.id.txtBankNumber)).setText("6222020000009876543"); // another card
        bank.findViewById(R.id.btnCommit).performClick();
        waitUntil(bank::isFinishing);
        assertEquals(2, detail(number).getLoan_state());
        // Reads the first entry of the server's loan list and checks its stored bank text holds
        // the new card.
        assertTrue(String.valueOf(field(((List<?>) field(server, "loans")).get(0), "bank")).contains("6222020000009876543"));
    }

    /**
     * With the card lookup failing, the form must be filled by hand, through the bank dialog and
     * text fields.
     */
    @Test
    public void bankConfirmationAfterTheCardFailedToLoad() throws Exception {
        String number = loanTo(newUser(true), 1);
        BankCardAuthActivity bank;
        try {
            // Port 1 on the loopback refuses connections, so the card request fails quickly; the
            // finally block restores the host before anything else calls the server.
            AppConfig.devHost = "127.0.0.1:1"; // no answer: the card on file stays unknown
            bank = launch(BankCardAuthActivity.class, new Intent().putExtra("KEY_LOAN_NUMBER", number));
            // The loading container is hidden once the failed request finishes, after which the
            // form shows its defaults.
            waitUntil(() -> bank.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        } finally {
            AppConfig.devHost = server.getHost();
        }
        // With no card loaded the province field keeps its default text.
        assertEquals("北京市-北京市", text(bank, R.id.tv_province));
        bank.findViewById(R.id.txtOpenBankName).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Row 0 of the bank list picks the first bank; phone and card are typed next because
        // nothing was loaded.
        clickRow(ShadowDialog.getLatestDialog(), 0);
        ((TextView) bank.findViewById(R.id.txtPhoneNumber)).setText(mobile);
        ((TextView) bank.findViewById(R.id.txtBankNumber)).setText("6222020000009876543");
        bank.findViewById(R.id.btnCommit).performClick();
        waitUntil(bank::isFinishing);
        assertEquals(2, detail(number).getLoan_state());
    }

    /**
     * At state 2 the progress panel's action becomes the sign button, which opens SignActivity for
     * this loan.
     */
    @Test
    public void signFromProgressLendsTheLoan() throws Exception {
        String number = loanTo(newUser(true), 2);
        View panel = host(new LoanVerifyFragment());
        Button action = (Button) panel.findViewById(R.id.loan_verify_result_btn);
        waitUntil(() -> "签约".equals(action.getText().toString()));
        action.performClick();
        SignActivity sign = launch(SignActivity.class, started(SignActivity.class));
        waitUntil(() -> text(sign, R.id.tvLoanRepaymentDate).length() > 0);
        // The agreement text includes the real name submitted in authorise.
        assertTrue(text(sign, R.id.tvLoanXieyi).contains("测试用户"));

        sign.findViewById(R.id.tvLoanXieyi).performClick();
        // The contract screen is launched from the intent the agreement tap started, and its
        // content must carry the loan number.
        EContarctActivity contract = launch(EContarctActivity.class, started(EContarctActivity.class));
        assertTrue(text(contract, R.id.e_contract_content).contains(number));

        sign.findViewById(R.id.btn_commit_loan).performClick();
        // Submitting before the agreement box is checked only shows a toast; the loan stays at
        // state 2.
        assertEquals("未同意借款协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) sign.findViewById(R.id.loanCheckBox)).setChecked(true);
        sign.findViewById(R.id.btn_commit_loan).performClick();
        waitUntil(sign::isFinishing);
        // Signing moves the loan straight to state 4, as loanTo assumes.
        assertEquals(4, detail(number).getLoan_state());
    }

    /**
     * Starts from a lent loan (state 4) so the repayment fragment has an end date and both repay
     * and renew are offered.
     */
    @Test
    public void repayRenewAndUnpaidSignedPayment() throws Exception {
        String number = loanTo(newUser(true), 4);
        String end = detail(number).getLoan_enddate();
        View panel = host(new LoanRePaymentFragment());
        // The end date read before the renewal is the base for the expected 14-day extension
        // below.
        waitUntil(() -> ("到期日 : " + end + "日").equals(text(panel, R.id.tvRePayDate)));
        panel.findViewById(R.id.btnRepayment).performClick();
        // Kept for the full-payment loop, which relaunches RePaymentActivity with the same extras.
        Intent repayIntent = started(RePaymentActivity.class);

        // renew for the longer term with another bank card (pay type 3, the last row)
        RePaymentActivity repay = launch(RePaymentActivity.class, repayIntent);
        // Waiting for the detail tab first ensures the activity has set up its tabs before the
        // second tab is tapped.
        tab(repay, RepaymentDetailFragment.class);
        repay.findViewById(R.id.rbTab2).performClick();
        View renew = tab(repay, RepaymentRenewalFragment.class);
        // The second date is the longer term; its length is confirmed by the 14-day assertion at
        // the end.
        renew.findViewById(R.id.tvRepaymentDate2).performClick();
        renew.findViewById(R.id.btnRepayment).performClick();
        PayActivity pay = openPay();
        // Row 2 of the pay-type dialog is the other-card option, which opens OtherBankActivity for
        // a result.
        Intent other = choosePayRow(pay, 2, OtherBankActivity.class);
        OtherBankActivity bank;
        // While this thread holds the DatabaseHelper instance's monitor, any code synchronizing on
        // it waits, so the address tap lands before that work can finish.
        synchronized (DatabaseHelper.getInstance(ctx())) { // the provinces are still loading
            bank = launch(OtherBankActivity.class, other);
            bank.findViewById(R.id.imgBtnKHSS).performClick();
        }
        // data2_list filling shows the bank list has loaded; its writers are tracked from here on.
        waitUntil(() -> !((List<?>) field(bank, "data2_list")).isEmpty());
        Set<Thread> writers = listWriters(bank, "data2_list");
        // The bank tap is repeated until its dialog is showing, since taps before the data is
        // ready may open nothing.
        waitUntil(() -> {
            bank.findViewById(R.id.imgBtnKHBank).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        clickRow(ShadowDialog.getLatestDialog(), 0);
        assertEquals("工商银行", text(bank, R.id.tvKHbank));
        bank.findViewById(R.id.imgBtnKHSS).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        waitUntil(() -> field(bank, "city_str") != null);
        // Only the main thread may have written data2_list after the address dialog began reading
        // it.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), writers); // the dialog reads the list
        address.findViewById(R.id.dialog_btn_ok).performClick();
        // The confirmed address must be built from the chosen province and city, never from an
        // unset value.
        assertFalse(text(bank, R.id.tvKHSS).contains("null"));
        bank.findViewById(R.id.btnSure).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        ((TextView) bank.findViewById(R.id.etBankNumber)).setText("6222020000009876543");
        bank.findViewById(R.id.btnSure).performClick();
        assertTrue(bank.isFinishing());
        // Hands the bank screen's result to PayActivity as onActivityResult would, since
        // Robolectric does not deliver it between separate activities.
        shadowOf(pay).receiveResult(other, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        // The label ends with the last four digits of the typed card: 6222020000009876543 gives
        // 6543.
        assertEquals("工商银行尾数6543", text(pay, R.id.tvPayType));
        pay.findViewById(R.id.btnSure).performClick();
        waitUntil(pay::isFinishing);
        assertEquals("银行代扣处理中", ShadowToast.getTextOfLatestToast());
        // A finished payment closes the repayment screen as well as the pay screen.
        assertTrue(repay.isFinishing());
        String renewed = detail(number).getLoan_enddate();
        // Renewal adds 14 days: an end date of 2024-01-10 would become 2024-01-24.
        assertEquals(LocalDate.parse(end).plusDays(14).toString(), renewed);

        // pay in full: signed payment (type 1) stays unpaid, bank withholding (type 2) repays
        for (int payNumber : new int[]{1, 2}) {
            RePaymentActivity full = launch(RePaymentActivity.class, repayIntent);
            tab(full, RepaymentDetailFragment.class).findViewById(R.id.btnRepayment).performClick();
            pay = openPay();
            if (payNumber == 1) choosePayRow(pay, 1, null);
            pay.findViewById(R.id.btnSure).performClick();
            waitUntil(pay::isFinishing);
            assertEquals(payNumber == 1 ? 4 : 6, detail(number).getLoan_state());
            assertEquals(renewed, detail(number).getLoan_enddate());
        }
    }

    /**
     * Eleven cancelled loans fill a first page of ten and one row on the second.
     */
    @Test
    public void historyPagesAndOpensDetail() throws Exception {
        newUser(false);
        String newest = null;
        // Each pass applies a new loan and cancels it (state 0 to 7); the last number kept is the
        // newest loan.
        for (int i = 0; i < 11; i++) newest = loanTo(null, 7);
        LoanHistoryActivity history = launch(LoanHistoryActivity.class, new Intent());
        ListView list = history.getListView();
        waitUntil(() -> rows(list) == 10);
        history.onLoadMore();
        // Advancing the main looper's clock by two seconds runs delayed posts from the list's
        // load-more and refresh handling before the rows are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> rows(list) == 11);
        assertTrue(history.isAllDataLoaded());
        // Refresh reloads from page one, so the list drops back to ten rows and more data is again
        // available.
        history.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> rows(list) == 10);
        assertFalse(history.isAllDataLoaded());

        // Header rows come first in the adapter, so the first data row sits at the header count;
        // it is the newest loan, showing the list is ordered newest first.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        assertEquals(newest, started(LoanDetailActivity.class).getStringExtra("KEY_LOAN_NUMBER"));
    }

    @Test
    public void historyShowsAFailedLoadAndRefreshesAfter() throws Exception {
        // One cancelled loan gives the refresh something to show once the host is restored.
        newUser(false);
        loanTo(null, 7);
        // The host is restored in the finally block even if the failure toast never comes, so
        // later calls still reach the server.
        AppConfig.devHost = "127.0.0.1:1"; // nothing answers there
        LoanHistoryActivity history = launch(LoanHistoryActivity.class, new Intent());
        try {
            waitUntil(() -> "获取数据失败,请检测网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppConfig.devHost = server.getHost();
        }
        history.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the host is restored, a refresh alone recovers the list to its single loan.
        waitUntil(() -> rows(history.getListView()) == 1);
    }

    /**
     * Without auth the application stops at state 0, where the detail screen offers continue and
     * cancel instead of the state button.
     */
    @Test
    public void detailContinuesOrCancelsUnfinishedApplication() throws Exception {
        String number = loanTo(newUser(false), 0);
        // Both actions share one list, so sent.get(1) being LIST_DATA_CHANGED shows it follows the
        // state broadcast.
        List<Intent> sent = listen("LOAN_STATE_CHANGED", "LIST_DATA_CHANGED");
        LoanDetailActivity detail = launch(LoanDetailActivity.class, new Intent().putExtra("KEY_LOAN_NUMBER", number));
        waitUntil(() -> "待完善资料".equals(text(detail, R.id.loan_state)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.loan_state_btn).getVisibility());
        detail.findViewById(R.id.loan_apply_coutin).performClick(); // no real name yet
        // Continuing with no real name on file opens the basic-info screen first.
        started(BasicInfoAuthActivity.class);

        detail.findViewById(R.id.loan_apply_cancel).performClick();
        // The cancel tap only opens a confirmation dialog; its OK button sends the cancellation
        // that moves the loan to 7.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        waitUntil(detail::isFinishing);
        assertEquals(7, detail(number).getLoan_state());
        assertEquals(UIType.LOAN_LOANS.value(), sent.get(0).getIntExtra("KEY_LOAN_STATE_CHANGED_TYPE", 0));
        assertEquals("LIST_DATA_CHANGED", sent.get(1).getAction());
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void verifyRowsMarkDoneCurrentPendingAndOverdue() throws Exception {
        // Drawable ids for the four marks a timeline node can show.
        int done = R.drawable.ic_timeline_done_n, now = R.drawable.ic_timeline_current_n,
                todo = R.drawable.ic_timeline_pending_n, late = R.drawable.ic_timeline_warning_n;
        // Each row holds the loan state, the schedule value and the expected mark for nodes 1 to
        // 5. For state 2 with schedule 1, nodes 1 and 2 are done, node 3 is current and nodes 4
        // and 5 pending; state 5 marks the last node with the warning.
        int[][] cases = { // state, schedule, marks of nodes 1..5
                {1, 1, done, now, todo, todo, todo},
                {2, 1, done, done, now, todo, todo},
                {5, 2, done, done, done, done, late},
                {6, 0, done, done, done, done, done}};
        for (int[] c : cases) {
            for (int node = 1; node <= 5; node++) {
                LoanVerifyItemView row = new LoanVerifyItemView(ctx());
                // Gson's lenient parsing accepts the unquoted keys and single quotes; only
                // flow_number varies, and the last argument says whether this is the final node.
                row.showStep(c[0], c[1], new Gson().fromJson("{flow_number:" + node + ",flow_name:'签约',flow_remark:'r'}",
                        LoanQuotaResp.QuotaFlow.NodeStep.class), node == 5);
                ImageView mark = (ImageView) row.findViewById(R.id.loan_verify_item_mark);
                assertEquals("state " + c[0] + " node " + node, c[node + 1],
                        shadowOf(mark.getDrawable()).getCreatedFromResId());
                // The connecting line is hidden only after the fifth, final node.
                assertEquals(node == 5 ? View.INVISIBLE : View.VISIBLE,
                        row.findViewById(R.id.loan_verify_item_line).getVisibility());
            }
        }
    }

    /**
     * The loan starts at state 1 and moves forward to 2 and 4, checking the button label and
     * target at each state.
     */
    @Test
    public void detailStateButtonOpensTheNextStep() throws Exception {
        String number = loanTo(newUser(true), 1);
        LoanDetailActivity detail = launch(LoanDetailActivity.class, new Intent().putExtra("KEY_LOAN_NUMBER", number));
        Button next = (Button) detail.findViewById(R.id.loan_state_btn);
        String[] labels = {"确认银行卡", "签约", "还款/续期"};
        Class<?>[] opens = {BankCardAuthActivity.class, SignActivity.class, RePaymentActivity.class};
        int[] states = {1, 2, 4};
        for (int i = 0; i < 3; i++) {
            // loanTo leaves the loan as is when it is already at the target, so the first pass
            // changes nothing.
            loanTo(number, states[i]);
            // The screen reloads only on this broadcast; loanTo changes the server but sends
            // nothing locally.
            LocalBroadcastManager.getInstance(ctx()).sendBroadcast(new Intent("LOAN_STATE_CHANGED"));
            String label = labels[i];
            waitUntil(() -> label.equals(next.getText().toString()));
            assertEquals(View.VISIBLE, next.getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.ly_btn).getVisibility());
            next.performClick();
            assertEquals(number, started(opens[i]).getStringExtra("KEY_LOAN_NUMBER"));
        }
    }

    /**
     * Shifts the server's clock to reach the countdown, grace and overdue views of the repayment
     * tabs.
     */
    @Test
    public void repaymentShowsCountdownGraceAndOverdue() throws Exception {
        String number = loanTo(newUser(true), 4);
        Intent intent = new Intent().putExtra("KEY_LOAN_NUMBER", number);
        String[] labels = {"还款倒计时 7 天", "容时天数 1 天", "逾期天数 5 天"};
        // The shifts add up: 0, then 8, then 12 days after lending give countdown 7, grace 1 and
        // overdue 5.
        int[] days = {0, 8, 4};
        int moved = 0;
        try {
            for (int i = 0; i < 3; i++) {
                server.advanceDays(days[i]);
                moved += days[i];
                RePaymentActivity repay = launch(RePaymentActivity.class, intent);
                View a = tab(repay, RepaymentDetailFragment.class);
                assertEquals(labels[i], text(a, R.id.tvRepaymentDay));
                // The late-fee and amount-due rows show from the grace period on; the overdue row
                // only once overdue.
                assertEquals(i >= 1, a.findViewById(R.id.llZNJ).getVisibility() == View.VISIBLE);
                assertEquals(i == 2, a.findViewById(R.id.llYQ).getVisibility() == View.VISIBLE);
                assertEquals(i >= 1, a.findViewById(R.id.llNeedPay).getVisibility() == View.VISIBLE);
                if (i == 2) assertEquals("566元", text(a, R.id.tvNeedPayMoney)); // 521 + late fee 5x5 + penalty 2x10
                repay.findViewById(R.id.rbTab2).performClick();
                View b = tab(repay, RepaymentRenewalFragment.class);
                assertEquals(i == 2, b.findViewById(R.id.llYQ).getVisibility() == View.VISIBLE);
            }
        } finally {
            // Rewinds by the total shifted, 12 days when all passes ran, so later tests see the
            // server's clock unmoved even after a failed assertion.
            server.advanceDays(-moved);
        }
    }

    /** The first type loaded is the one confirmed; a pending submission keeps the type it was sent with. */
    @Test
    public void payConfirmsTheTypeShownAndSent() throws Exception {
        // A lent loan and a total of 521 match what the repayment tab would pass to PayActivity.
        String number = loanTo(newUser(true), 4);
        Intent intent = new Intent().putExtra("KEY_LOAN_NUMBER", number).putExtra("KEY_PAY_TOTLE", 521);
        // Reordering makes signed payment the first type loaded, so it is the one shown and
        // confirmed without a choice.
        server.setPayTypeOrder(1, 0, 2);
        try {
            PayActivity signed = launch(PayActivity.class, intent);
            // The pull button is enabled once the pay types have loaded, which is when the shown
            // type is set.
            waitUntil(() -> signed.findViewById(R.id.imgBtnPull).isEnabled());
            assertEquals("签约支付", text(signed, R.id.tvPayType));
            signed.findViewById(R.id.btnSure).performClick();
            waitUntil(signed::isFinishing);
            assertEquals(4, detail(number).getLoan_state()); // the payment SDK answers unpaid
        } finally {
            // Restores the default order, with bank withholding first, in a finally block so other
            // tests see it.
            server.setPayTypeOrder(0, 1, 2);
        }
        PayActivity pay = launch(PayActivity.class, intent);
        waitUntil(() -> pay.findViewById(R.id.imgBtnPull).isEnabled());
        pay.findViewById(R.id.btnSure).performClick(); // bank withholding, then signed payment chosen while it runs
        // Choosing another row while the withholding request runs must not change what that
        // request was sent with.
        choosePayRow(pay, 1, null);
        waitUntil(pay::isFinishing);
        assertEquals("银行代扣处理中", ShadowToast.getTextOfLatestToast());
        assertEquals(6, detail(number).getLoan_state());
    }

    /** the renewal tab's principal takes the late fees of the repay detail for either term (the terms here leave them out) */
    @Test
    public void renewalPrincipalStaysWhenTheTermChanges() throws Exception {
        // A repay response built by hand with late fees 5 and 20, overdue 2, and two renewal terms
        // of 7 and 14 days.
        Bundle args = new Bundle();
        args.putSerializable("KEY_LOAN_NUMBER_DETIAL", new Gson().fromJson("{loan_number:'1',"
                + "loan_repay_detailed:{loan_tearfee:5,loan_tearfee_overdue:20,loan_overdue:2},"
                + "loan_delay_detailed_min:{loan_interval:7,loan_type:1,loan_delay:10,loan_amount_total:66},"
                + "loan_delay_detailed_max:{loan_interval:14,loan_type:1,loan_delay:20,loan_amount_total:76}}", RePayResp.class));
        View renew = host(RepaymentRenewalFragment.newInstance(args));
        assertEquals("31元", text(renew, R.id.tvBenQiMoney)); // 66 - 5 - 20 - 10
        // The longer term then the shorter: the principal must stay 31 yuan after each tap, not
        // take the term's delay fee.
        for (int term : new int[]{R.id.tvRepaymentDate2, R.id.tvRepaymentDate1}) {
            renew.findViewById(term).performClick();
            assertEquals("31元", text(renew, R.id.tvBenQiMoney));
        }
    }

    /**
     * At state 1 the server refuses repayment; the error toast appears and the screen stays open
     * with Sure enabled for another try.
     */
    @Test
    public void payShowsServerAndMissingCardErrors() throws Exception {
        String number = loanTo(newUser(true), 1); // not yet repayable
        Intent intent = new Intent().putExtra("KEY_LOAN_NUMBER", number).putExtra("KEY_PAY_TOTLE", 521);
        PayActivity pay = launch(PayActivity.class, intent);
        waitUntil(() -> pay.findViewById(R.id.imgBtnPull).isEnabled());
        pay.findViewById(R.id.btnSure).performClick();
        waitUntil(() -> "当前借款不在还款期".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.findViewById(R.id.btnSure).isEnabled());
        assertFalse(pay.isFinishing());

        Intent other = choosePayRow(pay, 2, OtherBankActivity.class);
        // A cancelled card screen returns no data, leaving the other-card type selected without
        // card details.
        shadowOf(pay).receiveResult(other, Activity.RESULT_CANCELED, null);
        assertEquals("未完善银行卡信息", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btnSure).performClick();
        // With other-card selected and no card details, Sure only asks for a card and sends
        // nothing.
        assertEquals("请先添加其他银行卡信息", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    // ---------------------------------------------------------------- screens

    private static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        // setup runs the activity through create, start, resume and becoming visible before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Hosts a fragment in a bare FragmentActivity; commitNow runs the transaction before
     * returning, so the fragment's view exists for the caller.
     */
    private static View host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** the view of the repayment tab of this class, once it is shown */
    private static View tab(FragmentActivity activity, Class<?> cls) throws Exception {
        // A one-element array lets the polling lambda hand out the found view; if more than one
        // visible fragment matches, the last one found is returned.
        View[] shown = new View[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.isVisible()) shown[0] = f.getView();
            }
            return null != shown[0];
        });
        return shown[0];
    }

    /** PayActivity as started from a repayment tab, with its pay types loaded */
    private PayActivity openPay() throws Exception {
        // Consumes the next started intent, which must be for PayActivity, and relaunches it with
        // the same extras the repayment tab passed.
        PayActivity pay = launch(PayActivity.class, started(PayActivity.class));
        waitUntil(() -> pay.findViewById(R.id.imgBtnPull).isEnabled());
        return pay;
    }

    /**
     * Opens the pay-type dialog, checks its title, clicks the given row, and when that row opens
     * another screen returns its intent, consuming it; with opens null it returns null and leaves
     * the started queue alone.
     */
    private Intent choosePayRow(PayActivity pay, int row, Class<?> opens) throws Exception {
        pay.findViewById(R.id.imgBtnPull).performClick();
        assertEquals("还款方式", text(ShadowDialog.getLatestDialog(), R.id.dialog_txt_desc));
        clickRow(ShadowDialog.getLatestDialog(), row);
        return null == opens ? null : started(opens);
    }

    /**
     * Builds the row view from the adapter and passes it with the row as both position and id, as
     * the list does when a row is tapped.
     */
    private static void clickRow(Dialog dialog, int row) {
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Counts only data rows: a list with one header and ten loans reports eleven adapter items and
     * returns ten.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Looks the id up in an Activity, a Dialog or otherwise a View; the view found must be a
     * TextView or the cast fails.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** the next activity the app started, which must be of this class */
    private static Intent started(Class<?> cls) throws Exception {
        // Polls until an activity start is queued and takes it off the queue, so each call sees
        // the next start in order, then checks the target class.
        Intent[] next = new Intent[1];
        waitUntil(() -> null != (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Collects every local broadcast matching the actions, in arrival order; the receiver stays
     * registered, so the list keeps growing for the rest of the test.
     */
    private static List<Intent> listen(String... actions) {
        List<Intent> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        LocalBroadcastManager.getInstance(ctx()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so the name must be declared
     * there and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** the stand-in server's record of this test's user (it has no accessor for the uploaded contacts) */
    private Object serverUser() throws Exception {
        // The server keeps its users in a map keyed by mobile, so this needs the mobile set by
        // newUser.
        return ((Map<?, ?>) field(server, "users")).get(mobile);
    }

    /** the device's contacts: one person with a phone number */
    public static class Contacts extends ContentProvider {
        /**
         * Counts queries since the provider was created; volatile because the app may read
         * contacts off the main thread.
         */
        static volatile int queries;

        /**
         * Setting up the provider creates it, so each test's count begins at zero.
         */
        @Override
        public boolean onCreate() {
            queries = 0;
            return true;
        }

        /**
         * Returns the same single row whatever the uri, selection or order; its four values fill
         * the requested columns in order, so the app's projection must name exactly four columns.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{1L, "张三", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13800001111"});
            return cursor;
        }

        // the app only reads contacts
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    // ---------------------------------------------------------------- set-up through the app's ApiService

    /** A new user, logged in; with auth, the steps loanapply needs are passed as the auth screens would. */
    private String newUser(boolean auth) throws Exception {
        // The four-digit suffix keeps each user's mobile distinct while under 10000 users are
        // made.
        mobile = String.format("1390000%04d", ++users);
        login(mobile);
        if (auth) authorise();
        // Always null, so loanTo(newUser(...), state) applies for a new loan.
        return null;
    }

    /**
     * Registers on the server every step an application checks: real name, self info, mobile auth
     * and a bank card. The real-name response is also saved in AuthStateStore, where the app's
     * screens look for it.
     */
    private void authorise() throws Exception {
        HeaderReq real = new HeaderReq();
        real.addSortSign("user_name", "测试用户");
        real.addSortSign("user_identity_card", "11010519491231002X");
        UserRealAuthResp realName = call(real, ApiService::submitRealName);
        AuthStateStore.getInstance(ctx()).save(realName, UserRealAuthResp.class);
        SelfInfoReq self = new SelfInfoReq();
        self.setUser_qq("10001");
        call(self, ApiService::submitSelfInfo);
        MobileAuthReq task = new MobileAuthReq();
        task.setAuth_type(1);
        task.setUser_mobile(mobile);
        // Type 1 starts a mobile-auth task; its id ties the password step (type 3) and the SMS
        // step (type 4) to it, and they are sent in that order.
        String taskId = call(task, ApiService::mobileAuth).getTask_id();
        for (int type : new int[]{3, 4}) {
            MobileAuthReq step = new MobileAuthReq();
            step.setAuth_type(type);
            step.setTask_id(taskId);
            if (type == 3) step.setUser_servicepass("123456");
            else step.setUser_smscode(server.lastSms(mobile));
            call(step, ApiService::mobileAuth);
        }
        BankInfoReq bank = new BankInfoReq();
        bank.setUser_bank(1);
        bank.setUser_bank_card("6222020000001234567");
        bank.setUser_bank_province(110000);
        bank.setUser_bank_city(110100);
        bank.setUser_bank_mobile(mobile);
        // The card registered here is the one loanTo confirms later and the one the bank screen
        // shows as on file.
        call(bank, ApiService::submitBankInfo);
    }

    /** Applies (number null) for 500 yuan over 7 days, then walks the loan to the state: 0→7 cancel, 1→2 confirm, 2→4 sign. */
    private String loanTo(String number, int state) throws Exception {
        // Loan type 1, period 1 and device 1 match the quota type 1 page, the 500-yuan, 7-day case
        // whose repayment is 521.
        if (null == number) {
            LoanApplyReq apply = new LoanApplyReq();
            apply.setLoan_type(1);
            apply.setLoan_period(1);
            apply.setLoan_device(1);
            number = call(apply, ApiService::applyLoan).getLoan_number();
        }
        // Rereads the state on every pass and acts on it until it equals the target. States only
        // move forward here, so asking for an earlier state ends on the assertion that the loan is
        // at 2.
        for (int now; (now = detail(number).getLoan_state()) != state; ) {
            if (now == 0) {
                call(numbered(new LoanApplyContinueReq(), number), ApiService::cancelLoan);
            } else if (now == 1) {
                ConfirmBankReq confirm = new ConfirmBankReq();
                confirm.setLoan_number(number);
                confirm.setUser_bank(1);
                confirm.setUser_bank_card("6222020000001234567");
                call(confirm, ApiService::confirmBank);
            } else {
                assertEquals(2, now);
                // Sign then submit, in this order, takes the loan from 2 to 4.
                call(numbered(new EHeadReq(), number), ApiService::sign);
                call(numbered(new EHeadReq(), number), ApiService::submit);
            }
        }
        return number;
    }

    /**
     * Fetches the loan's current detail, so every check sees the server's state at that moment.
     */
    private static LoanDetailResp detail(String number) throws Exception {
        return call(numbered(new LoanApplyContinueReq(), number), ApiService::getLoanDetail);
    }

    /**
     * Adds the loan number to the request's signed fields and returns the same request for
     * chaining.
     */
    private static HeaderReq numbered(HeaderReq req, String number) {
        req.addSortSign("loan_number", number);
        return req;
    }

    /**
     * Signs the request and sets the session token before its headers are passed to the service
     * and its body is encrypted. The call runs synchronously and must return a body with code 1,
     * the server's message being shown when it does not; the data is returned.
     */
    private static <T> T call(HeaderReq req, BiFunction<ApiService, String, Call<BaseResp<T>>> method) throws Exception {
        req.setSignature();
        req.setToken(UserSession.getToken(ctx()));
        ApiService api = ApiServiceFactory.getInstance().createService(ctx(), req.getHeaders(), "basci");
        BaseResp<T> resp = method.apply(api, req.encryptConent(req)).execute().body();
        assertNotNull(resp);
        assertEquals(resp.getMsg(), 1, resp.getCode());
        return resp.getData();
    }
}
