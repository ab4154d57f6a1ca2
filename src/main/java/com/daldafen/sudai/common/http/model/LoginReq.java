/*
 * Builds the login request from the phone number, verification code, device details and an invite
 * value. Each setter stores the value and passes it to addSortSign under a key equal to the field
 * name, turning the two int fields into text with String.valueOf. Fields never set through a
 * setter keep their defaults and are not passed on. Calling a setter again passes the new value to
 * addSortSign again.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

public class LoginReq extends HeaderReq{
    private String user_mobile;
    private String user_code;
    private int user_device_type;
    private String user_device_brand;
    private String user_device_version;
    private String user_device_sense;
    private String user_device_mac;
    private String user_device_imsi;
    private int user_invite;    //邀请报名

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
        addSortSign("user_mobile",user_mobile);
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
        addSortSign("user_code",user_code);
    }



    /**
     * An int, so a device type of 2 is registered as the text "2"; String fields are passed as
     * given, including null.
     */
    public void setUser_device_type(int user_device_type) {
        this.user_device_type = user_device_type;
        addSortSign("user_device_type",String.valueOf(user_device_type));
    }

    public void setUser_device_brand(String user_device_brand) {
        this.user_device_brand = user_device_brand;
        addSortSign("user_device_brand",user_device_brand);
    }

    public void setUser_device_version(String user_device_version) {
        this.user_device_version = user_device_version;
        addSortSign("user_device_version",user_device_version);
    }

    public void setUser_device_sense(String user_device_sense) {
        this.user_device_sense = user_device_sense;
        addSortSign("user_device_sense",user_device_sense);
    }


    /**
     * Turned into text like the device type, e.g. 0 becomes "0".
     */
    public void setUser_invite(int user_invite) {
        this.user_invite = user_invite;
        addSortSign("user_invite",String.valueOf(user_invite));
    }

    public void setUser_device_mac(String user_device_mac) {
        this.user_device_mac = user_device_mac;
        addSortSign("user_device_mac",user_device_mac);
    }

    public void setUser_device_imsi(String user_device_imsi) {
        this.user_device_imsi = user_device_imsi;
        addSortSign("user_device_imsi",user_device_imsi);
    }



    @Override
    public String toString() {
        // Prints every stored field, including ones never passed to addSortSign, whose defaults
        // show as null or 0.
        return "LoginReq{" +
                "user_mobile='" + user_mobile + '\'' +
                ", user_code='" + user_code + '\'' +
                ", user_device_type=" + user_device_type +
                ", user_device_brand='" + user_device_brand + '\'' +
                ", user_device_version='" + user_device_version + '\'' +
                ", user_device_sense='" + user_device_sense + '\'' +
                ", user_device_mac='" + user_device_mac + '\'' +
                ", user_device_imsi='" + user_device_imsi + '\'' +
                ", user_invite=" + user_invite +
                '}';
    }
}
