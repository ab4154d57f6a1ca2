/*
 * Holds the province and city picked for the work address as id and name pairs, filled through
 * setters. Only the city name has a getter. The object is Serializable, so it can be stored or
 * passed whole.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;

/**
 * 单位地址的省市 (本地缓存)
 */
public class ProfessAddress implements Serializable {

    private int proId;
    private String proName;
    private int cityId;
    private String cityName;

    public void setProId(int proId) {
        this.proId = proId;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
