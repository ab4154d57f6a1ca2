/*
 * Holds one plan's values as plain fields, each with a getter and setter and no other logic, so a
 * later read returns exactly what a caller set. Nothing is checked or derived: the amounts are
 * doubles, the counts are ints, and an unset field reads as null, 0 or 0.0.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

public class PayPlanResp implements Serializable {
    private String plan_trans_no;
    /**
     * The double fields keep binary floating-point values, so sums a caller forms from them, such
     * as 0.1 + 0.2, give 0.30000000000000004.
     */
    private double plan_amount;
    private double plan_actual;
    private double plan_tearfee;
    /**
     * An int left unset reads as 0, the same as a real zero.
     */
    private int plan_day;
    private double plan_renewal;
    private int plan_repay;
    private int plan_period;

    public String getPlan_trans_no() {
        return plan_trans_no;
    }

    public void setPlan_trans_no(String plan_trans_no) {
        this.plan_trans_no = plan_trans_no;
    }

    public double getPlan_amount() {
        return plan_amount;
    }

    public void setPlan_amount(double plan_amount) {
        this.plan_amount = plan_amount;
    }

    public double getPlan_actual() {
        return plan_actual;
    }

    public void setPlan_actual(double plan_actual) {
        this.plan_actual = plan_actual;
    }

    public double getPlan_tearfee() {
        return plan_tearfee;
    }

    public void setPlan_tearfee(double plan_tearfee) {
        this.plan_tearfee = plan_tearfee;
    }

    public int getPlan_day() {
        return plan_day;
    }

    public void setPlan_day(int plan_day) {
        this.plan_day = plan_day;
    }

    public double getPlan_renewal() {
        return plan_renewal;
    }

    public void setPlan_renewal(double plan_renewal) {
        this.plan_renewal = plan_renewal;
    }

    public int getPlan_repay() {
        return plan_repay;
    }

    public void setPlan_repay(int plan_repay) {
        this.plan_repay = plan_repay;
    }

    public int getPlan_period() {
        return plan_period;
    }

    public void setPlan_period(int plan_period) {
        this.plan_period = plan_period;
    }

    public String getPlan_sign() {
        return plan_sign;
    }

    public void setPlan_sign(String plan_sign) {
        this.plan_sign = plan_sign;
    }

    /**
     * This field is declared after its accessors; field order in Java has no effect on access, so
     * plan_sign behaves like the other fields.
     */
    private String plan_sign;


}
