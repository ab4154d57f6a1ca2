/*
 * Exercises the personal info screen and its profession sub-screen with Robolectric. Small helpers
 * type into EditTexts, set spinners to position 1, read TextViews and click rows of a list dialog.
 * openLoaded waits for the profession row's unfilled label, which marks that loading has finished.
 * openProfession follows the Intent the row starts, and pickAddress drives the province and city
 * wheel dialog, with settle pumping the main looper while worker threads finish. The tests fill
 * and submit all three parts, save a profession with nothing stored, check that commit validates
 * the parts in order, and check one change rule of SelfInfoResp directly.
 */
package com.daldafen.sudai.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.http.model.SelfInfoResp;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.widget.WheelView;
import com.daldafen.sudai.ui.activity.SelfInfoAuthActivity;
import com.daldafen.sudai.ui.activity.SelfProfessionInfoAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Set;

/** Personal info: basic and contact parts, the profession page, submit. */
public class SelfInfoAuthTest extends AppTestBase {

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * Sets each listed spinner to position 1; the reload check later expects that same position
     * back.
     */
    private static void pick(Activity act, int... spinners) {
        for (int id : spinners) ((Spinner) act.findViewById(id)).setSelection(1);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * The caller's mobile must have no profession part saved yet, or the awaited unfilled label
     * never appears and the wait does not end.
     */
    private static SelfInfoAuthActivity openLoaded(String mobile) throws Exception {
        login(mobile);
        SelfInfoAuthActivity act = Robolectric.buildActivity(SelfInfoAuthActivity.class).setup().get();
        waitUntil(() -> "未完善".equals(text(act, R.id.txt_profession_state)));
        return act;
    }

    /**
     * Fills every field and spinner of the basic and contact parts; commitChecksEachPartInTurn
     * then blanks one phone to make the contact part incomplete.
     */
    private static void fillBasicAndContacts(SelfInfoAuthActivity act) {
        type(act, R.id.edit_qq, "123456");
        type(act, R.id.edit_email, "a@b.cn");
        type(act, R.id.edit_address, "北京市东城区一号");
        pick(act, R.id.spinner_education, R.id.spinner_marriage, R.id.spinner_children, R.id.spinner_address_time);
        type(act, R.id.edit_contact_one_name, "张三");
        type(act, R.id.edit_contact_one_tel, "13911112222");
        type(act, R.id.edit_contact_two_name, "李四");
        type(act, R.id.edit_contact_two_tel, "13911113333");
        pick(act, R.id.spinner_contact_one, R.id.spinner_contact_two);
    }

    /** opens the profession page from the personal info page, as its row does, once the job list is in */
    private static SelfProfessionInfoAuthActivity openProfession(SelfInfoAuthActivity act) throws Exception {
        act.findViewById(R.id.ly_profession).performClick();
        // The sub-screen is built from the Intent the row actually started, so it gets the same
        // extras the app passes.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(SelfProfessionInfoAuthActivity.class.getName(), intent.getComponent().getClassName());
        SelfProfessionInfoAuthActivity prof = Robolectric.buildActivity(SelfProfessionInfoAuthActivity.class, intent)
                .setup().get();
        // A dash in the province text shows that the province-city pair has been filled in, which
        // marks the page as loaded.
        waitUntil(() -> text(prof, R.id.tv_province).contains("-"));
        return prof;
    }

    private static void choose(Activity act, int parentId, int position) {
        // Clicking the parent view opens the list dialog; the latest shown dialog is taken to be
        // that one, and the row at the given position is clicked.
        act.findViewById(parentId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        list.performItemClick(null, position, 0);
    }

    /** lets the worker threads of the address wheels finish */
    static void settle() throws Exception {
        // Twenty rounds of idling the main looper and sleeping 25 ms give worker threads about
        // half a second to post their results back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** address wheel: another province brings its cities; OK writes "省-市" */
    static void pickAddress(Activity act, boolean change) throws Exception {
        act.findViewById(R.id.tv_province).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        if (change) {
            // The set returned for the cityNames list is checked below, after the province change,
            // to hold only the main thread.
            Set<Thread> writers = listWriters(act, "cityNames");
            ((WheelView) picker.findViewById(R.id.wheel1)).setDefault(2);
            WheelView cities = (WheelView) picker.findViewById(R.id.wheel2);
            waitUntil(() -> "石家庄市".equals(cities.getSelectedText()));
            assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), writers); // the dialog reads the list
            // City index 1 under province index 2 gives the expected text asserted after OK.
            cities.setDefault(1);
        }
        // The worker threads finish before OK is pressed, so the dialog reads the final
        // selections.
        settle();
        picker.findViewById(R.id.dialog_btn_ok).performClick();
        // With change false the picker must open on the already saved address, so the same
        // expected text holds in both modes.
        assertEquals("河北省-唐山市", text(act, R.id.tv_province));
    }

    @Test
    public void fillsAllThreePartsAndSubmits() throws Exception {
        SelfInfoAuthActivity act = openLoaded("13900000621");
        fillBasicAndContacts(act);

        SelfProfessionInfoAuthActivity prof = openProfession(act);
        assertEquals("北京市-北京市", text(prof, R.id.tv_province)); // first province and city from the local DB
        // Profession row 1 and income row 2 give the texts asserted next.
        choose(prof, R.id.tv_profession_parent, 1);
        assertEquals("公务员/事业单位", text(prof, R.id.tv_profession));
        choose(prof, R.id.tv_income_parent, 2);
        assertEquals("2000-4000元", text(prof, R.id.tv_income));
        type(prof, R.id.tv_unit, "某某公司");
        type(prof, R.id.tv_unit_address, "北京市某路1号");
        type(prof, R.id.tv_unit_tel, "010-12345678");
        // Changing the address through the wheels makes the saved copy differ from the address
        // loaded from the local DB.
        pickAddress(prof, true);
        prof.findViewById(R.id.btn_commit).performClick();
        assertEquals("数据保存完成", ShadowToast.getTextOfLatestToast());
        assertTrue(prof.isFinishing());
        // Back on the info screen, the profession row changes to the filled label once the save is
        // seen.
        waitUntil(() -> "已填写".equals(text(act, R.id.txt_profession_state)));
        // Reopening and committing with nothing edited shows the no-change toast; this relies on
        // the picker keeping the saved address.
        SelfProfessionInfoAuthActivity unchanged = openProfession(act);
        assertEquals("某某公司", text(unchanged, R.id.tv_unit));
        pickAddress(unchanged, false); // the picker opens on the saved address and keeps it
        unchanged.findViewById(R.id.btn_commit).performClick();
        assertEquals("未做任何修改无需保存", ShadowToast.getTextOfLatestToast());

        // All three parts are filled now, so commit reaches the server and the screen finishes.
        act.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> "个人信息提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(act.isFinishing());
        // the server found all three parts filled: personal info state 2 reaches the cache
        waitUntil(() -> {
            AuthStateResp state = AuthStateStore.getInstance(ctx()).get(AuthStateResp.class);
            return state != null && state.getAuth_basci_state() == 2;
        });
        // the saved answers come back on the next visit
        SelfInfoAuthActivity again = Robolectric.buildActivity(SelfInfoAuthActivity.class).setup().get();
        // A new screen reloads the stored answers, including the second contact's name and the
        // spinner position 1 set by fillBasicAndContacts.
        waitUntil(() -> "已填写".equals(text(again, R.id.txt_profession_state)));
        assertEquals("李四", text(again, R.id.edit_contact_two_name));
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner_contact_two)).getSelectedItemPosition());
    }

    @Test
    public void savesProfessionWhenNoSelfInfoIsStored() throws Exception {
        login("13900000623");
        // The profession page is opened directly after login, without the info screen and with no
        // self info stored.
        SelfProfessionInfoAuthActivity prof = Robolectric.buildActivity(SelfProfessionInfoAuthActivity.class).setup().get();
        waitUntil(() -> text(prof, R.id.tv_province).contains("-"));
        choose(prof, R.id.tv_profession_parent, 1);
        choose(prof, R.id.tv_income_parent, 2);
        type(prof, R.id.tv_unit, "某某公司");
        type(prof, R.id.tv_unit_address, "北京市某路1号");
        // The unit phone is left empty here, yet the save must still succeed.
        prof.findViewById(R.id.btn_commit).performClick();
        assertEquals("数据保存完成", ShadowToast.getTextOfLatestToast());
        // The save creates a SelfInfoResp in AuthStateStore whose profession part counts as
        // complete.
        assertTrue(AuthStateStore.getInstance(ctx()).get(SelfInfoResp.class).isProfessionOk());
    }

    @Test
    public void commitChecksEachPartInTurn() throws Exception {
        SelfInfoAuthActivity act = openLoaded("13900000622");
        // With nothing filled, commit stops at the basic part first.
        act.findViewById(R.id.btn_commit).performClick();
        assertEquals("请完善基本信息", ShadowToast.getTextOfLatestToast());
        fillBasicAndContacts(act);
        // Blanking only the second contact's phone keeps the basic part complete, so the contact
        // part fails next.
        type(act, R.id.edit_contact_two_tel, "");
        act.findViewById(R.id.btn_commit).performClick();
        assertEquals("请完善联系人信息", ShadowToast.getTextOfLatestToast());
        type(act, R.id.edit_contact_two_tel, "13911113333");
        act.findViewById(R.id.btn_commit).performClick();
        // Basic and contact parts now pass, so the still unsaved profession part is reported.
        assertEquals("请完善职业信息", ShadowToast.getTextOfLatestToast());

        // profession page: unit name alone is not enough
        SelfProfessionInfoAuthActivity prof = openProfession(act);
        // Only the unit name is set, with no profession, income or unit address chosen, so the
        // sub-screen refuses to save.
        type(prof, R.id.tv_unit, "某某公司");
        prof.findViewById(R.id.btn_commit).performClick();
        assertEquals("请完善认证信息填写", ShadowToast.getTextOfLatestToast());
    }

    /** A basic part that differs from the saved copy only in the residence duration counts as changed. */
    @Test
    public void basicPartSeesResidenceChange() {
        SelfInfoResp saved = new SelfInfoResp();
        SelfInfoResp edited = new SelfInfoResp();
        // Both copies get identical basic fields, so isBasicModify stays false until one residence
        // duration differs.
        for (SelfInfoResp info : new SelfInfoResp[]{saved, edited}) {
            info.setUser_qq("123456");
            info.setUser_email("a@b.cn");
            info.setUser_address("北京市东城区一号");
            info.setUser_address_time(1);
        }
        assertFalse(saved.isBasicModify(edited));
        edited.setUser_address_time(2);
        assertTrue(saved.isBasicModify(edited));
    }
}
