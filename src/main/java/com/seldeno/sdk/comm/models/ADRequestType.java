package com.seldeno.sdk.comm.models;

/** Ad kinds as the ad server's request field "adtype" names them (reward video, "5", is sent by RewardVideoAdapter). */
public enum ADRequestType {
    /**
     * Kept as strings, as they are sent in the request. The views parse them to ints for getType.
     */
    BANNER("1"), SPLASH("2"), NATIVE("3"), INTERSTITIAL("4");

    private final String type;

    ADRequestType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}
