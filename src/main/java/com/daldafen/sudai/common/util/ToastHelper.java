/*
 * Shows a short Toast, posting it to the main looper when called from another thread, because a
 * Toast needs a Looper thread.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示; 在工作线程调用时转到主线程显示
 */
public class ToastHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    private ToastHelper(Context context) {
        // Using the application context keeps a retained helper from holding on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static ToastHelper getInstance(Context context) {
        return new ToastHelper(context);
    }

    public void show(final CharSequence text) {
        // On the main thread the Toast is shown at once, without a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
