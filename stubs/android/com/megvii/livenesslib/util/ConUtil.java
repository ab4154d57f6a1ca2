/*
 * Stand-in for the Face++ (megvii) liveness library's ConUtil: getUUIDString gives this install's
 * device id for the licence request (made once, kept in SharedPreferences).
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ConUtil {

    private ConUtil() {
    }

    public static synchronized String getUUIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("megvii_licence", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
