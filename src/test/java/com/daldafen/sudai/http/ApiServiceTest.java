/*
 * Sends requests through the app's service factory and HTTP client to the test server, and checks
 * what reaches the callbacks. Answer records the data, or the error code and message, from a
 * BaseRespCallback, using code 1 for success, and notes whether it ran on the main looper; send
 * enqueues a call and waits for it. The tests cover login, the signing rules, the expired-token
 * path with and without an Activity context, the update check, and how a client from createClient
 * sends bodies.
 */
package com.daldafen.sudai.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.HttpClientProvider;
import com.daldafen.sudai.common.http.api.ApiService;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.http.model.GetCodeReq;
import com.daldafen.sudai.common.http.model.GetCodeResp;
import com.daldafen.sudai.common.http.model.LoanItemResp;
import com.daldafen.sudai.common.http.model.LoanListReq;
import com.daldafen.sudai.common.http.model.LoanProjectResp;
import com.daldafen.sudai.common.http.model.LoginReq;
import com.daldafen.sudai.common.http.model.LoginResp;
import com.daldafen.sudai.common.http.model.Update;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.http.model.base.ListResp;
import com.daldafen.sudai.common.update.UpdateManager;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Call;

/** Calls through ApiServiceFactory → HttpClientProvider → the stand-in server. */
public class ApiServiceTest extends AppTestBase {

    /** What a BaseRespCallback reported, and whether it came on the main thread. */
    static class Answer<T> extends BaseRespCallback<T> {
        T data;
        int code;
        String msg;
        /**
         * done is set last in finish, so once send sees it the other fields are filled.
         */
        boolean done, onMain;

        Answer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
            // Success is stored as code 1, the same code the server returns for accepted calls in
            // these tests.
            finish(1, null);
        }

        @Override
        public void onError(int code, String msg) {
            finish(code, msg);
        }

        private void finish(int code, String msg) {
            this.code = code;
            this.msg = msg;
            // Recorded so tests can check that callbacks are delivered on the main thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    private static ApiService api(HeaderReq req, String module) {
        // The module string is passed as given: oauth for code and login, basci for the rest.
        return ApiServiceFactory.getInstance().createService(ctx(), req.getHeaders(), module);
    }

    private static <T> Answer<T> send(Call<BaseResp<T>> call, Context context) throws Exception {
        final Answer<T> answer = new Answer<>(context);
        call.enqueue(answer);
        // Polls until a callback sets done; a call that never answers keeps the test waiting.
        waitUntil(() -> answer.done);
        return answer;
    }

    /** The login screen's getCode, then LoginManager's login request, decoded on the main thread. */
    @Test
    public void getCodeThenLogin() throws Exception {
        String mobile = "13800000401";
        GetCodeReq req = new GetCodeReq();
        req.setUser_mobile(mobile);
        // The request is signed before the token is set, and the token is empty because no one is
        // logged in yet.
        req.setSignature();
        req.setToken("");
        Answer<GetCodeResp> code = send(api(req, "oauth").getCode(req.encryptConent(req)), ctx());
        assertEquals(1, code.code);
        assertTrue(code.onMain);
        // The code in the response equals the last SMS the server recorded for the number, and the
        // server sends back 60 as the interval.
        assertEquals(server.lastSms(mobile), code.data.getCode());
        assertEquals(60, code.data.getInterval());

        LoginReq login = new LoginReq();
        login.setUser_mobile(mobile);
        // The code received above is reused, so the login is checked against a real issued code.
        login.setUser_code(code.data.getCode());
        login.setUser_device_type(1);
        login.setUser_device_brand("robolectric");
        login.setSignature();
        login.setToken("");
        Answer<LoginResp> token = send(api(login, "oauth").login(login.encryptConent(login)), ctx());
        assertEquals(1, token.code);
        assertTrue(token.onMain);
        // A non-empty token marks a completed login.
        assertFalse(TextUtils.isEmpty(token.data.getToken()));
    }

    /** HeaderReq's sign and body rules as the server checks them; a pair changed after signing is refused. */
    @Test
    public void signatureRules() throws Exception {
        login("13800000402");
        String token = UserSession.getToken(ctx());

        // signed before the token is set; pairs added out of key order
        LoanListReq list = new LoanListReq();
        // Page size is set before page, out of key order, and signing comes before the token; the
        // server still accepts it.
        list.setPagesize(10);
        list.setPage(1);
        list.setSignature();
        list.setToken(token);
        Answer<ListResp<LoanItemResp>> loans = send(api(list, "basci").getLoanList(list.encryptConent(list)), ctx());
        assertEquals(1, loans.code);
        // A freshly logged-in user has no loans, so the page comes back empty.
        assertTrue(loans.data.getItem().isEmpty());

        // token set first; a bare request without pairs
        HeaderReq bare = new HeaderReq();
        bare.setToken(token);
        // With no pairs at all the request still signs and is accepted.
        bare.setSignature();
        assertEquals(1, send(api(bare, "basci").getAuthState(bare.encryptConent(bare)), ctx()).code);

        // a sign string given directly, with the body written by hand (LoanApplyActivity)
        HeaderReq project = new HeaderReq();
        // The sign string is the key followed by the value 1, which matches the hand-written JSON
        // body passed below.
        project.setSignature("project_amount" + 1);
        project.setToken(token);
        Answer<List<LoanProjectResp>> projects = send(api(project, "basci")
                .getLoanProjects(project.encryptConent("{\"project_amount\":1}")), ctx());
        assertEquals(1, projects.code);
        assertEquals(1, projects.data.size());

        // a pair changed after signing
        list.setPage(2);
        Answer<ListResp<LoanItemResp>> refused = send(api(list, "basci").getLoanList(list.encryptConent(list)), ctx());
        assertEquals(2, refused.code);
        assertEquals("签名错误", refused.msg);
    }

    /** 40009: in an Activity the relogin dialog, whose button logs out; elsewhere a toast and onError. */
    @Test
    public void expiredTokenAsksToLogInAgain() throws Exception {
        // The server treats this token as expired and answers with 40009.
        UserSession.saveToken(ctx(), "expired");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderReq req = new HeaderReq();
        req.setSignature();
        req.setToken(UserSession.getToken(activity));
        // With an Activity as its context, the callback shows the relogin dialog instead of
        // calling onError.
        final Answer<AuthStateResp> answer = new Answer<>(activity);
        api(req, "basci").getAuthState(req.encryptConent(req)).enqueue(answer);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录超时，请重新登录！",
                ((TextView) dialog.findViewById(AppResources.Id.dialog_txt_desc)).getText().toString());
        // The callback is held back while the dialog is showing.
        assertFalse(answer.done);

        // OK hides the dialog, clears the token and starts LoginActivity from the application
        // context.
        dialog.findViewById(AppResources.Id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> TextUtils.isEmpty(UserSession.getToken(ctx())));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        UserSession.saveToken(ctx(), "expired");
        req.setToken(UserSession.getToken(ctx()));
        // With the application context the same expiry reaches onError with 40009, shows a toast
        // and also clears the token.
        Answer<AuthStateResp> plain = send(api(req, "basci").getAuthState(req.encryptConent(req)), ctx());
        assertEquals(40009, plain.code);
        assertEquals("登录超时，请重新登录！", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> TextUtils.isEmpty(UserSession.getToken(ctx())));
    }

    /** UpdateManager asks the server for the latest version and compares it with the app's. */
    @Test
    public void updateCheck() throws Exception {
        UpdateManager manager = UpdateManager.getInstance(ctx());
        // The server is set to offer version code 5 with its name and notes.
        server.setUpdate(5, "1.4.0", "修复已知问题");
        // checkUpdate returns its result directly, so no wait is needed.
        Update update = manager.checkUpdate();
        assertEquals(5, update.getUpgrade_version());
        assertEquals("1.4.0", update.getUpgrade_name());
        // isOlderThan compares the app's own version with the given code: 5 counts as newer, while
        // the later 1 does not.
        assertTrue(manager.isOlderThan(update.getUpgrade_version()));
        // The fetched Update is also cached in AuthStateStore.
        assertEquals(5, AuthStateStore.getInstance(ctx()).get(Update.class).getUpgrade_version());

        server.setUpdate(1, "1.0.0", "已是最新版本");
        assertFalse(manager.isOlderThan(manager.checkUpdate().getUpgrade_version()));
    }

    /** A client from createClient sends a GET without a body, and JSON or form bodies as they are given. */
    @Test
    public void clientSendsBodiesAsGiven() throws Exception {
        final Request[] sent = new Request[1];
        // The added interceptor stores each request it sees in sent[0] before passing it on, so
        // the test can read the exact body that was sent.
        OkHttpClient client = HttpClientProvider.getInstance().createClient(null).newBuilder()
                .addInterceptor(chain -> chain.proceed(sent[0] = chain.request())).build();
        String base = "http://" + server.getHost();
        // A path with no file gives a 404 code rather than an exception.
        assertEquals(404, client.newCall(new Request.Builder().url(base + "/img/none.png").build()).execute().code());

        RequestBody json = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"upgrade_platform\":1}");
        client.newCall(new Request.Builder().url(base + "/v1/oauth/upgrade/").post(json).build()).execute().close();
        // The JSON body reaches the interceptor unchanged.
        assertEquals("{\"upgrade_platform\":1}", text(sent[0].body()));
        client.newCall(new Request.Builder().url(base + "/v1/oauth/upgrade/")
                .post(new FormBody.Builder().add("name", "ab").build()).build()).execute().close();
        // A form body keeps its form content type and its url-encoded text.
        assertEquals("application/x-www-form-urlencoded", sent[0].body().contentType().toString());
        assertEquals("name=ab", text(sent[0].body()));
    }

    private static String text(RequestBody body) throws Exception {
        // Writes the body into an okio Buffer and reads it back as UTF-8 text.
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }
}
