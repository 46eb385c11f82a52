/*
 * Top-level answer of the ad server: a return code and the list of ads, of which NativeImageAdView
 * uses only the first.
 */
package com.seldeno.sdk.comm.models.bean;

import java.util.List;

public class AdResponse {
    private String returncode;
    private List<AdEntity> ads;

    public String getReturncode() {
        return returncode;
    }

    public List<AdEntity> getAds() {
        return ads;
    }
}
