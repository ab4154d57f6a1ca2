package com.daldafen.sudai.common.db.model;

/**
 * A city (prefecture-level unit) in the local DB; id is its GB/T 2260 code, proId the code of its
 * province (ProTable.id).
 */
public class CityTable {

    private int id;

    private String cityName;

    private int proId;

    public CityTable() {
    }

    public CityTable(int id, String cityName, int proId) {
        this.id = id;
        this.cityName = cityName;
        this.proId = proId;
    }

    public int getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }
}
