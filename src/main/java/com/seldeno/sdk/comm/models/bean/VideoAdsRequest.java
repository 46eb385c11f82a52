/*
 * Collects the reward-video request's parameters: slot id (adid), app details, device details,
 * screen and slot size, orientation and network. It has setters only; the values leave the object
 * when it is turned into the query string of the video ad URL.
 */
package com.seldeno.sdk.comm.models.bean;

/** Reward-video request; its fields become the query parameters of the video ad URL. */
public class VideoAdsRequest {
    private String adid;
    private String conn;
    private String appname;
    private String model;
    private String ua;
    private String appv;
    private String uuid;
    private String mac;
    /**
     * devicetype, height, width, density, orientation, pw and ph are primitives that default to 0,
     * so an unset one cannot be told apart from an explicit 0 once sent; the string fields stay
     * null instead.
     */
    private int devicetype;
    private String osv;
    private String brand;
    private int height;
    private int width;
    private String adtype;
    private String os;
    /**
     * A float here, whereas Device keeps density as a string, so the same screen value must be set
     * in each form separately.
     */
    private float density;
    private String anid;
    private String ip;
    private String carrier;
    private String pkgname;
    private int orientation;
    /**
     * pw and ph are ints here but strings in Device, so the same values need converting before
     * being set on both.
     */
    private int pw;
    private int ph;

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setConn(String conn) {
        this.conn = conn;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setAppv(String appv) {
        this.appv = appv;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPw(int pw) {
        this.pw = pw;
    }

    public void setPh(int ph) {
        this.ph = ph;
    }
}
