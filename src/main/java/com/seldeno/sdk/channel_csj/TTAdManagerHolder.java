package com.seldeno.sdk.channel_csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Initialises the CSJ SDK once, with the app id of the first ration that needs it.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Later calls do nothing, even with another app id. Synchronized so that two first calls
     * cannot both initialise.
     */
    public static synchronized void init(Context context, String appId) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
            sInit = true;
        }
    }
}
