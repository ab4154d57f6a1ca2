/*
 * Builds a location report request: each setter stores the string and passes it unchanged, under
 * the field's name, to addSortSign.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

public class LocationReq extends HeaderReq {
    /**
     * These fields are package-private, so code in the same package can assign them directly, and
     * such values never reach addSortSign.
     */
    String location_latitude;
    String location_longitude;
    String location_address;
    String location_other;


    public void setLocation_latitude(String location_latitude) {
        this.location_latitude = location_latitude;
        addSortSign("location_latitude",location_latitude);
    }

    public void setLocation_longitude(String location_longitude) {
        this.location_longitude = location_longitude;
        addSortSign("location_longitude",location_longitude);
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
        addSortSign("location_address",location_address);
    }

    public void setLocation_other(String location_other) {
        this.location_other = location_other;
        addSortSign("location_other",location_other);
    }
}
