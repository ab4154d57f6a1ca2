/*
 * Real-name verification data for the current user. LoginManager stores it in AuthStateStore
 * whenever the realname call returns code 1.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

/**
 * 实名认证信息: user_realname_state 0 未认证, 1 已提交, 2 认证成功, 3 认证失败
 */
public class UserRealAuthResp implements Serializable {

    private int user_realname_state;
    private String user_name;
    private String user_identity_card;

    public int getUser_realname_state() {
        return user_realname_state;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_identity_card() {
        return user_identity_card;
    }
}
