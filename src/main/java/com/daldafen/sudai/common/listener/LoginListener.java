/*
 * Callback with a single boolean telling whether login succeeded.
 */
package com.daldafen.sudai.common.listener;

/**
 * 登录结果回调 (主线程)
 */
public interface LoginListener {
    void onLoginResult(boolean result);
}
