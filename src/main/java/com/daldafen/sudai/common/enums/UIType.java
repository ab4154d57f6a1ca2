package com.daldafen.sudai.common.enums;

/**
 * 借款页显示的面板(广播 LOAN_STATE_CHANGED 的 KEY_LOAN_STATE_CHANGED_TYPE)
 */
public enum UIType {
    /** 借款进度 */
    LOAN_STEP(1),
    /** 额度(可借款) */
    LOAN_LOANS(2),
    /** 还款 */
    LOAN_REPAYMENT(3),
    /** 账户冻结 */
    LOAN_LIMIT(4);

    private final int value;

    UIType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
