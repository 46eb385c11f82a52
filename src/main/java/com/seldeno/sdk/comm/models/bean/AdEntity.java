/*
 * Holds one ad from the ad server's answer: its markup (adm), image, click and deeplink targets,
 * an app package, arrays of tracking URLs (imgtracking, thclkurl and the deeplink, download and
 * install lists) and optional video data. It is Serializable, so an instance can travel whole in
 * an Intent extra or a Bundle. Only refresh, skipPreflight and adtype have setters; every other
 * field has a getter only and keeps the value it was built with.
 */
package com.seldeno.sdk.comm.models.bean;

import com.seldeno.sdk.comm.models.AdType;

import java.io.Serializable;

/** One ad of the own ad server's answer. */
public class AdEntity implements Serializable {
    private int admt;
    private int refresh;
    private boolean skipPreflight;
    private AdType adtype;
    private int adct;
    private String adm;
    private String imgurl;
    private String clickurl;
    private String deeplink;
    private String app_package;
    /**
     * NativeImageAdView.doTracking passes this array to reportUrls when the ad is shown.
     */
    private String[] imgtracking;
    private String[] thclkurl;
    private String[] deeplink_urls;
    private String[] download_urls;
    private String[] downloaded_urls;
    private String[] install_urls;
    private String[] installed_urls;
    private ADVideoEntity video;

    public int getAdmt() {
        return admt;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public boolean isSkipPreflight() {
        return skipPreflight;
    }

    public void setSkipPreflight(boolean skipPreflight) {
        this.skipPreflight = skipPreflight;
    }

    public AdType getAdtype() {
        return adtype;
    }

    public void setAdtype(AdType adtype) {
        this.adtype = adtype;
    }

    public int getAdct() {
        return adct;
    }

    public String getAdm() {
        return adm;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getClickurl() {
        return clickurl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getApp_package() {
        return app_package;
    }

    /**
     * The array getters return the stored arrays themselves, not copies, so a caller that changes
     * an element changes the entity.
     */
    public String[] getImgtracking() {
        return imgtracking;
    }

    public String[] getThclkurl() {
        return thclkurl;
    }

    public String[] getDeeplink_urls() {
        return deeplink_urls;
    }

    public String[] getDownload_urls() {
        return download_urls;
    }

    public String[] getDownloaded_urls() {
        return downloaded_urls;
    }

    public String[] getInstall_urls() {
        return install_urls;
    }

    public String[] getInstalled_urls() {
        return installed_urls;
    }

    public ADVideoEntity getVideo() {
        return video;
    }
}
