/*
 * Describes the requesting device inside an ad request: OS and version, identifiers (anid, imei,
 * imsi, mac), network (carrier, ip, conn), hardware (manu, model, density, pw, ph), user agent,
 * language, country, location and a checkapps list. Like App it has setters only, and every field
 * is a reference, so any field never set stays null.
 */
package com.seldeno.sdk.comm.models.bean;

import java.util.List;

/** The requesting device. */
public class Device {
    private String os;
    private String anid;
    private String os_ver;
    private String carrier;
    private String ip;
    private String mac;
    private String conn;
    private String manu;
    /**
     * The list is stored by reference, not copied, so later changes to the caller's list change
     * what is sent.
     */
    private List<String> checkapps;
    private String model;
    private String ua;
    private String imei;
    private String imsi;
    /**
     * pw and ph are strings here, while VideoAdsRequest keeps them as ints.
     */
    private String pw;
    private String ph;
    /**
     * A string here but a float in VideoAdsRequest.
     */
    private String density;
    private Geo geo;
    private String lan;
    private String country;

    public void setOs(String os) {
        this.os = os;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setOs_ver(String os_ver) {
        this.os_ver = os_ver;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setConn(String conn) {
        this.conn = conn;
    }

    public void setManu(String manu) {
        this.manu = manu;
    }

    public void setCheckapps(List<String> checkapps) {
        this.checkapps = checkapps;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
