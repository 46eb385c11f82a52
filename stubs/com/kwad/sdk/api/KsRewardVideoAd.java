// Stand-in for the KS (Kuaishou) ad SDK: a reward video, usable once, that plays through its listener on show.
package com.kwad.sdk.api;

import android.app.Activity;

import standin.AdNetworkStandIn;

public class KsRewardVideoAd {
    private RewardAdInteractionListener listener;
    private boolean shown;

    KsRewardVideoAd() {
    }

    public boolean isAdEnable() {
        return !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the activity and config and always reaches the reward after SHOW_MS, though
     * onVideoPlayError shows that real plays can fail.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        AdNetworkStandIn.post(listener::onVideoPlayStart);
        AdNetworkStandIn.postDelayed(() -> {
            listener.onVideoPlayEnd();
            listener.onRewardVerify();
            listener.onPageDismiss();
        }, AdNetworkStandIn.SHOW_MS);
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }
}
