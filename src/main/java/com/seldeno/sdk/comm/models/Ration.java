/*
 * Fields have only getters and nothing in this class sets them, so they keep Java defaults (0,
 * null) unless filled from outside.
 */
package com.seldeno.sdk.comm.models;

import java.io.Serializable;

/** One ad source of a slot's config: network type (adtype), server ad type, channel, limit and keys. */
public class Ration implements Serializable {
    private int adtype;
    private int serverAdType;
    private String channel_name;
    private int daily_imp_limit;
    private String key1;
    private String key2;
    private int width;
    private int height;

    public int getAdtype() {
        return adtype;
    }

    public int getServerAdType() {
        return serverAdType;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public int getDaily_imp_limit() {
        return daily_imp_limit;
    }

    public String getKey1() {
        return key1;
    }

    public String getKey2() {
        return key2;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Shows up in log lines such as the one AdConfigManager writes when it drops a ration from
        // the rotation. width and height are left out.
        return "Ration{adtype=" + adtype + ", serverAdType=" + serverAdType + ", channel_name=" + channel_name
                + ", daily_imp_limit=" + daily_imp_limit + ", key1=" + key1 + ", key2=" + key2 + "}";
    }
}
