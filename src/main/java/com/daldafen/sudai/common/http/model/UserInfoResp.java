/*
 * Server payload with two counts for the user, coupons held and people invited, both plain ints.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

/**
 * 用户的优惠券数和邀请人数
 */
public class UserInfoResp implements Serializable {

    private int user_coupon;
    private int user_invite;

    public int getUser_coupon() {
        return user_coupon;
    }

    public int getUser_invite() {
        return user_invite;
    }
}
