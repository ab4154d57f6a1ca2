/*
 * Drives SMS-code login and keeps the cached verification data current. login runs requestLogin on
 * the ApiServiceFactory executor, which builds a signed LoginReq from the stored phone and code,
 * saves the returned token and calls loadAuthState. The listener receives the result on the main
 * thread. loadAuthState fetches real-name info, then auth state, caches each successful reply in
 * AuthStateStore and broadcasts AUTH_STATE_CHANGED. A local REFRESH_STATE_CHANGED broadcast reruns
 * that load in the background while the user is logged in.
 */
package com.daldafen.sudai.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.http.model.LoginReq;
import com.daldafen.sudai.common.http.model.LoginResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.listener.LoginListener;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;

/**
 * 登录管理: 短信验证码登录, 登录后加载并缓存实名信息 (UserRealAuthResp) 和认证状态 (AuthStateResp);
 * 收到 "REFRESH_STATE_CHANGED" 时重新加载并发送 "AUTH_STATE_CHANGED".
 */
public class LoginManager {

    private static final String DEFAULT_ERROR = "获取数据失败,请检测网络是否正常";

    private static LoginManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoginManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        // Registered once here, for the singleton's lifetime. Each REFRESH_STATE_CHANGED triggers
        // refreshAuthState.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshAuthState();
            }
        }, new IntentFilter("REFRESH_STATE_CHANGED"));
    }

    public static synchronized LoginManager getInstance(Context context) {
        // Contexts passed on later calls are ignored; the first caller's application context is
        // kept.
        if (null == instance) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    /**
     * 用保存的手机号和验证码登录, 保存 token, 缓存认证信息, 在主线程回调
     */
    public void login(final LoginListener listener) {
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Makes up to three blocking network calls (login, then real-name and auth state),
                // so it runs on the executor rather than the main thread.
                final boolean result = requestLogin();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed. The login still runs and its token is still
                        // saved.
                        if (null != listener) listener.onLoginResult(result);
                    }
                });
            }
        });
    }

    private boolean requestLogin() {
        try {
            LoginReq req = new LoginReq();
            req.setUser_mobile(UserSession.getPhone(context));
            req.setUser_code(UserSession.getCode(context));
            req.setUser_device_type(1);
            req.setUser_device_brand(Build.BRAND);
            req.setUser_device_version(Build.VERSION.RELEASE);
            req.setUser_device_sense(Build.MODEL);
            // Taken after all setters, because the signing string is fixed at this call.
            req.setSignature();
            // No token exists before login, so an empty one is sent.
            req.setToken("");
            BaseResp<LoginResp> resp = ApiServiceFactory.getInstance()
                    .createService(context, req.getHeaders(), "oauth")
                    .login(req.encryptConent(req)).execute().body();
            // execute() is synchronous, and body() is null for an unsuccessful HTTP reply, which
            // lands here.
            if (null == resp) {
                ToastHelper.getInstance(context).show(DEFAULT_ERROR);
                return false;
            }
            // A code other than 1, or a missing data object, shows the server's msg and fails the
            // login.
            if (1 != resp.getCode() || null == resp.getData()) {
                ToastHelper.getInstance(context).show(resp.getMsg());
                return false;
            }
            // Saved first because loadAuthState reads the token back from UserSession for its
            // headers.
            UserSession.saveToken(context, resp.getData().getToken());
            // If this throws, the catch below reports false while the token saved above remains.
            loadAuthState();
            return true;
        } catch (Exception e) {
            // Network and parsing errors all end with the same generic toast and a false result.
            ToastHelper.getInstance(context).show(DEFAULT_ERROR);
            return false;
        }
    }

    private void refreshAuthState() {
        // Without a login there is no token to sign with, so the refresh is skipped.
        if (!UserSession.isLogin(context)) return;
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAuthState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同步加载实名信息和认证状态, 缓存后发送 "AUTH_STATE_CHANGED"
     */
    private void loadAuthState() throws Exception {
        // One parameterless request serves both calls, so both send the same headers and a Base64
        // body of "{}".
        HeaderReq req = new HeaderReq();
        req.setToken(UserSession.getToken(context));
        req.setSignature();
        BaseResp<UserRealAuthResp> realResp = ApiServiceFactory.getInstance()
                .createService(context, req.getHeaders(), "basci")
                .getRealName(req.encryptConent(req)).execute().body();
        // A failed or null reply leaves the previously cached value untouched.
        if (null != realResp && 1 == realResp.getCode()) {
            AuthStateStore.getInstance(context).save(realResp.getData(), UserRealAuthResp.class);
        }
        BaseResp<AuthStateResp> stateResp = ApiServiceFactory.getInstance()
                .createService(context, req.getHeaders(), "basci")
                .getAuthState(req.encryptConent(req)).execute().body();
        if (null != stateResp && 1 == stateResp.getCode()) {
            AuthStateStore.getInstance(context).save(stateResp.getData(), AuthStateResp.class);
        }
        // Sent even when one or both calls failed, so listeners reread whatever AuthStateStore now
        // holds.
        LocalBroadcaster.getInstance(context).send(new Intent("AUTH_STATE_CHANGED"));
    }
}
