// Stand-in for the GDT (Tencent) ad SDK: a reward video that loads and then plays through its listener.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import standin.AdNetworkStandIn;

public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdNetworkStandIn.post(() -> {
            if (!AdNetworkStandIn.hasId(posId)) {
                listener.onError(AdError.noPosId());
                return;
            }
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * Nothing plays, unlike the SDK's video: show and expose come at once, then after SHOW_MS
     * completion, reward and close, even when not loaded.
     */
    public void showAD() {
        shown = true;
        AdNetworkStandIn.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        AdNetworkStandIn.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward();
            listener.onADClose();
        }, AdNetworkStandIn.SHOW_MS);
    }
}
