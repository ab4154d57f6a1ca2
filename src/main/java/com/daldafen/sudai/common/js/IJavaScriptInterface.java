package com.daldafen.sudai.common.js;

/**
 * 注入到 WebView 的 JavaScript 对象的类型
 */
public interface IJavaScriptInterface {
}
