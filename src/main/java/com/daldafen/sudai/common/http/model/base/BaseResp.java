/*
 * Generic envelope for each server reply, exposing the code, the message and the typed data.
 */
package com.daldafen.sudai.common.http.model.base;

import java.io.Serializable;

/**
 * 服务端响应: {"code":int, "msg":String, "data":T}, code 1 为成功
 */
public class BaseResp<T> implements Serializable {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * This can be null. LoginManager's login checks both code and data before reading the token.
     */
    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseResp{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
