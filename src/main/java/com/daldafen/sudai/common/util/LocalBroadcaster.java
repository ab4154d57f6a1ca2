/*
 * Sends Intents through the process-wide LocalBroadcastManager, so they reach only receivers
 * registered with that manager in this process. A new wrapper is made on each call, but every
 * wrapper shares the same manager.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播(LocalBroadcastManager, 与基类注册接收器的是同一个)
 */
public class LocalBroadcaster {

    private final LocalBroadcastManager manager;

    private LocalBroadcaster(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcaster getInstance(Context context) {
        return new LocalBroadcaster(context);
    }

    public void send(Intent intent) {
        manager.sendBroadcast(intent);
    }
}
