/*
 * Runs an AsyncTask on the shared thread pool, so tasks run concurrently instead of one at a time.
 */
package com.daldafen.sudai.common.util;

import android.os.AsyncTask;

/**
 * 在线程池上并行运行 AsyncTask
 */
public class TaskExecutor {

    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, Object... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
