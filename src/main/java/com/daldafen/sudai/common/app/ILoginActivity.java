package com.daldafen.sudai.common.app;

import com.daldafen.sudai.common.base.activity.BaseTitleActivity;

/**
 * 登录界面的基类: BaseTitleActivity 的钩子 (bindEvents → fillSavedData → onPageReady, onMessage,
 * shouldHideTitleBar …), 加上登录前的检查
 */
public abstract class ILoginActivity extends BaseTitleActivity {

    /**
     * 能否发起登录 (网络可用)
     */
    public boolean canLogin() {
        return isNetworkConnected();
    }
}
