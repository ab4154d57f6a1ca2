/*
 * Builds a payment request for one loan, with pay and repay amounts, the order period and
 * bank-card details. Each setter stores the value and passes it to addSortSign under the field's
 * name, int values as decimal text. Unlike the other request classes here it also has getters,
 * which read the stored fields back without touching addSortSign.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

public class OtherPayReq extends HeaderReq {

    private String loan_number;//借款的编号
    private int loan_pay;//付款
    private int loan_repay;//回款
    private int loan_period;//订单期限
    /**
     * Bank, province and city are integer codes sent as text; the card number and mobile stay
     * strings, so any leading zeros are kept.
     */
    private int user_bank;//银行卡种类编号
    private int user_bank_province;//银行卡省份
    private int user_bank_city;//银行卡城市
    private String user_bank_card;//银行卡号
    private String user_bank_mobile; //手机号码

    public void setLoan_number(String loan_number) {
        this.loan_number = loan_number;
        addSortSign("loan_number", loan_number);
    }

    public String getLoan_number() {
        return loan_number;
    }

    public int getLoan_pay() {
        return loan_pay;
    }

    public int getLoan_repay() {
        return loan_repay;
    }

    public int getLoan_period() {
        return loan_period;
    }

    public int getUser_bank() {
        return user_bank;
    }

    public int getUser_bank_province() {
        return user_bank_province;
    }

    public int getUser_bank_city() {
        return user_bank_city;
    }

    public String getUser_bank_card() {
        return user_bank_card;
    }

    public String getUser_bank_mobile() {
        return user_bank_mobile;
    }

    /**
     * For example, loan_pay 500 is registered as "500". A value never set reads as 0 through the
     * getter but is never passed to addSortSign.
     */
    public void setLoan_pay(int loan_pay) {
        this.loan_pay = loan_pay;
        addSortSign("loan_pay", String.valueOf(loan_pay));
    }

    public void setLoan_repay(int loan_repay) {
        this.loan_repay = loan_repay;
        addSortSign("loan_repay", String.valueOf(loan_repay));
    }

    public void setLoan_period(int loan_period) {
        this.loan_period = loan_period;
        addSortSign("loan_period", String.valueOf(loan_period));
    }

    public void setUser_bank(int user_bank) {
        this.user_bank = user_bank;
        addSortSign("user_bank", String.valueOf(user_bank));
    }

    public void setUser_bank_province(int user_bank_province) {
        this.user_bank_province = user_bank_province;
        addSortSign("user_bank_province", String.valueOf(user_bank_province));
    }

    public void setUser_bank_city(int user_bank_city) {
        this.user_bank_city = user_bank_city;
        addSortSign("user_bank_city", String.valueOf(user_bank_city));
    }

    /**
     * Passed through unchanged, so a null card number reaches addSortSign as null.
     */
    public void setUser_bank_card(String user_bank_card) {
        this.user_bank_card = user_bank_card;
        addSortSign("user_bank_card", user_bank_card);
    }

    public void setUser_bank_mobile(String user_bank_mobile) {
        this.user_bank_mobile = user_bank_mobile;
        addSortSign("user_bank_mobile", user_bank_mobile);
    }
}
