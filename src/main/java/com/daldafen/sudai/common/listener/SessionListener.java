package com.daldafen.sudai.common.listener;

/**
 * 登录状态变化回调 (主线程), 退出登录后 loginState 为 false
 */
public interface SessionListener {
    void onLoginStateChanged(boolean loginState);
}
