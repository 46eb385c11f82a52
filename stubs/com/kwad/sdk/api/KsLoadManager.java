// Stand-in for the KS (Kuaishou) ad SDK: loads splash, feed and reward video ads; fills when the scene
// has a position id (above 0), reports onError otherwise.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworkStandIn;

public class KsLoadManager {
    private static final int NO_AD = 40003;

    KsLoadManager() {
    }

    /**
     * Loads finish on the next post with no network call, and any positive pos id fills; the real
     * SDK can report no ad even for a valid position.
     */
    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        AdNetworkStandIn.post(() -> {
            if (scene.posId <= 0) {
                listener.onError(NO_AD, "no ad: no pos id");
                return;
            }
            listener.onSplashScreenAdLoad(new KsSplashScreenAd());
        });
    }

    public void loadFeedAd(KsScene scene, FeedAdListener listener) {
        AdNetworkStandIn.post(() -> {
            if (scene.posId <= 0) {
                listener.onError(NO_AD, "no ad: no pos id");
                return;
            }
            List<KsFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < scene.adNum; i++) {
                ads.add(new KsFeedAd());
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        AdNetworkStandIn.post(() -> {
            if (scene.posId <= 0) {
                listener.onError(NO_AD, "no ad: no pos id");
                return;
            }
            List<KsRewardVideoAd> ads = new ArrayList<>();
            ads.add(new KsRewardVideoAd());
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }
}
