/*
 * Stand-in for the payment SDK behind pay type 1 (billing stand-in): sign(planSign, listener)
 * takes no payment and answers unpaid, on the main thread.
 */
package com.daldafen.sudai.sign;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SignManager {

    public interface SignListener {
        void onSignResult(SignResult result);
    }

    private static SignManager instance;

    private SignManager() {
    }

    public static synchronized SignManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new SignManager();
        }
        return instance;
    }

    public void sign(String planSign, final SignListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignResult(new SignResult());
            }
        });
    }
}
