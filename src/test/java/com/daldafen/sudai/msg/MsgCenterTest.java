/*
 * Robolectric tests for the message centre. One test covers MsgCenterActivity's customer-service
 * panel: the phone and WeChat text, copying the WeChat id, saving the QR image, and the back key
 * closing the panel before the screen. The other covers MsgCenterFragment's push list: messages
 * are synced from the server into the local MessageTable, paged, refreshed and deleted. Messages
 * are created on the server by makePushes, which sends real-name submissions that the server
 * refuses. The helpers read the fragment, the stored rows and the shown push ids, and settle waits
 * out the list's delayed loads.
 */
package com.daldafen.sudai.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.db.DatabaseHelper;
import com.daldafen.sudai.common.db.model.MessageTable;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.ui.activity.MsgCenterActivity;
import com.daldafen.sudai.ui.fragment.MsgCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Message centre: the contact panel of MsgCenterActivity and MsgCenterFragment's push list. */
public class MsgCenterTest extends AppTestBase {

    /** The server pushes one message per change of the user's auth states: each refused real-name try is one. */
    private static void makePushes(int count) throws Exception {
        // Each pass builds one signed request: both fields go in through addSortSign before
        // setSignature, and the token comes from the logged-in session, so login must run first.
        // execute() sends the call synchronously on the test thread.
        for (int i = 0; i < count; i++) {
            HeaderReq req = new HeaderReq();
            req.addSortSign("user_name", "张三");
            req.addSortSign("user_identity_card", "123");
            req.setSignature();
            req.setToken(UserSession.getToken(ctx()));
            BaseResp<?> resp = ApiServiceFactory.getInstance().createService(ctx(), req.getHeaders(), "basci")
                    .submitRealName(req.encryptConent(req)).execute().body();
            // Code 1 means the server accepted the request; a null body would throw here and fail
            // the test at once.
            assertEquals(1, resp.getCode());
        }
    }

    private static MsgCenterFragment fragment(MsgCenterActivity activity) {
        // The list fragment is the one attached to the activity's container view.
        return (MsgCenterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<MessageTable> stored() {
        // Reads every MessageTable row in the local database, with no filter, so the counts below
        // include all synced messages.
        return DatabaseHelper.getInstance(ctx()).queryAll(MessageTable.class);
    }

    private static List<String> shownIds(MsgCenterFragment f) {
        List<String> ids = new ArrayList<>();
        // Keeps the adapter's order, so index 0 is the top row of the list.
        for (MessageTable m : f.getAdapter().getItems()) ids.add(m.getPushid());
        return ids;
    }

    /** Waits the base list's 2 s pull delay, then until the list holds the count and has finished loading. */
    private static void settle(MsgCenterFragment f, int count) throws Exception {
        // idleFor moves the main looper's clock 2100 ms ahead, past the list's 2000 ms delay, so
        // the delayed load runs. The test then polls until loading is done and the count matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitUntil(() -> !f.isLoading() && f.getAdapter().getCount() == count);
    }

    @Test
    public void contactPanelCopiesWeixinSavesQrAndBackClosesItFirst() throws Exception {
        login("13700000801");
        MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        assertEquals("消息中心", ((TextView) a.findViewById(R.id.msg_center_title)).getText().toString());
        TextView mobile = (TextView) a.findViewById(R.id.msg_center_kefu_mobile);
        ImageView qr = (ImageView) a.findViewById(R.id.msg_center_save_weixin_code);
        // Waits for both the phone text and the QR drawable, which fill in after the contact data
        // loads.
        waitUntil(() -> "400-000-0000".equals(mobile.getText().toString()) && qr.getDrawable() != null);
        Spanned weixin = (Spanned) ((TextView) a.findViewById(R.id.msg_center_kefu_weixin)).getText();
        assertTrue(weixin.toString(), weixin.toString().contains("sudai_kefu"));
        // The WeChat line carries exactly one ImageSpan next to the id.
        assertEquals(1, weixin.getSpans(0, weixin.length(), ImageSpan.class).length);
        // No "<" in the scan caption means markup in the source string was rendered, not shown as
        // raw text.
        assertFalse(((TextView) a.findViewById(R.id.msg_center_scan_weixin_code)).getText().toString().contains("<"));

        View panel = a.findViewById(R.id.msg_center_kefu_view);
        ImageView toggle = (ImageView) a.findViewById(R.id.msg_center_show_kefu);
        // The panel starts hidden. The toggle shows it, starts an animation and switches the icon,
        // which is identified through the drawable's source resource id.
        assertEquals(View.GONE, panel.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(panel.getAnimation());
        assertEquals(R.drawable.ic_kefumeimei_opened, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // Tapping the WeChat line copies the bare id to the clipboard and shows a toast confirming
        // the copy.
        a.findViewById(R.id.msg_center_kefu_weixin).performClick();
        ClipboardManager clip = (ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sudai_kefu", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.msg_center_save_weixin_code_view).performClick();
        // The save finishes after the click, so the test polls for the saved toast. A dialog is
        // showing at that point.
        waitUntil(() -> a.getString(R.string.qrcode_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one non-empty file must be in the public Pictures folder; the test starts from
        // an empty sandbox, so it is the saved QR image.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed to close the panel and restore the icon; only the
        // second one finishes the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(R.drawable.ic_kefumeimei, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    /**
     * getPushList() is synced into the DB (a later sync adds only the new message), shown 10 a page
     * (load more adds the rest once), pull to refresh reloads from the DB, long press deletes after asking
 * and the deleted message does not come back on the next visit.
     */
    @Test
    public void pushListSyncsPagesRefreshesAndDeletes() throws Exception {
        login("13700000802");
        // Twelve messages exceed the page size of 10, so the list has a second page.
        makePushes(12);
        MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        MsgCenterFragment f = fragment(a);
        // Waits until all 12 are stored, the first page shows 10 and loading has ended.
        waitUntil(() -> stored().size() == 12 && f.getAdapter().getCount() == 10 && !f.isLoading());

        // Building row 0 with a null convertView shows how the adapter renders a real-name push.
        View row = f.getAdapter().getView(0, null, f.getListView());
        assertEquals("实名认证", ((TextView) row.findViewById(R.id.msg_center_msg_title)).getText().toString());
        assertEquals("实名认证失败：身份证号码不正确",
                ((TextView) row.findViewById(R.id.msg_center_msg_content)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.msg_center_msg_time)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(a.getColor(R.color.auth_title_option),
                ((ColorDrawable) row.findViewById(R.id.msg_center_msg_title).getBackground()).getColor());
        assertEquals(View.GONE, row.findViewById(R.id.msg_center_see_detail).getVisibility());

        // One load more adds the remaining two. The check on distinct ids shows that no row was
        // shown twice across the pages.
        f.onLoadMore();
        settle(f, 12);
        assertEquals(12, new HashSet<>(shownIds(f)).size());

        // a new message after the DB holds some: the next sync adds just that one
        makePushes(1);
        // A new activity triggers a sync. Checking both the distinct count and the total of 13
        // shows that the 12 already stored were not inserted again.
        Robolectric.buildActivity(MsgCenterActivity.class).setup();
        waitUntil(() -> stored().size() >= 13);
        List<String> ids = new ArrayList<>();
        for (MessageTable m : stored()) ids.add(m.getPushid());
        assertEquals(13, new HashSet<>(ids).size());
        assertEquals(13, ids.size());

        // Refresh reloads the first 10 rows from the database.
        f.onRefresh();
        settle(f, 10);
        String newest = shownIds(f).get(0); // newest first, the later sync included
        // Push ids are parsed as numbers; the top row having the largest one shows the list is
        // ordered newest first.
        for (String id : ids) assertTrue(Long.parseLong(id) <= Long.parseLong(newest));
        f.onLoadMore();
        settle(f, 13);
        assertEquals(new HashSet<>(ids), new HashSet<>(shownIds(f)));

        // long press: cancel keeps the message, OK deletes it from the list and the DB
        f.onItemLongClick(f.getListView(), null, 1, 0); // position 0 is the pull header
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.delete_this_msg_str),
                ((TextView) ask.findViewById(AppResources.Id.dialog_txt_desc)).getText().toString());
        // Cancel closes the dialog and leaves all 13 rows in the database.
        ask.findViewById(AppResources.Id.dialog_btn_cancel).performClick();
        assertEquals(13, stored().size());
        f.onItemLongClick(f.getListView(), null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(AppResources.Id.dialog_btn_ok).performClick();
        // Idles the main looper so the deletion's queued work runs before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, stored().size());
        assertEquals(12, f.getAdapter().getCount());
        // The deleted message is gone from both the adapter and the database.
        assertFalse(shownIds(f).contains(newest));
        for (MessageTable m : stored()) assertFalse(newest.equals(m.getPushid()));

        // the next visit syncs only what is new: the deleted message stays deleted
        makePushes(1);
        // After one more push the total is 13, not 14: the sync adds only the new message and does
        // not bring back the deleted one.
        Robolectric.buildActivity(MsgCenterActivity.class).setup();
        waitUntil(() -> stored().size() >= 13);
        assertEquals(13, stored().size());
        for (MessageTable m : stored()) assertFalse(newest.equals(m.getPushid()));
    }
}
