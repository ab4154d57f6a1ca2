/*
 * Builds a HeaderReq request from four loan values; each setter stores its field and hands the key
 * and value to the inherited addSortSign, so values must enter through the setters to reach that
 * call.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

public class RePayReq extends HeaderReq {
    private int loan_period;
    private String loan_number;
    private int loan_pay;
    private int  loan_repay;

    /**
     * Ints pass as decimal text via String.valueOf, so 3 becomes "3" and -1 becomes "-1".
     */
    public void setLoan_period(int loan_period) {
        this.loan_period = loan_period;
        addSortSign("loan_period", String.valueOf(loan_period));
    }

    public void setLoan_number(String loan_number) {
        this.loan_number = loan_number;
        addSortSign("loan_number", loan_number);
    }

    public void setLoan_pay(int loan_pay) {
        this.loan_pay = loan_pay;
        addSortSign("loan_pay", String.valueOf(loan_pay));
    }

    public void setLoan_repay(int loan_repay) {
        this.loan_repay = loan_repay;
        addSortSign("loan_repay", String.valueOf(loan_repay));
    }
}
