// Stand-in for the CSJ (Pangle, ByteDance) ad SDK: loads splash, express and reward video ads; fills when
// the slot has a code id, reports onError otherwise.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworkStandIn;

public class TTAdNative {
    static final int NO_AD = 20001;
    /** Interaction type of the stand-in's ads: a landing page (the callers treat 4 as an app download). */
    static final int LANDING_PAGE = 2;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * timeoutMs is ignored, so onTimeout is never called in this stub, whereas the real SDK calls
     * onTimeout when loading outlasts the timeout.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        AdNetworkStandIn.post(() -> {
            if (!AdNetworkStandIn.hasId(slot.codeId)) {
                listener.onError(NO_AD, "no ad: empty code id");
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        AdNetworkStandIn.post(() -> {
            if (!AdNetworkStandIn.hasId(slot.codeId)) {
                listener.onError(NO_AD, "no ad: empty code id");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, slot.expressWidth, slot.expressHeight));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        AdNetworkStandIn.post(() -> {
            if (!AdNetworkStandIn.hasId(slot.codeId)) {
                listener.onError(NO_AD, "no ad: empty code id");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            listener.onRewardVideoCached();
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
