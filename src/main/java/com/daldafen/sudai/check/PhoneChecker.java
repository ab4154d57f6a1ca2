package com.daldafen.sudai.check;

/**
 * 手机号格式检查
 */
public class PhoneChecker {

    /**
     * 1 开头的 11 位数字; null 不是手机号
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
