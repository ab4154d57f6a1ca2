/*
 * Returns true only when external storage is mounted writable; a read-only mount gives false.
 */
package com.daldafen.sudai.common.util;

import android.os.Environment;

/**
 * 外部存储状态
 */
public class StorageUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
