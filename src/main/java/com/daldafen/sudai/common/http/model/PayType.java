/*
 * One repayment method from the server, with its number and display name. A check flag is kept
 * locally to mark the user's choice.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

/**
 * 还款方式: pay_number 1 签约支付, 2 银行卡代扣, 3 其他银行卡
 */
public class PayType implements Serializable {

    private int pay_number;
    private String pay_name;
    // 本地选中状态
    private boolean check;

    /**
     * Compare this against the codes in the class comment: 1, 2 or 3.
     */
    public int getPay_number() {
        return pay_number;
    }

    public String getPay_name() {
        return pay_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
