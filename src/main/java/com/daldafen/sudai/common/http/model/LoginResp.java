/*
 * Holds the token returned after login, with only a getter and toString.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

public class LoginResp implements Serializable{
    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LoginResp{" +
                "token='" + token + '\'' +
                '}';
    }
}
