/*
 * Drives the mobile auth screen under Robolectric through its radio-button steps. startTask logs
 * in, opens the screen, checks the shown number, enters the service password and waits for the
 * tasking step plus a toast. submitCode then fills the SMS code and taps the tasking action. The
 * success test polls for the result by advancing the main looper one second at a time, waits for
 * the cached auth state, and reopens the screen to find it already on the result step. The failure
 * test checks the toasts for a wrong password, an empty code and a wrong code.
 */
package com.daldafen.sudai.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.ui.activity.MobileAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Mobile operator auth: init (service password) → tasking (SMS code, polling) → result. */
public class MobileAuthTest extends AppTestBase {

    /**
     * The mobile passed in must be the one logged in, because the screen shows the session's
     * number and the assert compares it with this argument.
     */
    private MobileAuthActivity startTask(String mobile, String password) throws Exception {
        login(mobile);
        MobileAuthActivity act = Robolectric.buildActivity(MobileAuthActivity.class).setup().get();
        assertEquals(mobile, ((TextView) act.findViewById(R.id.txt_auth_mobile)).getText().toString());
        ((EditText) act.findViewById(R.id.edit_service_pwd)).setText(password);
        act.findViewById(R.id.do_action_init).performClick();
        // The wait ends only when the tasking step is checked and some toast exists, so callers
        // can go on to wait for the exact toast text.
        waitUntil(() -> ((RadioButton) act.findViewById(R.id.auth_tasking)).isChecked()
                && ShadowToast.getTextOfLatestToast() != null);
        return act;
    }

    private static void submitCode(MobileAuthActivity act, String code) {
        ((EditText) act.findViewById(R.id.edit_sms_code)).setText(code);
        act.findViewById(R.id.do_action_tasking).performClick();
    }

    @Test
    public void passwordThenSmsCodeAuthsTheMobile() throws Exception {
        String mobile = "13900000611";
        MobileAuthActivity act = startTask(mobile, "123456");
        // With the right password the server asks for an SMS code, and the SMS input row must then
        // be visible.
        waitUntil(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ly_sms_code).getVisibility());

        // The code is read back from the server's record of the last SMS sent to this number, so
        // no code is hard-coded.
        submitCode(act, server.lastSms(mobile));
        // accepted (100): the result is polled 5 s later
        waitUntil(() -> {
            // Each poll moves the main looper clock on by one second, so the poll scheduled 5 s
            // later fires after about five rounds with no real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ((RadioButton) act.findViewById(R.id.auth_result)).isChecked();
        });
        assertEquals("手机认证成功", ((TextView) act.findViewById(R.id.txt_auth_result)).getText().toString());
        // the result step asks for fresh auth states: the server's mobile state 2 reaches the cache
        waitUntil(() -> {
            // A null state means the refreshed states have not arrived yet, so the wait keeps
            // polling.
            AuthStateResp state = AuthStateStore.getInstance(ctx()).get(AuthStateResp.class);
            return state != null && state.getAuth_mobile_state() == 2;
        });
        // The result action closes the screen.
        act.findViewById(R.id.do_action_result).performClick();
        assertTrue(act.isFinishing());

        // opened again once authed: straight to the result
        MobileAuthActivity again = Robolectric.buildActivity(MobileAuthActivity.class).setup().get();
        // A new screen reads the cached state 2 and checks the result step at once.
        assertTrue(((RadioButton) again.findViewById(R.id.auth_result)).isChecked());
    }

    @Test
    public void wrongPasswordOrCodeStaysOnTheStep() throws Exception {
        String mobile = "13900000612";
        MobileAuthActivity act = startTask(mobile, "12345");
        // The server answers this password with the wrong-password toast, and the screen still
        // offers the resend button used next.
        waitUntil(() -> "服务密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // resend asks the server again (type 6) and shows the SMS input
        act.findViewById(R.id.btn_get_sms_code).performClick();
        waitUntil(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ly_sms_code).getVisibility());

        submitCode(act, "");
        // The empty code is refused by the screen itself: the toast is asserted at once, with no
        // wait for a server reply.
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        // Picks a code sure to differ from the one sent: if the last SMS is 000000 it submits
        // 000001, otherwise 000000.
        submitCode(act, "000000".equals(server.lastSms(mobile)) ? "000001" : "000000");
        waitUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the screen stays on the tasking step instead of moving on to the
        // result.
        assertTrue(((RadioButton) act.findViewById(R.id.auth_tasking)).isChecked());
    }
}
