/*
 * Sets operator on a HeaderReq request and forwards it to addSortSign; writing the package-visible
 * field directly skips that call.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

public class PhoneForgetReq extends HeaderReq {
    String operator;

    public void setOperator(String operator) {
        this.operator = operator;
        addSortSign("operator", operator);
    }
}
