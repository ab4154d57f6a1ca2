/*
 * Fetches the system clipboard service from the given Context and casts it to ClipboardManager.
 */
package com.daldafen.sudai.common.util;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipboardHelper {

    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
