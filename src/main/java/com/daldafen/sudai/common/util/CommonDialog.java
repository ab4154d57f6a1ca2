package com.daldafen.sudai.common.util;

import android.content.Context;

/**
 * DialogBuilder 的别名, 供以 CommonDialog 声明变量的调用方使用
 */
public class CommonDialog extends DialogBuilder {

    private CommonDialog(Context context) {
        super(context);
    }

    public static CommonDialog create(Context context) {
        return new CommonDialog(context);
    }
}
