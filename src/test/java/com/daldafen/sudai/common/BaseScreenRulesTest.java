/*
 * Checks rules of the shared screen layer by driving real screens. The login screen's saved phone
 * must enable the send-code button. A loan history list must reload on a local broadcast while
 * stopped, and on pull to refresh. A stopped tab must update on a login broadcast. A state pager
 * adapter must attach with no pages, and a wheel whose selection is set off the main thread must
 * report what it shows. Helpers draw frames so scroll animations advance, count list rows through
 * the header wrapper, and cancel a loan straight through the API between applies.
 */
package com.daldafen.sudai.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.adapter.BaseFragmentStatePagerAdapter;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.model.LoanApplyContinueReq;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.widget.WheelView;
import com.daldafen.sudai.common.widget.XListView;
import com.daldafen.sudai.ui.activity.LoanHistoryActivity;
import com.daldafen.sudai.ui.activity.LoginActivity;
import com.daldafen.sudai.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the common layer that the screens' jobs rest on: hook order, receivers, pull to refresh, wheel reports. */
public class BaseScreenRulesTest extends AppTestBase {

    /** LoginActivity fills the saved phone in initData: its watcher (initListeners) must already listen. */
    @Test
    public void loginScreenChecksTheSavedPhone() throws Exception {
        // The phone saved here is what the screen fills in during initData.
        UserSession.savePhone(ctx(), "13800138000");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View sendCode = a.findViewById(R.id.login_get_code);
        // The enabled state shows the text watcher reacted to the prefilled number.
        assertTrue(sendCode.isEnabled());
        sendCode.performClick();
        // The server records an SMS for the number only after the click has sent the request.
        waitUntil(() -> server.lastSms("13800138000") != null);
    }

    /** History screen: hears LIST_DATA_CHANGED while covered, pull down reloads page 1, title back finishes. */
    @Test
    public void listScreenReloadsOnBroadcastAndPull() throws Exception {
        login("13900000001");
        // apply() files a loan and returns its number, which is used later to cancel it.
        String number = apply();
        ActivityController<LoanHistoryActivity> c = Robolectric.buildActivity(LoanHistoryActivity.class).setup();
        LoanHistoryActivity a = c.get();
        XListView list = a.getListView();
        // The single applied loan is the only row.
        waitUntil(() -> rows(list) == 1);
        TextView footer = (TextView) a.findViewById(AppResources.Id.xlistview_footer_hint_textview);
        // After the first page loads, the footer shows the all-loaded hint.
        assertEquals(a.getString(AppResources.Strings.xlistview_footer_hint_alldata), footer.getText().toString());

        // LoanDetailActivity on top cancels a loan and broadcasts: the paused list still reloads
        cancel(number);
        number = apply();
        // Pausing and stopping the screen puts it in the covered state before the broadcast is
        // sent.
        c.pause().stop();
        LocalBroadcaster.getInstance(ctx()).send(new Intent("LIST_DATA_CHANGED"));
        // Moving the clock on 2.1 s lets the delayed work after the broadcast run; the wait ends
        // when two rows are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitUntil(() -> rows(list) == 2);
        c.start().resume();

        // pull down past the header (a frame between moves): page 1 replaces the rows, then the header closes
        cancel(number);
        apply();
        // Child 0 of the list is the pull header, whose height is checked after the refresh.
        View header = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The down at y 50 and moves from 100 to 600 in 100 px steps drag 550 px; a frame after
        // each move lets the header resize as it is pulled.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 600; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            frames(a, 1);
        }
        // Releasing starts the reload of page 1, and the third applied loan makes three rows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitUntil(() -> rows(list) == 3);
        // Forty 16 ms frames, about 640 ms, give the header time to scroll back to zero height.
        frames(a, 40);
        assertEquals(0, header.getHeight());
        assertEquals(a.getString(AppResources.Strings.xlistview_footer_hint_alldata), footer.getText().toString());

        // The title's left image acts as back and finishes the screen.
        a.findViewById(AppResources.Id.title_left_img).performClick();
        assertTrue(a.isFinishing());
    }

    /** The "my" tab hears the login while LoginActivity covers MainActivity (isActive holds while stopped). */
    @Test
    public void coveredTabHearsTheLogin() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((LinearLayout) c.get().findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView info = (TextView) c.get().findViewById(R.id.my_login_info);
        // The screen is stopped before the login and the broadcast, so the text can change only if
        // the receiver still acts while stopped.
        c.pause().stop();
        login("13900000002");
        LocalBroadcaster.getInstance(ctx()).send(new Intent("USER_DATA_CHANGED"));
        waitUntil(() -> info.getText().toString().startsWith("13900000002"));
    }

    /** The state pager adapter can be attached to a pager before any page is added. */
    @Test
    public void statePagerAdapterAttaches() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = new ViewPager(a);
        // Setting an adapter that has no pages must not throw, and it reports a count of zero.
        pager.setAdapter(new BaseFragmentStatePagerAdapter(a.getSupportFragmentManager()));
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** Province/city pickers set the wheels from worker threads and match the reported (maybe cut) text by prefix. */
    @Test
    public void wheelReportsWorkerSelectionAsShown() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View v = View.inflate(a, R.layout.layout_common_list_dialog, null);
        v.findViewById(R.id.ly_wheel).setVisibility(View.VISIBLE);
        DialogBuilder.create(a).setView(v);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WheelView wheel = (WheelView) v.findViewById(R.id.wheel2);
        String longName = "克孜勒苏柯尔克孜自治州";
        TextPaint paint = new TextPaint();
        // The paint uses 16 sp, converted to pixels with the screen's metrics, to measure the long
        // name.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, a.getResources().getDisplayMetrics()));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wheel.getLayoutParams();
        // Weight 0 lets the fixed width apply; at 60% of the name's width the wheel can only show
        // cut text.
        lp.weight = 0;
        lp.width = (int) (paint.measureText(longName) * 0.6f); // the name doesn't fit
        wheel.setLayoutParams(lp);
        final List<String> reports = new ArrayList<>();
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelected(WheelView.SelectEvent e) {
                reports.add("onSelected " + e.index + " " + e.text);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> cities = new ArrayList<>(Arrays.asList("阿克苏地区", longName, "喀什地区"));
        // setData and setDefault run off the main thread, and the caller's list is cleared right
        // after, which must not change what the wheel shows.
        Thread worker = new Thread(() -> {
            wheel.setData(cities);
            wheel.setDefault(1);
            cities.clear();
        });
        worker.start();
        worker.join();
        // Nothing is reported while the worker runs; the listener is called only once the main
        // looper runs.
        assertTrue(reports.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        String shown = wheel.getSelectedText();
        // The shown text is shorter than the full name, and with its ellipsis removed it is a
        // prefix of it, so callers matching by prefix still find the city.
        assertTrue(shown, shown.length() < longName.length() && longName.startsWith(shown.replaceAll("…", "")));
        // Exactly one report arrives, carrying index 1 and the cut text as shown.
        assertEquals(Arrays.asList("onSelected 1 " + shown), reports);
        assertEquals(1, wheel.getSelected());
    }

    /** frames of the screen: layout and draw (the header and footer animate in computeScroll) */
    private static void frames(Activity a, int n) {
        // A 1×1 bitmap is enough because only the draw pass matters, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            // Each frame moves the clock on 16 ms before drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private static int rows(XListView list) {
        // Counts only the wrapped adapter's rows, leaving out the header and footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void cancel(String number) throws Exception {
        LoanApplyContinueReq req = new LoanApplyContinueReq();
        req.setLoan_number(number);
        req.setToken(UserSession.getToken(ctx()));
        // The signature is set after the number and token, and code 1 in the reply means the
        // server cancelled the loan.
        req.setSignature();
        assertEquals(1, ApiServiceFactory.getInstance().createService(ctx(), req.getHeaders(), "basci")
                .cancelLoan(req.encryptConent(req)).execute().body().getCode());
    }
}
