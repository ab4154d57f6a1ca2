/*
 * Returns the app's internal cache directory or its absolute path; the system may delete files
 * there when storage runs low.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录(已存在)
 */
public class CacheDirUtil {

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static String getCacheDirPath(Context context) {
        return getCacheDir(context).getAbsolutePath();
    }
}
