package com.seldeno.sdk.comm.models.bean;

/** Ad request to the own ad server (sent as JSON). */
public class AdsRequest {
    /**
     * Set-only: serialization reads the fields, so their names are the JSON keys.
     */
    private App app;
    private Device device;
    private String sdk_ver;

    public void setApp(App app) {
        this.app = app;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }
}
