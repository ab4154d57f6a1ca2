/*
 * Robolectric tests that open each help-centre screen and check what it shows and which screen,
 * dialler or page it leads to. The screens covered are the help-centre rows, the FAQ list and its
 * guide buttons, the guide pages picked by KEY_RAIDER_TYPE, the customer-service screen, the
 * feedback form and the web auth page. Tests whose screens fill in later call login with their own
 * mobile number first and then poll with waitUntil. Clicks are checked by reading the intent the
 * activity's shadow recorded, and the clickFor and text helpers keep those reads short.
 */
package com.daldafen.sudai.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.js.WebViewJavascriptBridge;
import com.daldafen.sudai.ui.activity.CallServiceActivity;
import com.daldafen.sudai.ui.activity.HelpCenterActivity;
import com.daldafen.sudai.ui.activity.HelperWebActivity;
import com.daldafen.sudai.ui.activity.LeaveMsgActivity;
import com.daldafen.sudai.ui.activity.QuestionActivity;
import com.daldafen.sudai.ui.activity.WebAuthActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

/** Help centre, FAQ and guides, customer service, feedback and the web auth page. */
public class HelpCenterTest extends AppTestBase {

    /**
     * Performs the click and returns the class name of the started activity.
     * getNextStartedActivity takes the oldest unread intent off the shadow's queue, so each call
     * reads only what this click started. If the click starts nothing, or starts an intent with no
     * component (such as a dial), this throws NullPointerException, so use it only where an
     * explicit screen is expected.
     */
    private static String clickFor(Activity a, View v) {
        v.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /**
     * Looks up a TextView by id under the given view and returns its text as a String. Passing a
     * window's decor view lets it reach title-bar ids from AppResources as well as the screen's
     * own layout ids.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void helpCenterRowsOpenTheirScreens() {
        // setup() takes the activity through create, start and resume, so the title and click
        // listeners are in place before the checks.
        HelpCenterActivity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        assertEquals("帮助中心", text(a.getWindow().getDecorView(), AppResources.Id.title_middle));
        assertEquals(QuestionActivity.class.getName(), clickFor(a, a.findViewById(R.id.help_center_question)));
        assertEquals(LeaveMsgActivity.class.getName(), clickFor(a, a.findViewById(R.id.help_center_leave_msg)));
        assertEquals(CallServiceActivity.class.getName(), clickFor(a, a.findViewById(R.id.help_center_call_service)));
    }

    @Test
    public void faqLoadsQuestionsKeepsOneOpenAndOpensGuidesAndService() throws Exception {
        login("13700000811");
        QuestionActivity a = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elv);
        // Polls until the adapter holds four groups; the checks below use group indexes up to 3,
        // so they must not run before the list has loaded.
        waitUntil(() -> elv.getExpandableListAdapter().getGroupCount() == 4);
        // The loading message must be hidden once the groups are in, or the load never completed
        // on screen.
        assertFalse(a.findViewById(AppResources.Id.loading_msg).isShown());

        // Opening group 3 while group 0 is open closes group 0: the list keeps at most one group
        // expanded.
        elv.expandGroup(0);
        elv.expandGroup(3);
        assertFalse(elv.isGroupExpanded(0));
        assertTrue(elv.isGroupExpanded(3));
        // The indicator follows the isExpanded argument passed to getGroupView: collapsed rows
        // show "＋" and the open row shows "－".
        assertEquals("＋", text(elv.getExpandableListAdapter().getGroupView(0, false, null, elv), R.id.question_indicator));
        View open = elv.getExpandableListAdapter().getGroupView(3, true, null, elv);
        assertEquals("逾期会怎样？", text(open, R.id.question_title));
        assertEquals("－", text(open, R.id.question_indicator));
        assertTrue(text(elv.getExpandableListAdapter().getChildView(3, 0, true, null, elv), R.id.question_answer)
                .startsWith("到期后3天内收取滞纳金"));
        // Collapsing the open group turns its indicator back to "＋", so the state is not stuck
        // after the first expand.
        elv.collapseGroup(3);
        assertEquals("＋", text(elv.getExpandableListAdapter().getGroupView(3, false, null, elv), R.id.question_indicator));

        // The three guide buttons map in order to raider types 100, 101 and 102. getIntExtra's
        // default of 0 means a missing extra fails the check instead of passing silently.
        int[] buttons = {R.id.btnQ1, R.id.btnQ2, R.id.btnQ3};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent guide = shadowOf(a).getNextStartedActivity();
            assertEquals(HelperWebActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals(100 + i, guide.getIntExtra("KEY_RAIDER_TYPE", 0));
        }
        // The title bar's right button carries the service label and leads to the same
        // CallServiceActivity as the help-centre row.
        assertEquals("联系客服", text(a.getWindow().getDecorView(), AppResources.Id.title_right_btn));
        assertEquals(CallServiceActivity.class.getName(), clickFor(a, a.findViewById(AppResources.Id.title_right_btn)));
    }

    /** Each KEY_RAIDER_TYPE shows its shipped page; an unknown one falls back to the loan guide. */
    @Test
    public void guidePagesFollowRaiderType() throws Exception {
        // The four arrays are read in parallel by index. Type 7 is none of 100 to 102, so at i = 3
        // the test expects the fallback: raider_loan.html with the title 借款攻略.
        int[] types = {100, 101, 102, 7};
        String[] pages = {"raider_loan.html", "raider_auth.html", "raider_repay.html", "raider_loan.html"};
        String[] titles = {"借款攻略", "认证攻略", "还款攻略", "借款攻略"};
        for (int i = 0; i < types.length; i++) {
            // Each pass builds a new activity from its own intent, so every type is read fresh in
            // onCreate.
            HelperWebActivity a = Robolectric.buildActivity(HelperWebActivity.class,
                    new Intent(ctx(), HelperWebActivity.class).putExtra("KEY_RAIDER_TYPE", types[i])).setup().get();
            WebView web = (WebView) a.findViewById(R.id.helper_web_view);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            assertEquals(titles[i], text(a.getWindow().getDecorView(), AppResources.Id.title_middle));
            // AssetManager.open throws IOException when the asset is missing, so this fails the
            // test unless the page is really shipped.
            ctx().getAssets().open(pages[i]).close();
        }
    }

    @Test
    public void callServiceShowsContactAndDials() throws Exception {
        login("13700000812");
        CallServiceActivity a = Robolectric.buildActivity(CallServiceActivity.class).setup().get();
        View dial = a.findViewById(R.id.call_service_dial);
        // The dial view turns enabled only after the contact data has arrived, so the contact
        // texts are read only after this wait.
        waitUntil(dial::isEnabled);
        assertEquals("客服电话：400-000-0000", text(a.getWindow().getDecorView(), R.id.call_service_mobile));
        assertEquals("客服微信：sudai_kefu", text(a.getWindow().getDecorView(), R.id.call_service_weixin));
        dial.performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in and places no call. Here the
        // number keeps the dashes shown on screen.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void feedbackPicksTypeChecksTextAndReachesServer() throws Exception {
        login("13700000813");
        LeaveMsgActivity a = Robolectric.buildActivity(LeaveMsgActivity.class).setup().get();

        // the hint's two links sit on the words they open
        Spanned hint = (Spanned) ((TextView) a.findViewById(R.id.txtHint)).getText();
        // The hint must carry exactly two ClickableSpans; each is checked against the exact words
        // it covers.
        ClickableSpan[] links = hint.getSpans(0, hint.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        View hintView = a.findViewById(R.id.txtHint);
        for (ClickableSpan link : links) {
            String words = hint.subSequence(hint.getSpanStart(link), hint.getSpanEnd(link)).toString();
            link.onClick(hintView);
            Intent next = shadowOf(a).getNextStartedActivity();
            // A span that opens a screen yields an explicit component, while the dial intent has
            // only an action and data. This branch tells the two apart without depending on the
            // order the spans come back in.
            if (next.getComponent() != null) {
                assertEquals("在线客服", words);
                assertEquals(CallServiceActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals("客服热线：400-000-0000", words);
                assertEquals(Intent.ACTION_DIAL, next.getAction());
                // The hotline span dials the number without dashes, unlike the dial button on the
                // call-service screen.
                assertEquals("tel:4000000000", next.getDataString());
            }
        }

        View submit = a.findViewById(R.id.btnLeave);
        // With no type chosen and no text, the form shows a toast and stays open.
        submit.performClick();
        assertEquals("不能提交空的信息", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Tapping the type field opens a list dialog of feedback types.
        a.findViewById(R.id.txtSuggest).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView list = (ListView) choose.findViewById(AppResources.Id.dialog_list);
        // populateItems makes the ListView build its child views, so performItemClick below has a
        // row to click.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("建议", list.getAdapter().getItem(0));
        // Picking position 1 (投诉) closes the dialog and puts the type on both the field's hint and
        // the submit button's label.
        shadowOf(list).performItemClick(1);
        assertFalse(choose.isShowing());
        assertEquals("投诉", ((TextView) a.findViewById(R.id.txtSuggest)).getHint().toString());
        assertEquals("提交投诉", ((TextView) submit).getText().toString());

        // blank text passes the app's check; the server refuses it and the screen stays
        EditText input = (EditText) a.findViewById(R.id.et_Msg);
        // Whitespace-only text gets past the empty check that fired above, so the request is sent.
        input.setText("   ");
        submit.performClick();
        // The refusal toast is the server's message; the test waits for it because the reply
        // arrives off the click.
        waitUntil(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        input.setText("希望增加还款提醒");
        submit.performClick();
        waitUntil(a::isFinishing);
        assertEquals("信息提交成功，谢谢你的反馈！", ShadowToast.getTextOfLatestToast());
        // Reads the test server's private feedback list by reflection to check the stored request;
        // the last element is the one just sent.
        Field f = server.getClass().getDeclaredField("feedback");
        f.setAccessible(true);
        List<?> stored = (List<?>) f.get(server);
        JsonObject last = (JsonObject) stored.get(stored.size() - 1);
        assertEquals("希望增加还款提醒", last.get("feedback_content").getAsString());
        // feedback_type 1 matches the dialog position picked above; user_mobile is the number
        // passed to login.
        assertEquals(1, last.get("feedback_type").getAsInt());
        assertEquals("13700000813", last.get("user_mobile").getAsString());
    }

    /** The page reports through the bridge named by AppSettings; back walks the page history before leaving. */
    @Test
    public void webAuthBridgeLoadsNextPageAndBackGoesBackInHistory() {
        // The bridge name is written to the app_settings preferences before the activity is built,
        // because the activity reads it during setup when it registers the JavaScript interface.
        ctx().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("", "sudaiAuth").commit();
        String start = "http://127.0.0.1/auth/start";
        WebAuthActivity a = Robolectric.buildActivity(WebAuthActivity.class,
                new Intent(ctx(), WebAuthActivity.class).putExtra("url", start)).setup().get();
        // ShadowWebView records loaded URLs, added JavaScript interfaces, history entries and
        // goBack calls, which the checks below read.
        ShadowWebView web = shadowOf(a.getWebView());
        assertEquals(start, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("sudaiAuth") instanceof WebViewJavascriptBridge);
        assertNull(web.getJavascriptInterface(""));
        // The shadow keeps no history of its own, so the test pushes each loaded URL itself to
        // match what a real page load would add.
        web.pushEntryToHistory(start);

        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) web.getJavascriptInterface("sudaiAuth");
        String next = "http://127.0.0.1/auth/step2";
        // The bridge is called directly, as a page's script would call it. The checks come after
        // idling the main looper, so any work the bridge queued there has run.
        bridge.onProgress(40, next);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", text(a.getWindow().getDecorView(), AppResources.Id.loading_msg));
        assertEquals(next, web.getLastLoadedUrl());
        web.pushEntryToHistory(next);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true when it handles back. With two history entries it calls goBack
        // once, returns to the start URL and keeps the activity open.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(start, a.getWebView().getUrl());
        assertFalse(a.isFinishing());

        // onProgress with 100 alone makes the activity finish once the queued work runs.
        bridge.onProgress(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
