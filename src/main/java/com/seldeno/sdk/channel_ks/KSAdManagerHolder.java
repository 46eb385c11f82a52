package com.seldeno.sdk.channel_ks;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;

/**
 * Initialises the KS SDK once, with the app id of the first ration that needs it.
 */
public class KSAdManagerHolder {
    private static boolean sInit;

    /**
     * Only the first call's app id counts. Synchronized against concurrent first calls.
     */
    public static synchronized void init(Context context, String appId) {
        if (!sInit) {
            KsAdSDK.init(context, appId);
            sInit = true;
        }
    }
}
