package com.seldeno.sdk.comm.managers;

import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IAdListenerManager;
import com.seldeno.sdk.comm.pi.IRewardVidoListenerManager;
import com.seldeno.sdk.comm.pi.ISplashManager;
import com.seldeno.sdk.comm.pi.RewardVideoListener2;
import com.seldeno.sdk.comm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad view's slot config (filled by ConfigReloadTask) and the app's listener for that view.
 */
public class AdConfigManager implements IAdListenerManager, ISplashManager, IRewardVidoListenerManager {
    public int adWidth;
    private List<Ration> rations = new ArrayList<>();
    private ExtraConfig extraConfig;
    private int index;
    private Ration current;
    private IAdListener adListener;
    private ISplashAdListener splashAdListener;
    private RewardVideoListener2 videoListener;

    /**
     * Each constructor sets one listener, and the getters for the other two return null.
     */
    public AdConfigManager(IAdListener adListener) {
        this.adListener = adListener;
    }

    public AdConfigManager(ISplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    public AdConfigManager(RewardVideoListener2 videoListener) {
        this.videoListener = videoListener;
    }

    public synchronized void setConfig(List<Ration> rations, ExtraConfig extraConfig, int adWidth) {
        // Copied, so later changes to the caller's list do not reach the rotation, and removals
        // here do not reach the caller.
        this.rations = new ArrayList<>(rations);
        this.extraConfig = extraConfig;
        this.adWidth = adWidth;
        // A new config restarts the rotation at the first ration.
        index = 0;
    }

    /** The rations in config order, round and round; null when there are none. */
    public synchronized Ration nextRation() {
        if (rations.isEmpty()) {
            return null;
        }
        // Brings index back into range after the last pick or after removals. With 3 rations the
        // picks go 0, 1, 2, 0, …
        index %= rations.size();
        current = rations.get(index++);
        return current;
    }

    public synchronized List<Ration> getRations() {
        // The live list, not a copy, so removals by onAdapterNotFound show through it.
        return rations;
    }

    public ExtraConfig getExtraConfig() {
        return extraConfig;
    }

    /** The last ration handed out names a network no adapter is registered for: leave it out of the rotation. */
    public synchronized void onAdapterNotFound() {
        // Ration does not override equals, so only the same object matches. The result is -1 if
        // setConfig ran since the pick.
        int at = rations.indexOf(current);
        if (at >= 0) {
            LogUtil.d("no adapter for " + current + ", removed from the rotation");
            rations.remove(at);
            // Keeps the next pick on the ration after the removed one. With A, B, C, picking B
            // leaves index 2; removing B gives A, C with index 1, so C comes next.
            if (at < index) {
                index--;
            }
        }
    }

    @Override
    public IAdListener getAdListener() {
        return adListener;
    }

    @Override
    public ISplashAdListener getSplashAdListener() {
        return splashAdListener;
    }

    @Override
    public RewardVideoListener2 getVideoListener() {
        return videoListener;
    }

    /** The slot's "extra" config: how many seconds a banner stays before the next rotation. */
    public static class ExtraConfig {
        public long refreshInterval;
    }
}
