/*
 * Collects request parameters in a key-sorted map and turns them into two outputs: headers
 * carrying the token and an MD5 of the signing string, and a Base64 JSON body. Callers add
 * parameters, call setSignature, set the token, then read getHeaders and encryptConent. The
 * signature is a snapshot taken at the setSignature call.
 */
package com.daldafen.sudai.common.http.model.base;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求基类: 收集签名参数(按 key 排序), 生成请求头 (accessToken, signature) 和加密的请求体.
 * 签名串 = 按 key 顺序拼接的 key+value; signature = 签名串的 MD5 (小写十六进制).
 * 请求体 = 签名参数 JSON 的 Base64 (不换行).
 */
public class HeaderReq implements Serializable {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    // transient: subclasses (SelfInfoResp) are also stored and read with Gson
    private transient TreeMap<String, String> sortSigns;
    private transient String signature;
    private transient String token;

    public HeaderReq() {
    }

    /**
     * The map is created on first use, so an instance whose transient field is still null (for
     * example after deserialization) still works.
     */
    private TreeMap<String, String> getSortSigns() {
        if (null == sortSigns) {
            sortSigns = new TreeMap<>();
        }
        return sortSigns;
    }

    /**
     * A null value removes the key, dropping it from both signature and body. A repeated key
     * replaces its earlier value.
     */
    public void addSortSign(String key, String value) {
        if (null == value) {
            getSortSigns().remove(key);
        } else {
            getSortSigns().put(key, value);
        }
    }

    public void setSignature() {
        StringBuilder plain = new StringBuilder();
        // TreeMap iterates in key order, so adding "b"="2" then "a"="1" gives the signing string
        // "a1b2".
        for (Map.Entry<String, String> entry : getSortSigns().entrySet()) {
            plain.append(entry.getKey()).append(entry.getValue());
        }
        signature = plain.toString();
    }

    public void setSignature(String plain) {
        signature = plain;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("accessToken", null == token ? "" : token);
        // Without setSignature, this sends the MD5 of an empty string.
        headers.put("signature", md5(null == signature ? "" : signature));
        return headers;
    }

    public String encryptConent(HeaderReq req) {
        // This serializes the argument's map, not this instance's. A TreeMap keeps key order in
        // the JSON.
        return encryptConent(new Gson().toJson(req.getSortSigns()));
    }

    public String encryptConent(String json) {
        // NO_WRAP keeps the body on one line, with no inserted line breaks.
        return Base64.encodeToString(json.getBytes(UTF_8), Base64.NO_WRAP);
    }

    private static String md5(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte such as -1 into 255, giving "ff". The result is
                // 32 lowercase hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
