// Stand-in for the CSJ (Pangle, ByteDance) ad SDK: a splash whose view is a placeholder; once its
// listener is set it reports show, then time over a few seconds later.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.AdNetworkStandIn;

public class TTSplashAd {
    private final View view;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        view = AdNetworkStandIn.placeholder(context, "CSJ splash", AdNetworkStandIn.CSJ, v -> {
            if (listener != null) listener.onAdClicked(v, TTAdNative.LANDING_PAGE);
        });
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return TTAdNative.LANDING_PAGE;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        AdNetworkStandIn.post(() -> listener.onAdShow(view, TTAdNative.LANDING_PAGE));
        AdNetworkStandIn.postDelayed(listener::onAdTimeOver, AdNetworkStandIn.SHOW_MS);
    }

    /**
     * Ignored; Pangle reports app download progress to this listener.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
