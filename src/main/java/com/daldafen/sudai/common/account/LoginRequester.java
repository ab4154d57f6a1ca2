/*
 * Logs the user out in one background task: it sends the saved token to the server, deletes every
 * stored message row, then on the main thread clears the session and cached auth state, broadcasts
 * USER_DATA_CHANGED locally and calls the listener with false. One shared instance keeps only the
 * application context. The no-argument logout supplies a listener that opens the login screen once
 * that cleanup has finished.
 */
package com.daldafen.sudai.common.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.daldafen.sudai.common.db.DatabaseHelper;
import com.daldafen.sudai.common.db.model.MessageTable;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.listener.SessionListener;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.ui.activity.LoginActivity;

/**
 * 退出登录: 通知服务端, 清除本地登录信息、缓存的认证信息和本地消息, 发送 "USER_DATA_CHANGED", 在主线程回调
 */
public class LoginRequester {

    /**
     * Created lazily by the synchronized getInstance; the context passed on later calls is
     * ignored.
     */
    private static LoginRequester instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoginRequester(Context context) {
        // Only the application context is stored, because a static singleton holding an Activity
        // would keep that Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginRequester getInstance(Context context) {
        if (null == instance) {
            instance = new LoginRequester(context);
        }
        return instance;
    }

    /**
     * 登录超时: 退出后打开登录页
     */
    public void logout() {
        logout(new SessionListener() {
            @Override
            public void onLoginStateChanged(boolean loginState) {
                ActivityLauncher.getInstance(context).open(LoginActivity.class);
            }
        });
    }

    public void logout(final SessionListener listener) {
        // The token is read on the calling thread before the task starts, so the request still
        // carries it although the session is cleared afterwards.
        final String token = UserSession.getToken(context);
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HeaderReq req = new HeaderReq();
                    req.setToken(token);
                    req.setSignature();
                    ApiServiceFactory.getInstance().createService(context, req.getHeaders(), "oauth")
                            .logout(req.encryptConent(req)).execute();
                } catch (Exception e) {
                    // A failed server request is only printed; the local cleanup below runs
                    // whether or not the server saw the logout.
                    e.printStackTrace();
                }
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                for (MessageTable message : db.queryAll(MessageTable.class)) db.delete(message);
                // Session, auth cache, broadcast and callback run on the main thread, only after
                // the message rows are deleted in the background.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserSession.clear(context);
                        AuthStateStore.getInstance(context).clear();
                        LocalBroadcaster.getInstance(context).send(new Intent("USER_DATA_CHANGED"));
                        if (null != listener) listener.onLoginStateChanged(false);
                    }
                });
            }
        });
    }
}
