/*
 * Generic wrapper for the reply to a mobile verification request: a status code, a system message,
 * a task id and a payload whose type T the caller chooses. Only getters are exposed.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

public class MobileAuthResp<T> implements Serializable{
    private int code;//状态码
    private String message;//string 系统消息
    private String task_id;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getTask_id() {
        return task_id;
    }

    @Override
    public String toString() {
        return "MobileAuthResp{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", task_id='" + task_id + '\'' +
                ", data=" + data +
                '}';
    }
}
