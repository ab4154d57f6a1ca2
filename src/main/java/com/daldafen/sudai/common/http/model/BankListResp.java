/*
 * One bank from the bank list, holding its server id and name plus a check flag set locally for
 * selection. Being Serializable, it can travel in an Intent or Bundle.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

/**
 * 银行列表项
 */
public class BankListResp implements Serializable {

    private int bank_id;
    private String bank_name;
    // 本地选中状态
    private boolean check;

    public int getBank_id() {
        return bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
