/*
 * Builds the request for a mobile-carrier verification step: identity details, phone number,
 * service password, SMS and authorization codes, plus a task id and stage. Each setter stores its
 * value and hands it to addSortSign under the matching field name, so the keys passed on are
 * exactly those whose setters were called. auth_type is the only int and goes as decimal text; the
 * strings pass through unchanged, null included.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

public class MobileAuthReq extends HeaderReq{

    private int auth_type;//认证类型
    private String user_name;//姓名
    private String user_identity_card;//身份证号
    private String user_mobile;//手机号
    private String user_servicepass;//服务密码
    private String user_smscode;//短信验证码
    private String user_authcode;//授权码
    /**
     * task_id and task_stage are handled like the other strings; MobileAuthResp carries a task_id
     * of its own.
     */
    private String task_id;
    private String task_stage;

    public void setAuth_type(int auth_type) {
        this.auth_type = auth_type;
        addSortSign("auth_type",String.valueOf(auth_type));
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
        addSortSign("user_name",user_name);
    }

    public void setUser_identity_card(String user_identity_card) {
        this.user_identity_card = user_identity_card;
        addSortSign("user_identity_card",user_identity_card);
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
        addSortSign("user_mobile",user_mobile);
    }

    public void setUser_servicepass(String user_servicepass) {
        this.user_servicepass = user_servicepass;
        addSortSign("user_servicepass",user_servicepass);
    }

    public void setUser_smscode(String user_smscode) {
        this.user_smscode = user_smscode;
        addSortSign("user_smscode",user_smscode);
    }

    public void setUser_authcode(String user_authcode) {
        this.user_authcode = user_authcode;
        addSortSign("user_authcode",user_authcode);
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
        addSortSign("task_id",task_id);
    }

    public void setTask_stage(String task_stage) {
        this.task_stage = task_stage;
        addSortSign("task_stage",task_stage);
    }


    @Override
    public String toString() {
        // Prints the stored values of all nine fields, whether or not their setters were called.
        return "MobileAuthReq{" +
                "auth_type=" + auth_type +
                ", user_name='" + user_name + '\'' +
                ", user_identity_card='" + user_identity_card + '\'' +
                ", user_mobile='" + user_mobile + '\'' +
                ", user_servicepass='" + user_servicepass + '\'' +
                ", user_smscode='" + user_smscode + '\'' +
                ", user_authcode='" + user_authcode + '\'' +
                ", task_id='" + task_id + '\'' +
                ", task_stage='" + task_stage + '\'' +
                '}';
    }
}
