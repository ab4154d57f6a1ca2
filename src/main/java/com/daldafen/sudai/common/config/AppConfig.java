package com.daldafen.sudai.common.config;

import com.daldafen.sudai.common.enums.HttpModeType;

/**
 * 应用配置
 */
public class AppConfig {

    // 服务器环境
    public static final HttpModeType mode = HttpModeType.DEV;

    // DEV 环境的服务器地址 (host:port), 测试时可改为本地服务
    public static String devHost = "192.168.1.33:8008";
}
