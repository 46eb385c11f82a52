// Stand-in for the GDT (Tencent) ad SDK: a banner that fills itself with a placeholder when it has a pos id.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.AdNetworkStandIn;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ignored, so the banner loads once, while GDT reloads it every given number of seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        AdNetworkStandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (!AdNetworkStandIn.hasId(posId)) {
                listener.onNoAD(AdError.noPosId());
                return;
            }
            removeAllViews();
            addView(AdNetworkStandIn.placeholder(getContext(), "GDT banner", AdNetworkStandIn.GDT, v -> listener.onADClicked()));
            listener.onADReceive();
            AdNetworkStandIn.post(() -> {
                if (listener != null) listener.onADExposure();
            });
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
