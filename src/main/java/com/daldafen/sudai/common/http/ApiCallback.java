package com.daldafen.sudai.common.http;

import android.content.Context;

/**
 * BaseRespCallback 的另一个名字
 */
public abstract class ApiCallback<T> extends BaseRespCallback<T> {

    public ApiCallback(Context context) {
        super(context);
    }
}
