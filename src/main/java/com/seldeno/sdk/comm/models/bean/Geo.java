/*
 * A longitude and latitude pair for Device.geo; both stay 0.0 until set.
 */
package com.seldeno.sdk.comm.models.bean;

public class Geo {
    private double lon;
    private double lat;

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
