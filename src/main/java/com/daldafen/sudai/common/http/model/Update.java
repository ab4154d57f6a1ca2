/*
 * Upgrade information from the server: the newest version number, its name, release notes and a
 * download address.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

/**
 * 版本升级信息
 */
public class Update implements Serializable {

    private int upgrade_version;      // 最新版本号 (versionCode)
    private String upgrade_name;      // 最新版本名称
    private String upgrade_content;   // 更新说明
    private String upgrade_url;       // 下载地址

    /**
     * Stored as an int so it can be compared directly with an installed versionCode, for example
     * 12 against 11.
     */
    public int getUpgrade_version() {
        return upgrade_version;
    }

    public String getUpgrade_name() {
        return upgrade_name;
    }

    public String getUpgrade_content() {
        return upgrade_content;
    }
}
