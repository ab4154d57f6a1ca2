/*
 * Describes one loan product: id, name, amount, fee breakdown, period and interval. Fees are held
 * as BigDecimal and returned as doubles. The period code becomes a TimeType when read, while the
 * interval stays a plain int. The class only exposes getters.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.enums.TimeType;

import java.io.Serializable;
import java.math.BigDecimal;

public class LoanProjectResp implements Serializable{
    private int project_id;
    private String project_name;
    private int project_amount;
    /**
     * Each BigDecimal field here is read through doubleValue by its getter, so an unfilled field
     * makes that getter throw NullPointerException.
     */
    private BigDecimal project_trialfee;
    private BigDecimal project_adminfee;
    private BigDecimal project_inierest;
    private BigDecimal project_coupon;
    private BigDecimal project_actual;
    private int project_period;
    private int project_inierval;

    public int getProject_id() {
        return project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public int getProject_amount() {
        return project_amount;
    }

    public double getProject_trialfee() {
        return project_trialfee.doubleValue();
    }

    public double getProject_adminfee() {
        return project_adminfee.doubleValue();
    }

    public double getProject_inierest() {
        return project_inierest.doubleValue();
    }

    public double getProject_coupon() {
        return project_coupon.doubleValue();
    }

    public double getProject_actual() {
        return project_actual.doubleValue();
    }

    /**
     * In LoanDetailResp the converted field is the borrowing mode; here project_period is the one
     * passed through TimeType.valueOf, on each call.
     */
    public TimeType getProject_period() {
        return TimeType.valueOf(project_period);
    }

    public int getProject_inierval() {
        return project_inierval;
    }

    @Override
    public String toString() {
        // Prints the period and fees in their stored form, not as TimeType or double.
        return "LoanProjectResp{" +
                "project_id=" + project_id +
                ", project_name='" + project_name + '\'' +
                ", project_amount=" + project_amount +
                ", project_trialfee=" + project_trialfee +
                ", project_adminfee=" + project_adminfee +
                ", project_inierest=" + project_inierest +
                ", project_coupon=" + project_coupon +
                ", project_actual=" + project_actual +
                ", project_period=" + project_period +
                ", project_inierval=" + project_inierval +
                '}';
    }
}
