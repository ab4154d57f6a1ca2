/*
 * Models a repayment reply: a loan_number plus three nested detail objects, one of a repayment
 * type and two of delay types with identical members, each a Serializable holder of plain fields
 * with getters and setters. No method computes or validates, so totals, rates and dates are stored
 * exactly as set and may disagree with their parts. The outer toString concatenates the toString
 * output of the nested objects, so each nested class controls how its own part reads, and a nested
 * reference that was never set prints as null.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

public class RePayResp implements Serializable {
    /**
     * Kept as text, not a number, so any leading zeros or letters in the value survive unchanged.
     */
    private String loan_number;

    /**
     * This field may stay null if it is never set; callers reading it must check before calling
     * its getters, or they get a NullPointerException.
     */
    private LoanRepayDetailedBean loan_repay_detailed;

    /**
     * Typed as the Min delay class; although that class has the same members as the Max class,
     * neither can be assigned to the other's field, so moving data between them needs
     * field-by-field copying.
     */
    private LoanDelayDetailedMinBean loan_delay_detailed_min;

    /**
     * Independent of the Min object: setting one never touches the other, and the two may hold the
     * same or differing values.
     */
    private LoanDelayDetailedMaxBean loan_delay_detailed_max;

    public String getLoan_number() {
        return loan_number;
    }

    public void setLoan_number(String loan_number) {
        this.loan_number = loan_number;
    }

    /**
     * Returns the stored reference itself, so changes made through the returned object show up in
     * this response and in its toString.
     */
    public LoanRepayDetailedBean getLoan_repay_detailed() {
        return loan_repay_detailed;
    }

    /**
     * Replaces the whole nested object; passing null clears it, after which toString prints
     * loan_repay_detailed=null.
     */
    public void setLoan_repay_detailed(LoanRepayDetailedBean loan_repay_detailed) {
        this.loan_repay_detailed = loan_repay_detailed;
    }

    public LoanDelayDetailedMinBean getLoan_delay_detailed_min() {
        return loan_delay_detailed_min;
    }

    public void setLoan_delay_detailed_min(LoanDelayDetailedMinBean loan_delay_detailed_min) {
        this.loan_delay_detailed_min = loan_delay_detailed_min;
    }

    public LoanDelayDetailedMaxBean getLoan_delay_detailed_max() {
        return loan_delay_detailed_max;
    }

    public void setLoan_delay_detailed_max(LoanDelayDetailedMaxBean loan_delay_detailed_max) {
        this.loan_delay_detailed_max = loan_delay_detailed_max;
    }

    @Override
    public String toString() {
        // String concatenation calls String.valueOf on each nested object, which is why a null
        // nested field prints null instead of throwing.
        return "RePayResp{" +
                "loan_number='" + loan_number + '\'' +
                ", loan_repay_detailed=" + loan_repay_detailed +
                ", loan_delay_detailed_min=" + loan_delay_detailed_min +
                ", loan_delay_detailed_max=" + loan_delay_detailed_max +
                '}';
    }

    /**
     * The class is static nested, so it can be created without a RePayResp instance. It implements
     * Serializable itself, which Java serialization of a RePayResp holding a non-null instance
     * requires; without it, writing would throw NotSerializableException.
     */
    public static class LoanRepayDetailedBean implements Serializable {
        /**
         * The end date is an unparsed String with no format check, so any comparison on it is a
         * text comparison unless a caller parses it.
         */
        private String loan_enddate;
        /**
         * Counts and amounts in this class are ints, so they cannot hold fractional parts; a
         * setter given a computed double needs an explicit cast, which truncates, so (int) 99.9
         * gives 99.
         */
        private int loan_actual;
        private int loan_amount;
        private int loan_trialfee;
        private int loan_adminfee;
        private int loan_coupon;
        private int loan_interest;
        private int loan_tearfee;
        /**
         * The total is stored, not summed: setting loan_amount to 1000 and loan_interest to 50
         * leaves loan_amount_total at 0 until its own setter is called.
         */
        private int loan_amount_total;
        private int loan_day;
        private int loan_interval;
        private int loan_type;
        private int loan_overdue;
        /**
         * The four rates are doubles, unlike the int fields around them, and they are kept as set
         * with no range check, so a negative or very large rate is accepted.
         */
        private double loan_interest_rate;
        private double loan_interest_overdue_rate;
        private double loan_adminfee_rate;
        private double loan_adminfee_overdue_rate;
        /**
         * This field is declared last in the first group and is read through the accessors placed
         * just below it; field order has no effect in Java.
         */
        private int  loan_delay;

        public int getLoan_delay() {
            return loan_delay;
        }

        public void setLoan_delay(int loan_delay) {
            this.loan_delay = loan_delay;
        }

        /**
         * These four tearfee fields are declared after some accessors. The int pair and the String
         * pair are separate fields, and nothing here keeps loan_tearfee_value in step with
         * loan_tearfee.
         */
        private int loan_tearfee_overdue;
        private int loan_tearfee_total;
        /**
         * The text forms are stored as given, so "12" here and 15 in loan_tearfee can exist at the
         * same time.
         */
        private String loan_tearfee_value;
        private String loan_tearfee_overdue_value;

        public int getLoan_tearfee_overdue() {
            return loan_tearfee_overdue;
        }

        public void setLoan_tearfee_overdue(int loan_tearfee_overdue) {
            this.loan_tearfee_overdue = loan_tearfee_overdue;
        }

        public int getLoan_tearfee_total() {
            return loan_tearfee_total;
        }

        public void setLoan_tearfee_total(int loan_tearfee_total) {
            this.loan_tearfee_total = loan_tearfee_total;
        }

        public String getLoan_tearfee_value() {
            return loan_tearfee_value;
        }

        public void setLoan_tearfee_value(String loan_tearfee_value) {
            this.loan_tearfee_value = loan_tearfee_value;
        }

        public String getLoan_tearfee_overdue_value() {
            return loan_tearfee_overdue_value;
        }

        public void setLoan_tearfee_overdue_value(String loan_tearfee_overdue_value) {
            this.loan_tearfee_overdue_value = loan_tearfee_overdue_value;
        }

        public String getLoan_enddate() {
            return loan_enddate;
        }

        public void setLoan_enddate(String loan_enddate) {
            this.loan_enddate = loan_enddate;
        }

        public int getLoan_amount() {
            return loan_amount;
        }

        public void setLoan_amount(int loan_amount) {
            this.loan_amount = loan_amount;
        }

        public int getLoan_trialfee() {
            return loan_trialfee;
        }

        public void setLoan_trialfee(int loan_trialfee) {
            this.loan_trialfee = loan_trialfee;
        }

        public int getLoan_adminfee() {
            return loan_adminfee;
        }

        public void setLoan_adminfee(int loan_adminfee) {
            this.loan_adminfee = loan_adminfee;
        }

        public int getLoan_interest() {
            return loan_interest;
        }

        public void setLoan_interest(int loan_interest) {
            this.loan_interest = loan_interest;
        }

        /**
         * loan_coupon is a separate int, and this class does not subtract it from any total.
         */
        public int getLoan_coupon() {
            return loan_coupon;
        }

        public void setLoan_coupon(int loan_coupon) {
            this.loan_coupon = loan_coupon;
        }

        /**
         * loan_actual is independent of loan_amount; the getter returns only what setLoan_actual
         * stored.
         */
        public int getLoan_actual() {
            return loan_actual;
        }

        public void setLoan_actual(int loan_actual) {
            this.loan_actual = loan_actual;
        }

        public int getLoan_tearfee() {
            return loan_tearfee;
        }

        public void setLoan_tearfee(int loan_tearfee) {
            this.loan_tearfee = loan_tearfee;
        }

        /**
         * Returns the stored total exactly; it is not recalculated from the fee, interest or
         * amount fields.
         */
        public int getLoan_amount_total() {
            return loan_amount_total;
        }

        public void setLoan_amount_total(int loan_amount_total) {
            this.loan_amount_total = loan_amount_total;
        }

        public int getLoan_day() {
            return loan_day;
        }

        public void setLoan_day(int loan_day) {
            this.loan_day = loan_day;
        }

        public int getLoan_interval() {
            return loan_interval;
        }

        public void setLoan_interval(int loan_interval) {
            this.loan_interval = loan_interval;
        }

        public int getLoan_type() {
            return loan_type;
        }

        public void setLoan_type(int loan_type) {
            this.loan_type = loan_type;
        }

        /**
         * loan_overdue is an int with no range check, and this class attaches no meaning to zero
         * or negative values.
         */
        public int getLoan_overdue() {
            return loan_overdue;
        }

        public void setLoan_overdue(int loan_overdue) {
            this.loan_overdue = loan_overdue;
        }

        /**
         * Returns the double as stored, including NaN or infinity if those were set, since the
         * setter does not filter.
         */
        public double getLoan_interest_rate() {
            return loan_interest_rate;
        }

        public void setLoan_interest_rate(double loan_interest_rate) {
            this.loan_interest_rate = loan_interest_rate;
        }

        public double getLoan_interest_overdue_rate() {
            return loan_interest_overdue_rate;
        }

        public void setLoan_interest_overdue_rate(double loan_interest_overdue_rate) {
            this.loan_interest_overdue_rate = loan_interest_overdue_rate;
        }

        public double getLoan_adminfee_rate() {
            return loan_adminfee_rate;
        }

        public void setLoan_adminfee_rate(double loan_adminfee_rate) {
            this.loan_adminfee_rate = loan_adminfee_rate;
        }

        public double getLoan_adminfee_overdue_rate() {
            return loan_adminfee_overdue_rate;
        }

        public void setLoan_adminfee_overdue_rate(double loan_adminfee_overdue_rate) {
            this.loan_adminfee_overdue_rate = loan_adminfee_overdue_rate;
        }

        @Override
        public String toString() {
            // Lists seventeen of the twenty-two fields in this fixed order; loan_delay,
            // loan_tearfee_overdue, loan_tearfee_total, loan_tearfee_value and
            // loan_tearfee_overdue_value are not part of the text.
            return "LoanRepayDetailedBean{" +
                    "loan_enddate='" + loan_enddate + '\'' +
                    ", loan_amount=" + loan_amount +
                    ", loan_trialfee=" + loan_trialfee +
                    ", loan_adminfee=" + loan_adminfee +
                    ", loan_interest=" + loan_interest +
                    ", loan_coupon=" + loan_coupon +
                    ", loan_actual=" + loan_actual +
                    ", loan_tearfee=" + loan_tearfee +
                    ", loan_amount_total=" + loan_amount_total +
                    ", loan_day=" + loan_day +
                    ", loan_interval=" + loan_interval +
                    ", loan_type=" + loan_type +
                    ", loan_overdue=" + loan_overdue +
                    ", loan_interest_rate=" + loan_interest_rate+
                    ", loan_interest_overdue_rate=" + loan_interest_overdue_rate +
                    ", loan_adminfee_rate=" + loan_adminfee_rate +
                    ", loan_adminfee_overdue_rate=" + loan_adminfee_overdue_rate +
                    '}';
        }
    }


    /**
     * Uses the same layout as the Max class: ten fields declared first, with the four tearfee
     * extras and loan_amount_total further down. Unlike LoanRepayDetailedBean, it has no coupon,
     * day, overdue or rate fields.
     */
    public static class LoanDelayDetailedMinBean implements Serializable {
        private String loan_enddate;
        private int loan_actual;
        private int loan_amount;
        private int loan_trialfee;
        private int loan_adminfee;
        private int loan_interest;
        private int loan_interval;
        private int loan_type;
        private int loan_tearfee;
        /**
         * loan_delay here is an ordinary int whose getter and setter come further down; it is
         * unrelated to the fields of the same name in the other nested classes.
         */
        private int loan_delay;

        /**
         * The accessors for the tearfee extras come before the fields they use; Java resolves
         * members across the whole class body, so this order compiles and behaves the same.
         */
        public int getLoan_tearfee_overdue() {
            return loan_tearfee_overdue;
        }

        public void setLoan_tearfee_overdue(int loan_tearfee_overdue) {
            this.loan_tearfee_overdue = loan_tearfee_overdue;
        }

        public int getLoan_tearfee_total() {
            return loan_tearfee_total;
        }

        public void setLoan_tearfee_total(int loan_tearfee_total) {
            this.loan_tearfee_total = loan_tearfee_total;
        }

        public String getLoan_tearfee_value() {
            return loan_tearfee_value;
        }

        public void setLoan_tearfee_value(String loan_tearfee_value) {
            this.loan_tearfee_value = loan_tearfee_value;
        }

        public String getLoan_tearfee_overdue_value() {
            return loan_tearfee_overdue_value;
        }

        public void setLoan_tearfee_overdue_value(String loan_tearfee_overdue_value) {
            this.loan_tearfee_overdue_value = loan_tearfee_overdue_value;
        }

        /**
         * These are the same four tearfee extras as in the other nested classes, each stored
         * without any conversion between the int and String forms.
         */
        private int loan_tearfee_overdue;
        private int loan_tearfee_total;
        private String loan_tearfee_value;
        private String loan_tearfee_overdue_value;



        /**
         * Reads loan_amount_total, which is declared only below this accessor and is set solely
         * through setLoan_amount_total.
         */
        public int getLoan_amount_total() {
            return loan_amount_total;
        }

        public void setLoan_amount_total(int loan_amount_total) {
            this.loan_amount_total = loan_amount_total;
        }

        /**
         * Defaults to 0 until set; it is not derived from loan_amount or any fee.
         */
        private int loan_amount_total;

        public String getLoan_enddate() {
            return loan_enddate;
        }

        public void setLoan_enddate(String loan_enddate) {
            this.loan_enddate = loan_enddate;
        }

        public int getLoan_amount() {
            return loan_amount;
        }

        public void setLoan_amount(int loan_amount) {
            this.loan_amount = loan_amount;
        }

        public int getLoan_trialfee() {
            return loan_trialfee;
        }

        public void setLoan_trialfee(int loan_trialfee) {
            this.loan_trialfee = loan_trialfee;
        }

        public int getLoan_adminfee() {
            return loan_adminfee;
        }

        public void setLoan_adminfee(int loan_adminfee) {
            this.loan_adminfee = loan_adminfee;
        }

        public int getLoan_interest() {
            return loan_interest;
        }

        public void setLoan_interest(int loan_interest) {
            this.loan_interest = loan_interest;
        }

        public int getLoan_interval() {
            return loan_interval;
        }

        public void setLoan_interval(int loan_interval) {
            this.loan_interval = loan_interval;
        }

        public int getLoan_type() {
            return loan_type;
        }

        public void setLoan_type(int loan_type) {
            this.loan_type = loan_type;
        }

        public int getLoan_tearfee() {
            return loan_tearfee;
        }

        public void setLoan_tearfee(int loan_tearfee) {
            this.loan_tearfee = loan_tearfee;
        }

        /**
         * Returns the int last passed to setLoan_delay, or 0 if it was never called.
         */
        public int getLoan_delay() {
            return loan_delay;
        }

        public void setLoan_delay(int loan_delay) {
            this.loan_delay = loan_delay;
        }

        public int getLoan_actual() {
            return loan_actual;
        }

        public void setLoan_actual(int loan_actual) {
            this.loan_actual = loan_actual;
        }

        @Override
        public String toString() {
            // Prints eleven of the fifteen fields; the four tearfee extras are not in the text,
            // while loan_delay and loan_amount_total are.
            return "LoanDelayDetailedMinBean{" +
                    "loan_enddate='" + loan_enddate + '\'' +
                    ", loan_amount=" + loan_amount +
                    ", loan_trialfee=" + loan_trialfee +
                    ", loan_adminfee=" + loan_adminfee +
                    ", loan_interest=" + loan_interest +
                    ", loan_interval=" + loan_interval +
                    ", loan_type=" + loan_type +
                    ", loan_tearfee=" + loan_tearfee +
                    ", loan_delay=" + loan_delay +
                    ", loan_actual=" + loan_actual +
                    ", loan_amount_total=" + loan_amount_total +
                    '}';
        }
    }

    /**
     * Has the same members and accessors as the Min class but is a separate type, so code handling
     * both must be written for each, and a change to one class does not carry over to the other.
     */
    public static class LoanDelayDetailedMaxBean implements Serializable {
        private String loan_enddate;
        private int loan_actual;
        private int loan_amount;
        private int loan_trialfee;
        private int loan_adminfee;
        private int loan_interest;
        private int loan_interval;
        private int loan_type;
        private int loan_tearfee;
        private int loan_delay;
        /**
         * Here loan_amount_total is declared with the first group, unlike in the Min class; its
         * position does not change behavior.
         */
        private int loan_amount_total;

        /**
         * The tearfee accessors again come before their fields, which are declared just below
         * them.
         */
        public int getLoan_tearfee_overdue() {
            return loan_tearfee_overdue;
        }

        public void setLoan_tearfee_overdue(int loan_tearfee_overdue) {
            this.loan_tearfee_overdue = loan_tearfee_overdue;
        }

        public int getLoan_tearfee_total() {
            return loan_tearfee_total;
        }

        public void setLoan_tearfee_total(int loan_tearfee_total) {
            this.loan_tearfee_total = loan_tearfee_total;
        }

        public String getLoan_tearfee_value() {
            return loan_tearfee_value;
        }

        public void setLoan_tearfee_value(String loan_tearfee_value) {
            this.loan_tearfee_value = loan_tearfee_value;
        }

        public String getLoan_tearfee_overdue_value() {
            return loan_tearfee_overdue_value;
        }

        public void setLoan_tearfee_overdue_value(String loan_tearfee_overdue_value) {
            this.loan_tearfee_overdue_value = loan_tearfee_overdue_value;
        }

        /**
         * Stored as given; nothing links the String value fields to the int fields.
         */
        private int loan_tearfee_overdue;
        private int loan_tearfee_total;
        private String loan_tearfee_value;
        private String loan_tearfee_overdue_value;
        /**
         * Returns the stored total, which is 0 until setLoan_amount_total is called; it is never
         * computed from parts.
         */
        public int getLoan_amount_total() {
            return loan_amount_total;
        }

        public void setLoan_amount_total(int loan_amount_total) {
            this.loan_amount_total = loan_amount_total;
        }

        public String getLoan_enddate() {
            return loan_enddate;
        }

        public void setLoan_enddate(String loan_enddate) {
            this.loan_enddate = loan_enddate;
        }

        public int getLoan_amount() {
            return loan_amount;
        }

        public void setLoan_amount(int loan_amount) {
            this.loan_amount = loan_amount;
        }

        public int getLoan_trialfee() {
            return loan_trialfee;
        }

        public void setLoan_trialfee(int loan_trialfee) {
            this.loan_trialfee = loan_trialfee;
        }

        public int getLoan_adminfee() {
            return loan_adminfee;
        }

        public void setLoan_adminfee(int loan_adminfee) {
            this.loan_adminfee = loan_adminfee;
        }

        public int getLoan_interest() {
            return loan_interest;
        }

        public void setLoan_interest(int loan_interest) {
            this.loan_interest = loan_interest;
        }

        public int getLoan_interval() {
            return loan_interval;
        }

        public void setLoan_interval(int loan_interval) {
            this.loan_interval = loan_interval;
        }

        public int getLoan_type() {
            return loan_type;
        }

        public void setLoan_type(int loan_type) {
            this.loan_type = loan_type;
        }

        public int getLoan_tearfee() {
            return loan_tearfee;
        }

        public void setLoan_tearfee(int loan_tearfee) {
            this.loan_tearfee = loan_tearfee;
        }

        public int getLoan_delay() {
            return loan_delay;
        }

        /**
         * Accepts any int, including negatives, with no check.
         */
        public void setLoan_delay(int loan_delay) {
            this.loan_delay = loan_delay;
        }

        public int getLoan_actual() {
            return loan_actual;
        }

        public void setLoan_actual(int loan_actual) {
            this.loan_actual = loan_actual;
        }

        @Override
        public String toString() {
            // Uses the same field order and selection as the Min toString, and only the class name
            // in the prefix differs, so logs can tell the two delay objects apart by that prefix.
            return "LoanDelayDetailedMaxBean{" +
                    "loan_enddate='" + loan_enddate + '\'' +
                    ", loan_amount=" + loan_amount +
                    ", loan_trialfee=" + loan_trialfee +
                    ", loan_adminfee=" + loan_adminfee +
                    ", loan_interest=" + loan_interest +
                    ", loan_interval=" + loan_interval +
                    ", loan_type=" + loan_type +
                    ", loan_tearfee=" + loan_tearfee +
                    ", loan_delay=" + loan_delay +
                    ", loan_actual=" + loan_actual +
                    ", loan_amount_total=" + loan_amount_total +
                    '}';
        }
    }
}
