/*
 * Caches one object per class as Gson JSON in a private SharedPreferences file, keyed by the
 * class's fully qualified name. Saving serializes through the shared Gson, and reading parses
 * through JsonParser, which uses the same instance.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按类缓存的对象(认证状态、资料等), 以 Gson JSON 存于 SharedPreferences; 每次读取得到新的副本
 */
public class AuthStateStore {

    private static final String PREFS_NAME = "auth_state_store";

    private final SharedPreferences prefs;

    private AuthStateStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AuthStateStore getInstance(Context context) {
        return new AuthStateStore(context);
    }

    /**
     * 读取缓存的对象, 没有时返回 null
     */
    public <T> T get(Class<T> cls) {
        // Each call deserializes the JSON again, so changes to a returned object are kept only
        // after save is called.
        String json = prefs.getString(cls.getName(), null);
        return json == null ? null : JsonParser.parse(json, cls);
    }

    /**
     * 以 cls 为键保存对象
     */
    public void save(Object obj, Class<?> cls) {
        prefs.edit().putString(cls.getName(), JsonProvider.getInstance().getGson().toJson(obj)).apply();
    }

    /**
     * 清除全部缓存(退出登录)
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
