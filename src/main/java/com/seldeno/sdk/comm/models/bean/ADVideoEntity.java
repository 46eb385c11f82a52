/*
 * Data holder with getters only and no setters here, so every field stays null unless filled from
 * outside. The arrays and the list are returned as stored, so callers share and can modify them.
 */
package com.seldeno.sdk.comm.models.bean;

import java.io.Serializable;
import java.util.List;

/** The video part of a reward-video ad. */
public class ADVideoEntity implements Serializable {
    private String url;
    private String title;
    private String desc;
    private String icon;
    private String logo;
    private String c_url;
    /**
     * Both arrays start null and are returned directly, not copied.
     */
    private String[] impurls;
    private String[] clkurls;
    /**
     * Each entry pairs a tracktype with its URLs; the list keeps entries in stored order.
     */
    private List<Playtracksinfo> playtracksinfo;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getLogo() {
        return logo;
    }

    public String getC_url() {
        return c_url;
    }

    public String[] getImpurls() {
        return impurls;
    }

    public String[] getClkurls() {
        return clkurls;
    }

    public List<Playtracksinfo> getPlaytracksinfo() {
        return playtracksinfo;
    }

    /** Tracking URLs to ping when playback reaches a track type. */
    public static class Playtracksinfo implements Serializable {
        private int tracktype;
        private String[] urls;

        public int getTracktype() {
            return tracktype;
        }

        public String[] getUrls() {
            return urls;
        }
    }
}
