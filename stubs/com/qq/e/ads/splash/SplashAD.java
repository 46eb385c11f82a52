// Stand-in for the GDT (Tencent) ad SDK: a splash that shows a placeholder, ticks each second and is
// dismissed when its time is up.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.AdNetworkStandIn;

public class SplashAD {
    private static final long TICK_MS = 1000;
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * skipContainer and fetchDelay are ignored here; in the SDK the first serves as the skip
     * button and the second limits how long fetching may take.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdNetworkStandIn.post(() -> {
            if (!AdNetworkStandIn.hasId(posId)) {
                listener.onNoAD(AdError.noPosId());
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + AdNetworkStandIn.SHOW_MS);
            container.addView(AdNetworkStandIn.placeholder(activity, "GDT splash", AdNetworkStandIn.GDT, v -> listener.onADClicked()));
            listener.onADPresent();
            listener.onADExposure();
            for (long left = AdNetworkStandIn.SHOW_MS; left > 0; left -= TICK_MS) {
                final long millisLeft = left;
                AdNetworkStandIn.postDelayed(() -> listener.onADTick(millisLeft), AdNetworkStandIn.SHOW_MS - left);
            }
            AdNetworkStandIn.postDelayed(listener::onADDismissed, AdNetworkStandIn.SHOW_MS);
        });
    }
}
