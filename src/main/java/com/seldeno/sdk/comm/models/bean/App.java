/*
 * Describes the requesting app and ad slot inside an ad request: slot id and size, the ad type as
 * a string, and the app's package name, version and name. It has setters only; the values leave
 * the object when the enclosing request is serialized.
 */
package com.seldeno.sdk.comm.models.bean;

/** The requesting app and slot. */
public class App {
    private String ads_id;
    /**
     * Width and height stay 0 when never set.
     */
    private int ads_width;
    private int ads_height;
    private String adtype;
    private String app_pkgname;
    private String app_ver;
    private String app_name;

    public void setAds_id(String ads_id) {
        this.ads_id = ads_id;
    }

    public void setAds_width(int ads_width) {
        this.ads_width = ads_width;
    }

    public void setAds_height(int ads_height) {
        this.ads_height = ads_height;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setApp_pkgname(String app_pkgname) {
        this.app_pkgname = app_pkgname;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }
}
