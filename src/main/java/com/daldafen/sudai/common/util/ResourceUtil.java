/*
 * Looks up a string resource by its name.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;

/**
 * 按名字取资源
 */
public class ResourceUtil {

    public static String getStringByName(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
