package com.seldeno.sdk.comm.models;

/** How an own-server creative is rendered, set by AdApi from the ad's admt. */
public enum AdType {
    VAST, PARAMTER, HTML
}
