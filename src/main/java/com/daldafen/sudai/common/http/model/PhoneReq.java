/*
 * Sets a mobile value on a HeaderReq request and forwards the same pair to addSortSign.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

public class PhoneReq extends HeaderReq {
    String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
        addSortSign("mobile", mobile);
    }
}
