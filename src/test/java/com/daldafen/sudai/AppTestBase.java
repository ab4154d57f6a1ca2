package com.daldafen.sudai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldafen.sudai.common.config.AppConfig;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.model.GetCodeReq;
import com.daldafen.sudai.common.http.model.LoanApplyReq;
import com.daldafen.sudai.common.login.LoginManager;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.server.LoanServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** Runs the stand-in loan server for a test class and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static LoanServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LoanServer().start();
        AppConfig.devHost = server.getHost();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Singletons keep the context of the test that made them, and the click guard its last click: each test starts without them. */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{LocalBroadcastManager.class, LoginManager.class,
                com.daldafen.sudai.common.account.LoginRequester.class,
                com.daldafen.sudai.common.db.DatabaseHelper.class,
                com.daldafen.sudai.common.update.UpdateManager.class,
                com.daldafen.sudai.credit.CreditRatingSync.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field lastClick = com.daldafen.sudai.common.utils.ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    protected static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", false);
    }

    /** Puts in place of the screen's list field a copy that notes each thread that clears it. */
    @SuppressWarnings("unchecked")
    protected static Set<Thread> listWriters(Object owner, String name) throws Exception {
        Set<Thread> writers = ConcurrentHashMap.newKeySet();
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, new ArrayList<String>((List<String>) f.get(owner)) {
            @Override
            public void clear() {
                writers.add(Thread.currentThread());
                super.clear();
            }
        });
        return writers;
    }

    /** Logs in through the app's LoginManager with the code the server "sent". */
    protected static void login(String mobile) throws Exception {
        UserSession.savePhone(ctx(), mobile);
        GetCodeReq req = new GetCodeReq();
        req.setUser_mobile(mobile);
        req.setSignature();
        req.setToken("");
        ApiServiceFactory.getInstance().createService(ctx(), req.getHeaders(), "oauth")
                .getCode(req.encryptConent(req)).execute();
        UserSession.saveCode(ctx(), server.lastSms(mobile));
        final boolean[] done = new boolean[2];
        LoginManager.getInstance(ctx()).login(result -> {
            done[0] = true;
            done[1] = result;
        });
        waitUntil(() -> done[0]);
        assertTrue(done[1]);
    }

    /** Applies for a loan at the server as the logged-in user; returns its number. */
    protected static String apply() throws Exception {
        LoanApplyReq req = new LoanApplyReq();
        req.setLoan_type(1);
        req.setLoan_period(1);
        req.setLoan_device(1);
        req.setSignature();
        req.setToken(UserSession.getToken(ctx()));
        return ApiServiceFactory.getInstance().createService(ctx(), req.getHeaders(), "basci")
                .applyLoan(req.encryptConent(req)).execute().body().getData().getLoan_number();
    }
}
