/*
 * Carries the user's quota screen: current and next quota, any unfinished or active loan, the
 * progress flow and freeze status. getQuotas, getLoans and getInLoans copy the response-wide
 * quota_type, quota_coupon and quota_success onto each nested item through its LoanData base
 * before adding it. They change the stored nested objects in place. Each wraps its two additions
 * in a try that swallows any exception, so a failure on the second item leaves a one-element list.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.enums.TimeType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoanQuotaResp implements Serializable {
    private int quota_type;//第几个计划
    private int quota_success;//升级的成功率
    private int quota_coupon;//待使用的优惠券数量
    private QuotaItem quota_myquota;//我的额度
    private QuotaItem quota_nextquota;//下一笔额度
    private LoanItem quota_uncommitted;//未完成的借款
    private QuotaFlow quota_flow;//流水
    private LoanItem quota_inloan;//处于借款周期中的
    /**
     * Only the value 1 counts as frozen: 1 gives true in isLoanfrozen, while 0, 2 or any other
     * value gives false.
     */
    private int user_frozen;//是否冻结
    private int user_frozen_days;//冻结的天数


    public boolean isLoanfrozen(){
        return 1==user_frozen;
    }

    public int getUser_frozen_days() {
        return user_frozen_days;
    }

    public int getQuota_type() {
        return quota_type;
    }

    /**
     * Returns [my quota, next quota] in that order. Either entry may be null, because the helpers
     * return an absent field as is and ArrayList accepts null. For example, with quota_myquota set
     * and quota_nextquota null the result is [myquota, null], of size 2.
     */
    public List<LoanData> getQuotas() {
        List<LoanData> loans = new ArrayList<>();
        try {
            loans.add(getQuota_myquota());
            loans.add(getQuota_nextquota());
        }catch (Exception e){}
        return loans;
    }

    /**
     * Writes the shared values onto the stored object itself and copies the item's own quota_type
     * into quota_enable_type. Later reads of the same object see them, and repeated calls write
     * the same values again.
     */
    private QuotaItem getQuota_myquota() {
        if(null!=quota_myquota){
            quota_myquota.setQuota_view_type(quota_type);
            quota_myquota.setQuota_coupon(quota_coupon);
            quota_myquota.setQuota_success(quota_success);
            quota_myquota.setQuota_enable_type(quota_myquota.getQuota_type());
        }
        return quota_myquota;
    }

    private QuotaItem getQuota_nextquota() {
        if(null!=quota_nextquota) {
            quota_nextquota.setQuota_view_type(quota_type);
            quota_nextquota.setQuota_coupon(quota_coupon);
            quota_nextquota.setQuota_success(quota_success);
            quota_nextquota.setQuota_enable_type(quota_nextquota.getQuota_type());
        }
        return quota_nextquota;
    }

    /**
     * Returns [unfinished loan, built next-loan entry]. The first may be null. The second comes
     * from getQuota_nextLoan, which reads quota_nextquota. When that is null the call throws, the
     * exception is swallowed and the list keeps only the first entry, e.g. [null] when both are
     * missing.
     */
    public List<LoanData> getLoans() {
        List<LoanData> loans = new ArrayList<>();
        try {
            loans.add(getQuota_uncommitted());
            loans.add(getQuota_nextLoan());
        }catch (Exception e){}
        return loans;
    }

    /**
     * An existing unfinished loan is marked with quota_enable_type 1 whatever its own data says.
     */
    private LoanItem getQuota_uncommitted() {
        if(null!=quota_uncommitted) {
            quota_uncommitted.setQuota_view_type(quota_type);
            quota_uncommitted.setQuota_coupon(quota_coupon);
            quota_uncommitted.setQuota_success(quota_success);
            quota_uncommitted.setQuota_enable_type(1);
        }
        return quota_uncommitted;
    }
    /**
     * Creates a new LoanItem on every call, with quota_enable_type 0 and the next quota's amount.
     * For example, a next quota of 3000 gives loan_amount 3000, with the other LoanItem fields at
     * their defaults. It needs quota_nextquota to be non-null.
     */
    private LoanItem getQuota_nextLoan() {
        LoanItem quota_nextLoan = new LoanItem();//未开通项目申请
        quota_nextLoan.setQuota_view_type(quota_type);
        quota_nextLoan.setQuota_coupon(quota_coupon);
        quota_nextLoan.setQuota_success(quota_success);
        quota_nextLoan.setQuota_enable_type(0);
        quota_nextLoan.setLoan_amount(quota_nextquota.getQuota_amount());
        return quota_nextLoan;
    }

    public QuotaFlow getQuota_flow() {
        return quota_flow;
    }

    /**
     * Same shape as getLoans with the active loan first: [in-loan item or null, built next-loan
     * entry], or one element when quota_nextquota is null.
     */
    public List<LoanData> getInLoans() {
        List<LoanData> loans = new ArrayList<>();
        try {
            loans.add(getQuota_inloan());
            loans.add(getQuota_nextLoan());
        }catch (Exception e){}
        return loans;
    }

    private LoanItem getQuota_inloan() {
        if(null!=quota_inloan) {
            quota_inloan.setQuota_view_type(quota_type);
            quota_inloan.setQuota_coupon(quota_coupon);
            quota_inloan.setQuota_success(quota_success);
            quota_inloan.setQuota_enable_type(1);
        }
        return quota_inloan;
    }

    /**
     * Returns an empty string, not null, when there is no active loan; otherwise the loan number
     * is returned as stored, which may itself be null.
     */
    public String getInLoanNumber(){
        return quota_inloan==null?"":quota_inloan.getLoan_number();
    }



    @Override
    public String toString() {
        // Prints the quota fields and nested objects; user_frozen and user_frozen_days are not
        // included.
        return "LoanQuotaResp{" +
                "quota_type=" + quota_type +
                ", quota_success=" + quota_success +
                ", quota_coupon=" + quota_coupon +
                ", quota_myquota=" + quota_myquota +
                ", quota_nextquota=" + quota_nextquota +
                ", quota_uncommitted=" + quota_uncommitted +
                ", quota_flow=" + quota_flow +
                ", quota_inloan=" + quota_inloan +
                '}';
    }

    /**
     * Common base for the quota-list entries, holding the values the outer response copies in
     * through these setters.
     */
    public static class LoanData implements Serializable{

        private int quota_view_type;
        private int quota_success;
        private int quota_coupon;

        //是否还有借款机会
        private int quota_enable_type;

        public int getQuota_view_type() {
            return quota_view_type;
        }

        public void setQuota_view_type(int quota_view_type) {
            this.quota_view_type = quota_view_type;
        }

        public int getQuota_success() {
            return quota_success;
        }
        public void setQuota_success(int quota_success) {
            this.quota_success = quota_success;
        }
        public int getQuota_coupon() {
            return quota_coupon;
        }
        public void setQuota_coupon(int quota_coupon) {
            this.quota_coupon = quota_coupon;
        }
        public int getQuota_enable_type() {
            return quota_enable_type;
        }
        /**
         * Set to 1 for an existing unfinished or active loan, 0 for the built next-loan entry, and
         * the item's own quota_type for quota items.
         */
        public void setQuota_enable_type(int quota_enable_type) {
            this.quota_enable_type = quota_enable_type;
        }

        @Override
        public String toString() {
            return "LoanData{" +
                    "quota_view_type=" + quota_view_type +
                    ", quota_success=" + quota_success +
                    ", quota_coupon=" + quota_coupon +
                    ", quota_enable_type=" + quota_enable_type +
                    '}';
        }
    }

    /**
     * Progress of the loan currently in its borrowing cycle, with the steps of its flow.
     */
    public static class QuotaFlow implements Serializable{
        //以下是处于借款周期中的
        private String loan_number;//订单 编号，不为空
        private int loan_state;//借款的状态
        private int loan_schedule;//当前进度条走到哪一步
        private List<NodeStep> loan_flowdata;//状态对应的节点

        public String getLoan_number() {
            return loan_number;
        }

        public int getLoan_state() {
            return loan_state;
        }

        public int getLoan_schedule() {
            return loan_schedule;
        }

        /**
         * Sorts the stored list in place by ascending flow_number before returning it, so it stays
         * reordered afterwards, for toString too. For example, steps numbered 3, 1, 2 come back as
         * 1, 2, 3. When loan_flowdata is null the sort throws, the exception is swallowed and null
         * is returned.
         */
        public List<NodeStep> getLoan_flowdata() {
            try {
                Collections.sort(loan_flowdata, new Comparator<NodeStep>() {
                    @Override
                    public int compare(NodeStep o1, NodeStep o2) {
                        return o1.getFlow_number()<o2.getFlow_number()?-1:1;
                    }
                });
            }catch (Exception e){
            }
            return loan_flowdata;
        }
        @Override
        public String toString() {
            return "QuotaFlow{" +
                    "loan_number='" + loan_number + '\'' +
                    ", loan_state=" + loan_state +
                    ", loan_schedule=" + loan_schedule +
                    ", loan_flowdata=" + loan_flowdata +
                    '}';
        }

        public static class NodeStep implements Serializable{
            private int flow_number;//节点编号
            private String flow_name;//节点名称
            private String flow_remark;//节点描述

            public int getFlow_number() {
                return flow_number;
            }

            public String getFlow_name() {
                return flow_name;
            }

            public String getFlow_remark() {
                return flow_remark;
            }

            @Override
            public String toString() {
                return "NodeStep{" +
                        "flow_number=" + flow_number +
                        ", flow_name='" + flow_name + '\'' +
                        ", flow_remark='" + flow_remark + '\'' +
                        '}';
            }
        }
    }

    /**
     * A loan entry in the quota lists. An entry built by getQuota_nextLoan has only loan_amount
     * and the LoanData fields set.
     */
    public static class LoanItem extends LoanData implements Serializable{
        //借款中的有才有的
        private String loan_number;//订单 编号
        private int loan_amount;//借款金额
        private int loan_interval;//周期时间
        private int loan_type;//借款周期类型
        private String loan_enddate;//截止时间
        private int loan_overdue;//逾期时间(天)
        private int loan_day;//还款时间
        private BigDecimal loan_tearfee;//撕单费

        public String getLoan_number() {
            return loan_number;
        }

        public int getLoan_amount() {
            return loan_amount;
        }

        public void setLoan_amount(int loan_amount) {
            this.loan_amount = loan_amount;
        }

        public int getLoan_interval() {
            return loan_interval;
        }

        public TimeType getLoan_type() {
            return TimeType.valueOf(loan_type);
        }

        public String getLoan_enddate() {
            return loan_enddate;
        }

        public int getLoan_overdue() {
            return loan_overdue;
        }

        public int getLoan_day() {
            return loan_day;
        }
        /**
         * Reads the BigDecimal through doubleValue, so on a built entry, whose loan_tearfee is
         * never set, this throws NullPointerException.
         */
        public double getLoan_tearfee() {
            return loan_tearfee.doubleValue();
        }

        @Override
        public String toString() {
            // Prints only LoanItem's own fields, not the LoanData values copied in by the outer
            // response.
            return "LoanItem{" +
                    "loan_number='" + loan_number + '\'' +
                    ", loan_amount=" + loan_amount +
                    ", loan_interval=" + loan_interval +
                    ", loan_type=" + loan_type +
                    ", loan_enddate='" + loan_enddate + '\'' +
                    ", loan_overdue=" + loan_overdue +
                    ", loan_day=" + loan_day +
                    ", loan_tearfee=" + loan_tearfee +
                    '}';
        }
    }
    /**
     * A quota entry; the outer getters copy its quota_type into quota_enable_type.
     */
    public static class QuotaItem extends LoanData  implements Serializable{
        private int quota_id;
        private String quota_name;
        private int quota_amount;
        private String quota_rmark;
        private int quota_type;

        public int getQuota_id() {
            return quota_id;
        }

        public String getQuota_name() {
            return quota_name;
        }

        public int getQuota_amount() {
            return quota_amount;
        }

        public String getQuota_remark() {
            return quota_rmark;
        }

        public int getQuota_type() {
            return quota_type;
        }

        @Override
        public String toString() {
            return "QuotaItem{" +
                    "quota_id=" + quota_id +
                    ", quota_name='" + quota_name + '\'' +
                    ", quota_amount=" + quota_amount +
                    ", quota_rmark='" + quota_rmark + '\'' +
                    ", quota_type=" + quota_type +
                    '}';
        }
    }
}
