// Stand-in for the CSJ (Pangle, ByteDance) ad SDK: its entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    public static synchronized void init(Context context, TTAdConfig config) {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
    }

    /** The manager, once init has run. */
    public static synchronized TTAdManager getAdManager() {
        return adManager;
    }
}
