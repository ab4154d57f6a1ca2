package com.daldafen.sudai.common.app;

import com.daldafen.sudai.common.base.activity.BaseTitleActivity;

/**
 * 登录界面的基类: BaseTitleActivity 的钩子 (bindEvents → fillSavedData → onPageReady, onMessage,
 * shouldHideTitleBar …)
 */
public abstract class ILoginActivity extends BaseTitleActivity {
}
