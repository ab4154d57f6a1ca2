/*
 * Server environments, each paired with the lowercase name str() returns. AppConfig.mode selects
 * the one in use.
 */
package com.daldafen.sudai.common.enums;

/**
 * 服务器环境
 */
public enum HttpModeType {
    DEV("dev"),
    TEST_ALPHA("alpha"),
    TEST_BETA("beta"),
    RELEASE("release");

    private final String name;

    HttpModeType(String name) {
        this.name = name;
    }

    public String str() {
        return name;
    }
}
