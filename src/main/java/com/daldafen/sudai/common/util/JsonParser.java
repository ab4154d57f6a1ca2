/*
 * Deserializes JSON through the shared Gson from JsonProvider.
 */
package com.daldafen.sudai.common.util;

import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.google.gson.reflect.TypeToken;

/**
 * JSON 解析(Gson); 格式错误时抛出 JsonSyntaxException
 */
public class JsonParser {

    public static <T> T parse(String json, Class<T> cls) {
        return JsonProvider.getInstance().getGson().fromJson(json, cls);
    }

    /**
     * 解析 {"code","msg","data"} 响应, data 为 dataClass 类型
     */
    public static <T> BaseResp<T> parseResp(String json, Class<T> dataClass) {
        // Passing only a Class would erase T and leave data as a generic map; the parameterized
        // type lets Gson build dataClass objects.
        TypeToken<?> type = TypeToken.getParameterized(BaseResp.class, dataClass);
        return JsonProvider.getInstance().getGson().fromJson(json, type.getType());
    }
}
