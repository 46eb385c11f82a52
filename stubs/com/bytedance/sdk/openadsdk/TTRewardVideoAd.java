// Stand-in for the CSJ (Pangle, ByteDance) ad SDK: a reward video that plays through its listener on show.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.AdNetworkStandIn;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored; Pangle reports app download progress to this listener.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        AdNetworkStandIn.post(listener::onAdShow);
        AdNetworkStandIn.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
            listener.onAdClose();
        }, AdNetworkStandIn.SHOW_MS);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        default void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        }
    }
}
