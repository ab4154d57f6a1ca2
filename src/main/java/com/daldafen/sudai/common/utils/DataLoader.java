/*
 * Runs a callback's load on the shared thread pool and posts the result to the main thread, unless
 * cancel was called first.
 */
package com.daldafen.sudai.common.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程加载数据, 在主线程交付结果; cancel() 之后不再交付
 */
public class DataLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;

    /**
     * onStart 在调用线程, loadInBackground 在工作线程, onResult 在主线程
     *
     * @param id 调用方的请求编号(此处不区分)
     */
    public void load(final int id, final LoadCallback callback) {
        callback.onStart();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = callback.loadInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Covers results posted after cancel; the flag is never reset, so this
                        // loader delivers nothing again.
                        if (!cancelled) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
        // Drops results that are already queued; background work still runs to completion.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public interface LoadCallback {

        void onStart();

        Object loadInBackground();

        void onResult(Object result);
    }
}
