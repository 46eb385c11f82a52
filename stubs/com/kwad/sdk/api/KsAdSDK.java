// Stand-in for the KS (Kuaishou) ad SDK: its entry point; the load manager exists once init has run.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static KsLoadManager loadManager;

    public static synchronized void init(Context context, String appId) {
        if (loadManager == null) {
            loadManager = new KsLoadManager();
        }
    }

    public static synchronized KsLoadManager getLoadManager() {
        return loadManager;
    }
}
