/*
 * An eagerly created singleton holding one Gson instance, which Gson allows to be shared across
 * threads.
 */
package com.daldafen.sudai.common.util;

import com.google.gson.Gson;

/**
 * 全局共用的 Gson
 */
public class JsonProvider {

    private static final JsonProvider INSTANCE = new JsonProvider();

    private final Gson gson = new Gson();

    private JsonProvider() {
    }

    public static JsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
