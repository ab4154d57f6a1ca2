/*
 * Summarises one loan for a list: name, number, amount, status, progress step, borrowing mode and
 * interval, plus a notice message. Every field is read-only from outside, and only the borrowing
 * mode is converted when read, from its integer code to a TimeType.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.enums.TimeType;

import java.io.Serializable;

public class LoanItemResp implements Serializable{
    private String loan_name;//名称
    private String loan_number;//编号
    private int loan_amount;//金额
    private int loan_state;//状态
    private int loan_schedule;//当前进度条走到哪一步
    private int loan_type;//借款方式
    private int loan_interval;//借款周期
    private String loan_msg; //消息通知
    public String getLoan_name() {
        return loan_name;
    }

    public String getLoan_number() {
        return loan_number;
    }

    /**
     * A whole-number amount, with no fractional part, unlike the BigDecimal fees in
     * LoanDetailResp.
     */
    public int getLoan_amount() {
        return loan_amount;
    }

    public int getLoan_state() {
        return loan_state;
    }

    public int getLoan_schedule() {
        return loan_schedule;
    }

    /**
     * Converts the stored integer code through TimeType.valueOf on each call; toString still
     * prints the raw code.
     */
    public TimeType getLoan_type() {
        return TimeType.valueOf(loan_type);
    }

    public int getLoan_interval() {
        return loan_interval;
    }

    public String getLoan_msg() {
        return loan_msg;
    }

    @Override
    public String toString() {
        return "LoanItemResp{" +
                "loan_name='" + loan_name + '\'' +
                ", loan_number='" + loan_number + '\'' +
                ", loan_amount=" + loan_amount +
                ", loan_state=" + loan_state +
                ", loan_schedule=" + loan_schedule +
                ", loan_type=" + loan_type +
                ", loan_interval=" + loan_interval +
                ", loan_msg='" + loan_msg + '\'' +
                '}';
    }
}
