/*
 * Stores the logged-in user's session values, as strings, a boolean and an int, in the private
 * "user_session" SharedPreferences file. Login state is derived from the token alone, and clear
 * wipes everything except the phone number. Identity image URLs are stored per slot and per
 * identity type, under keys built by imageKey. Every write uses apply, so it is visible to later
 * reads at once but reaches disk asynchronously.
 */
package com.daldafen.sudai.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 登录用户的会话数据(SharedPreferences): token、手机号、验证码、推送别名、身份证图片地址
 */
public class UserSession {

    private static final String PREFS_NAME = "user_session";

    /**
     * Keys within the user_session file; clear removes all of them except KEY_PHONE.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CODE = "code";
    private static final String KEY_ALIAS_BOUND = "alias_bound";
    private static final String KEY_IDENTITY_STATE = "identity_state";

    /** 身份证图片位置: a 正面, b 反面, c 手持自拍, d 人脸 */
    private static final String SLOT_FRONT = "a";
    private static final String SLOT_BACK = "b";
    private static final String SLOT_SELFIE = "c";
    private static final String SLOT_FACE = "d";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as null.
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getToken(Context context) {
        return getString(context, KEY_TOKEN);
    }

    public static void saveToken(Context context, String token) {
        putString(context, KEY_TOKEN, token);
    }

    public static boolean isLogin(Context context) {
        // A null token and an empty token both count as logged out.
        return !TextUtils.isEmpty(getToken(context));
    }

    public static String getPhone(Context context) {
        return getString(context, KEY_PHONE);
    }

    public static void savePhone(Context context, String phone) {
        putString(context, KEY_PHONE, phone);
    }

    public static String getCode(Context context) {
        return getString(context, KEY_CODE);
    }

    public static void saveCode(Context context, String code) {
        putString(context, KEY_CODE, code);
    }

    public static boolean isAliasBound(Context context) {
        // Defaults to false when never set, and again after clear.
        return prefs(context).getBoolean(KEY_ALIAS_BOUND, false);
    }

    public static void setAliasBound(Context context, boolean bound) {
        prefs(context).edit().putBoolean(KEY_ALIAS_BOUND, bound).apply();
    }

    public static void setUserIdentityState(Context context, int state) {
        prefs(context).edit().putInt(KEY_IDENTITY_STATE, state).apply();
    }

    /**
     * 退出登录: 清除会话数据, 只保留手机号(登录页回填)
     */
    public static void clear(Context context) {
        String phone = getPhone(context);
        // The Editor applies clear before any puts, whatever the call order, so the saved phone
        // survives; a null phone removes the key instead.
        prefs(context).edit().clear().putString(KEY_PHONE, phone).apply();
    }

    private static String imageKey(String slot, int identityType) {
        // For example, slot "a" with identity type 2 gives "identity_a_2", so each identity type
        // keeps its own four images.
        return "identity_" + slot + "_" + identityType;
    }

    /**
     * The same identityType must be passed to the matching getter to read the URL back.
     */
    public static void saveIdentityFront(Context context, int identityType, String url) {
        putString(context, imageKey(SLOT_FRONT, identityType), url);
    }

    public static String getIdentityFront(Context context, int identityType) {
        return getString(context, imageKey(SLOT_FRONT, identityType));
    }

    public static void saveIdentityBack(Context context, int identityType, String url) {
        putString(context, imageKey(SLOT_BACK, identityType), url);
    }

    public static String getIdentityBack(Context context, int identityType) {
        return getString(context, imageKey(SLOT_BACK, identityType));
    }

    public static void saveIdentitySelfie(Context context, int identityType, String url) {
        putString(context, imageKey(SLOT_SELFIE, identityType), url);
    }

    public static String getIdentitySelfie(Context context, int identityType) {
        return getString(context, imageKey(SLOT_SELFIE, identityType));
    }

    public static void saveFaceImage(Context context, int identityType, String url) {
        putString(context, imageKey(SLOT_FACE, identityType), url);
    }

    public static String getFaceImage(Context context, int identityType) {
        return getString(context, imageKey(SLOT_FACE, identityType));
    }
}
