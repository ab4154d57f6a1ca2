/*
 * Holds the full record of one loan: its number, dates as raw strings, amount, fee breakdown, term
 * and progress state. Money amounts other than the whole-number principal are kept as BigDecimal
 * and returned as doubles. The borrowing-mode code becomes a TimeType when read; other values are
 * returned as stored. Apart from setLoan_number the class only reads its fields, and toString
 * prints the raw stored values.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.enums.TimeType;

import java.io.Serializable;
import java.math.BigDecimal;

public class LoanDetailResp implements Serializable{
    private String loan_number;
    private String loan_applydate;//申请时间
    private String loan_startdate;//放款时间
    private String loan_enddate;//截止时间
    private String loan_completedate;//完结时间

    /**
     * The principal is a whole number, unlike the fee fields below, which keep fractional amounts
     * as BigDecimal.
     */
    private int loan_amount;//金额  整型
    private BigDecimal loan_trialfee;//审核费
    private BigDecimal loan_adminfee;//管理费
    private BigDecimal loan_interest; //利息
    private BigDecimal loan_coupon; //抵用券
    private BigDecimal loan_actual; //实际到账
    private BigDecimal loan_tearfee; //撕单费
    private int loan_day;//天数
    /**
     * Kept as the raw integer code; getLoan_type converts it on each call.
     */
    private int loan_type;//借款方式
    private int loan_interval;//借款周期

    private int loan_state;//借款状态
    private int loan_schedule;//当前进度条走到哪一步

    private String loan_msg; //消息通知

    public String getLoan_number() {
        return loan_number;
    }

    public void setLoan_number(String loan_number) {
        this.loan_number = loan_number;
    }

    public String getLoan_applydate() {
        return loan_applydate;
    }

    public String getLoan_startdate() {
        return loan_startdate;
    }

    public String getLoan_enddate() {
        return loan_enddate;
    }

    public String getLoan_completedate() {
        return loan_completedate;
    }

    public int getLoan_amount() {
        return loan_amount;
    }

    /**
     * Each fee getter converts with BigDecimal.doubleValue, so callers receive a binary
     * floating-point approximation while toString shows the exact stored decimal. If the field was
     * never filled, the call throws NullPointerException.
     */
    public double getLoan_trialfee() {
        return loan_trialfee.doubleValue();
    }

    public double getLoan_adminfee() {
        return loan_adminfee.doubleValue();
    }

    public double getLoan_interest() {
        return loan_interest.doubleValue();
    }

    public double getLoan_coupon() {
        return loan_coupon.doubleValue();
    }

    public double getLoan_actual() {
        return loan_actual.doubleValue();
    }

    public double getLoan_tearfee() {
        return loan_tearfee.doubleValue();
    }

    public int getLoan_day() {
        return loan_day;
    }

    /**
     * Looks up the TimeType for the stored code through TimeType.valueOf on every call; the
     * mapping itself lives in TimeType.
     */
    public TimeType getLoan_type() {
        return TimeType.valueOf(loan_type);
    }

    public int getLoan_interval() {
        return loan_interval;
    }

    public int getLoan_state() {
        return loan_state;
    }

    public int getLoan_schedule() {
        return loan_schedule;
    }

    public String getLoan_msg() {
        return loan_msg;
    }

    @Override
    public String toString() {
        // Prints loan_type as its raw integer and the fees as their BigDecimal text, not the
        // converted values the getters return.
        return "LoanDetailResp{" +
                "loan_number='" + loan_number + '\'' +
                ", loan_applydate='" + loan_applydate + '\'' +
                ", loan_startdate='" + loan_startdate + '\'' +
                ", loan_enddate='" + loan_enddate + '\'' +
                ", loan_completedate='" + loan_completedate + '\'' +
                ", loan_amount=" + loan_amount +
                ", loan_trialfee=" + loan_trialfee +
                ", loan_adminfee=" + loan_adminfee +
                ", loan_interest=" + loan_interest +
                ", loan_coupon=" + loan_coupon +
                ", loan_actual=" + loan_actual +
                ", loan_tearfee=" + loan_tearfee +
                ", loan_day=" + loan_day +
                ", loan_type=" + loan_type +
                ", loan_interval=" + loan_interval +
                ", loan_state=" + loan_state +
                ", loan_schedule=" + loan_schedule +
                ", loan_msg='" + loan_msg + '\'' +
                '}';
    }
}
