/*
 * Holds a bound bank card's details together with the owner's name, mobile number and identity
 * card number. Bank, province and city each have both a numeric code and a display name. Setters
 * exist for every field except user_bank_name and user_bank_mobile, so callers can adjust an
 * instance after it is filled.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

public class BankInfoResp implements Serializable {

    private String user_name; // 用户姓名
    private String user_mobile; // 用户手机号码
    private String user_identity_card; // 身份证号码
    /**
     * Each code and its name are separate fields, and nothing here keeps a pair consistent:
     * setting one leaves the other as it was.
     */
    private int user_bank; // 银行代码
    private String user_bank_name; // 银行名称
    private int user_bank_province; // 绑定支行所在省代码
    private String user_bank_province_name; // 绑定支行所在省
    private String user_bank_city_name; // 绑定支行所在市
    private int user_bank_city; // 绑定支行所在市代码
    private String user_bank_card; // 银行卡卡号
    private int user_bank_state; // 绑定状态
    private String user_bank_mobile; // 预留手机号

    public String getUser_bank_mobile() {
        return user_bank_mobile;
    }

    public int getUser_bank() {
        return user_bank;
    }

    public String getUser_bank_name() {
        return user_bank_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_bank_province_name() {
        return user_bank_province_name;
    }

    public void setUser_bank_province_name(String user_bank_province_name) {
        this.user_bank_province_name = user_bank_province_name;
    }

    public String getUser_bank_city_name() {
        return user_bank_city_name;
    }

    public void setUser_bank_city_name(String user_bank_city_name) {
        this.user_bank_city_name = user_bank_city_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_identity_card() {
        return user_identity_card;
    }

    public void setUser_identity_card(String user_identity_card) {
        this.user_identity_card = user_identity_card;
    }

    public int getUser_bank_province() {
        return user_bank_province;
    }

    public void setUser_bank_province(int user_bank_province) {
        this.user_bank_province = user_bank_province;
    }

    public int getUser_bank_city() {
        return user_bank_city;
    }

    public void setUser_bank_city(int user_bank_city) {
        this.user_bank_city = user_bank_city;
    }

    public String getUser_bank_card() {
        return user_bank_card;
    }

    public void setUser_bank_card(String user_bank_card) {
        this.user_bank_card = user_bank_card;
    }

    public int getUser_bank_state() {
        return user_bank_state;
    }

    public void setUser_bank_state(int user_bank_state) {
        this.user_bank_state = user_bank_state;
    }

    /**
     * Changes only the code; user_bank_name keeps its deserialized value.
     */
    public void setUser_bank(int user_bank) {
        this.user_bank = user_bank;
    }

    /**
     * Leaves out the bank, province and city names and user_bank_mobile.
     */
    @Override
    public String toString() {
        return "BankInfoResp{" +
                "user_name='" + user_name + '\'' +
                ", user_mobile='" + user_mobile + '\'' +
                ", user_identity_card='" + user_identity_card + '\'' +
                ", user_bank='" + user_bank + '\'' +
                ", user_bank_province=" + user_bank_province +
                ", user_bank_city=" + user_bank_city +
                ", user_bank_card='" + user_bank_card + '\'' +
                ", user_bank_state=" + user_bank_state +
                '}';
    }
}
