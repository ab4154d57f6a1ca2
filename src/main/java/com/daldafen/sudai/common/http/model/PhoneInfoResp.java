/*
 * Holds seven String fields about a user, each with a getter and setter; no method checks, trims
 * or derives anything, so each getter returns the reference last set, or null if its setter was
 * never called.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

public class PhoneInfoResp implements Serializable {
    /**
     * No format is enforced on any field here: a mobile, card or code string is stored as given,
     * including empty or null.
     */
    private String user_mobile;
    private String user_area;
    private String user_operator;
    private String user_operator_name;
    private String user_card;
    private String user_code;
    /**
     * The camel-case tail of user_zipCode differs from the other names, and its accessors follow
     * it as getUser_zipCode.
     */
    private String user_zipCode;

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_area() {
        return user_area;
    }

    public void setUser_area(String user_area) {
        this.user_area = user_area;
    }

    public String getUser_operator() {
        return user_operator;
    }

    public void setUser_operator(String user_operator) {
        this.user_operator = user_operator;
    }

    public String getUser_operator_name() {
        return user_operator_name;
    }

    public void setUser_operator_name(String user_operator_name) {
        this.user_operator_name = user_operator_name;
    }

    public String getUser_card() {
        return user_card;
    }

    public void setUser_card(String user_card) {
        this.user_card = user_card;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_zipCode() {
        return user_zipCode;
    }

    public void setUser_zipCode(String user_zipCode) {
        this.user_zipCode = user_zipCode;
    }

}
