/*
 * Tests BankCardAuthActivity opened with no extras, against the fixture server. open builds the
 * activity and waits for the province field, which fills in asynchronously; the expected value
 * tells a fresh record from a stored one. chooseBank opens the bank list dialog and taps one
 * entry. commit fills the phone and card fields and taps submit. The first test submits a card and
 * reopens the screen to see the stored card; the second checks the input validation.
 */
package com.daldafen.sudai.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.ui.activity.BankCardAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bank card auth without extras: stored card, bank list, address wheel, input checks, submit. */
public class BankCardAuthTest extends AppTestBase {

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Waiting on the exact province text proves that the page's data has loaded, not just that the
     * layout exists.
     */
    private static BankCardAuthActivity open(String province) throws Exception {
        BankCardAuthActivity act = Robolectric.buildActivity(BankCardAuthActivity.class).setup().get();
        waitUntil(() -> text(act, R.id.tv_province).equals(province));
        return act;
    }

    /**
     * The list dialog shows only after the bank list arrives, hence the wait. Position 1 comes out
     * as 农业银行 in the first test.
     */
    private static void chooseBank(BankCardAuthActivity act, int position) throws Exception {
        act.findViewById(R.id.txtOpenBankName).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, position, 0);
    }

    private static void commit(BankCardAuthActivity act, String phone, String card) {
        ((EditText) act.findViewById(R.id.txtPhoneNumber)).setText(phone);
        ((EditText) act.findViewById(R.id.txtBankNumber)).setText(card);
        act.findViewById(R.id.btnCommit).performClick();
    }

    @Test
    public void submitsCardAndShowsItMaskedNextTime() throws Exception {
        login("13900000631");
        // A fresh account shows 北京市-北京市 until an address is saved.
        BankCardAuthActivity act = open("北京市-北京市");
        chooseBank(act, 1);
        assertEquals("农业银行", text(act, R.id.txtOpenBankName));

        SelfInfoAuthTest.pickAddress(act, true);

        commit(act, "13900000631", "6222020200112233445");
        // On success the activity shows its toast and finishes.
        waitUntil(() -> "提交银行资料认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(act.isFinishing());
        // The stored AuthStateResp is polled until its bank state is 2, the value the auth tab
        // treats as authed.
        waitUntil(() -> {
            AuthStateResp state = AuthStateStore.getInstance(ctx()).get(AuthStateResp.class);
            return state != null && state.getAuth_bank_state() == 2;
        });

        // the stored card comes back masked; sent again unchanged, the full number goes out
        BankCardAuthActivity again = open("河北省-唐山市");
        // Masking keeps the first and last four digits: the 19-digit card 6222020200112233445
        // becomes 6222, 11 asterisks, then 3445.
        assertEquals("6222**********3445", text(again, R.id.txtBankNumber));
        assertEquals("农业银行", text(again, R.id.txtOpenBankName));
        assertEquals("13900000631", text(again, R.id.txtPhoneNumber));
        SelfInfoAuthTest.pickAddress(again, false);
        // Submitted without retyping the masked card; finishing is the only sign of success
        // checked.
        again.findViewById(R.id.btnCommit).performClick();
        waitUntil(() -> again.isFinishing());
    }

    @Test
    public void checksPhoneCardAndBank() throws Exception {
        login("13900000632");
        BankCardAuthActivity act = open("北京市-北京市");
        // The checks run in a fixed order, one toast per tap: phone, then card, then bank, then
        // the card's validity.
        commit(act, "", "");
        assertEquals("预留手机号码未填写", ShadowToast.getTextOfLatestToast());
        commit(act, "13900000632", "");
        assertEquals("银行卡号未填写", ShadowToast.getTextOfLatestToast());
        commit(act, "13900000632", "6222020200112233445");
        // This message comes after a wait, not right after the tap like the two before it.
        waitUntil(() -> "开户行未选择".equals(ShadowToast.getTextOfLatestToast()));
        chooseBank(act, 0);
        // With a bank chosen, the five-digit 62220 is rejected as an invalid card number, and the
        // activity stays open throughout.
        commit(act, "13900000632", "62220");
        waitUntil(() -> "银行卡号不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!act.isFinishing());
    }
}
