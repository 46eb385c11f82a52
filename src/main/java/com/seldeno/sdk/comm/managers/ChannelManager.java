/*
 * On first getInstance, creates one instance of each listed adapter and calls its load(this),
 * letting it add its class to channelClasses under its network type. The adapter array itself is
 * local to the constructor.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;

import com.seldeno.sdk.channel_csj.CSJNativeADAdapter;
import com.seldeno.sdk.channel_csj.CSJRewardVideoAdapter;
import com.seldeno.sdk.channel_csj.CSJSplashAdapter;
import com.seldeno.sdk.channel_gdt.GdtBannerAdapter;
import com.seldeno.sdk.channel_gdt.GdtInterstitialAdapter;
import com.seldeno.sdk.channel_gdt.GdtNativeADAdapter;
import com.seldeno.sdk.channel_gdt.GdtRewardVideoAdapter;
import com.seldeno.sdk.channel_gdt.GdtSplashAdapter;
import com.seldeno.sdk.channel_ks.KSBannerAdapter;
import com.seldeno.sdk.channel_ks.KSInterstitialAdapter;
import com.seldeno.sdk.channel_ks.KSNativeADAdapter;
import com.seldeno.sdk.channel_ks.KSRewardVideoAdapter;
import com.seldeno.sdk.channel_ks.KSSplashAdapter;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.adapters.BannerAdapter;
import com.seldeno.sdk.comm.adapters.InterstitialAdapter;
import com.seldeno.sdk.comm.adapters.NativeADAdapter;
import com.seldeno.sdk.comm.adapters.RewardVideoAdapter;
import com.seldeno.sdk.comm.adapters.SplashAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registry of network type to adapter class; each adapter's load() decides whether it registers. */
public class ChannelManager {
    private static ChannelManager instance;
    /**
     * A ConcurrentHashMap allows reads from other threads without locking. If two adapters put the
     * same key, the later one in the array wins.
     */
    public Map<Integer, Class<? extends AdNetworkAdapter>> channelClasses = new ConcurrentHashMap<>();

    private ChannelManager() {
        AdNetworkAdapter[] adapters = {new BannerAdapter(), new SplashAdapter(), new NativeADAdapter(),
                new InterstitialAdapter(), new RewardVideoAdapter(),
                new GdtBannerAdapter(), new GdtSplashAdapter(), new GdtNativeADAdapter(),
                new GdtInterstitialAdapter(), new GdtRewardVideoAdapter(),
                new CSJSplashAdapter(), new CSJNativeADAdapter(), new CSJRewardVideoAdapter(),
                new KSBannerAdapter(), new KSInterstitialAdapter(), new KSSplashAdapter(),
                new KSNativeADAdapter(), new KSRewardVideoAdapter()};
        // load runs in array order, on the thread that first calls getInstance.
        for (AdNetworkAdapter adapter : adapters) {
            adapter.load(this);
        }
    }

    public static ChannelManager getInstance(Context context) {
        if (instance == null) {
            // Double-checked lazy creation, so the registry is built once even if several threads
            // call getInstance together.
            synchronized (ChannelManager.class) {
                if (instance == null)
                    instance = new ChannelManager();
            }
        }
        return instance;
    }
}
