/*
 * Loads and shows an interstitial ad through an external ad SDK and passes its events to the
 * host's ad listener and to the base class's fill, show and click reporting. handle destroys any
 * earlier ad, builds a new one with an anonymous SDK listener that forwards to this adapter's
 * public methods of the same name, then requests the ad and calls show. On receipt show is called
 * again, the host is told and fill is pushed. A no-ad result rotates to the next ration while one
 * is left and otherwise reports no ad. clean destroys the current ad.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAdapter extends AdNetworkAdapter {

    /**
     * Holds at most one ad, because handle closes and destroys the previous one before creating
     * the next.
     */
    private UnifiedInterstitialAD unifiedInterstitialAD = null;
    /**
     * Filled lazily by checkAggAdListener; it has no initializer, so it starts as null.
     */
    private IAdListener iAdListener;

    @Override
    public int networkType() {
        return 5104;
    }

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // If the SDK class is missing only an error is logged and super.load is skipped.
            Class.forName("com.qq.e.ads.interstitial2.UnifiedInterstitialAD");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtInterstitialAdapter load failed e = " + e.toString());
        }

    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt Interstitial");
        final BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        // An ad left over from an earlier handle call is closed, destroyed and cleared before a
        // new one is built.
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.close();
            unifiedInterstitialAD.destroy();
            unifiedInterstitialAD = null;
        }
        // Each SDK callback forwards to this adapter's public method of the same name.
        UnifiedInterstitialADListener unifiedInterstitialADListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                GdtInterstitialAdapter.this.onADReceive();
            }

            /**
             * 视频素材广告缓存成功
             */
            @Override
            public void onVideoCached() {
                GdtInterstitialAdapter.this.onVideoCached();
            }

            @Override
            public void onNoAD(AdError adError) {
                GdtInterstitialAdapter.this.onNoAD(adError);
            }

            @Override
            public void onADOpened() {
                GdtInterstitialAdapter.this.onADOpened();
            }

            @Override
            public void onADExposure() {
                GdtInterstitialAdapter.this.onADExposure();
            }

            @Override
            public void onADClicked() {
                GdtInterstitialAdapter.this.onADClicked();
            }

            @Override
            public void onADLeftApplication() {
                GdtInterstitialAdapter.this.onADLeftApplication();
            }

            @Override
            public void onADClosed() {
                GdtInterstitialAdapter.this.onADClosed();
            }

        };
        // key1 and key2 of the ration become the constructor arguments.
        unifiedInterstitialAD = new UnifiedInterstitialAD(activity, ration.getKey1(), ration.getKey2(), unifiedInterstitialADListener);

        unifiedInterstitialAD.loadAD();
        // show is called right after the request here, and again in onADReceive.
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.show();
        }
    }

    public void onADReceive() {
        LogUtil.d("Gdt Interstitial onAdReceive");
        // Uses the field set in handle; the ad is shown before the host listener is told and
        // before fill is pushed.
        unifiedInterstitialAD.show();
        if (checkAggAdListener()) {
            iAdListener.onADReceive();
        }
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout != null) {
            super.pushOnFill(adsLayout, ration);
        }
    }

    public void onVideoCached() {
        LogUtil.d(" gdt onVideoCached");
    }

    public void onNoAD(AdError error) {
        LogUtil.d("Gdt Interstitial  onNoAdscode = " + error.getErrorCode() + " msg =" + error.getErrorMsg());
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // With rationSize 1 and rotateAdCount 0, 0 < 0 fails, so onNoAD is sent only if a listener
        // is found. With rationSize 3 and rotateAdCount 1, rotateDelay(0) runs. A cleared layout
        // stops all of this.
        if (adsLayout.rotateAdCount < adsLayout.rationSize - 1 || checkAggAdListener()) {
            if (adsLayout.rotateAdCount >= adsLayout.rationSize - 1) {
                iAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
            } else if (adsLayout.rationSize > 1) {
                adsLayout.rotateDelay(0);
            }
        }
    }

    /**
     * Only reads the layout reference; no event is sent and nothing is pushed.
     */
    public void onADOpened() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null)
            return;
    }

    public void onADExposure() {
        LogUtil.d("Gdt Interstitial  onADExposure");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        if (checkAggAdListener()) {
            // Present goes to the host and show statistics are pushed only when a listener is
            // available.
            iAdListener.onADPresent();
            super.pushOnShow(adsLayout, ration);
        }
    }

    public void onADClicked() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        LogUtil.d("Gdt Interstitial onADClicked");
        if (checkAggAdListener()) {
            iAdListener.onADClicked();
            super.pushOnclick(adsLayout, ration);
        }
    }

    public void onADLeftApplication() {
        LogUtil.d("Gdt Interstitial onADLeftApplication");
        // Only the host listener hears of this; no statistics are pushed.
        if (checkAggAdListener()) {
            iAdListener.onADLeftApplication();
        }
    }

    public void onADClosed() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout != null) {
            // Mark the layout closed first, even without a listener, and then notify the host.
            adsLayout.setClosed(true);
        }
        if (checkAggAdListener()) {
            iAdListener.onADClose();
        }
        LogUtil.d("Gdt Interstitial onADClosed");
    }

    @Override
    public void clean() {
        // Base cleanup runs first. The field is then cleared, so a later clean or handle skips
        // destroy.
        super.clean();
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.destroy();
            unifiedInterstitialAD = null;
        }
    }

    private boolean checkAggAdListener() {
        // Once cached, the listener is reused and never fetched again. While the layout is gone
        // and nothing is cached, it returns false and callers send nothing.
        if (iAdListener == null) {
            BaseAdView adsLayout = adsLayoutReference.get();
            if (adsLayout == null) {
                return false;
            }
            iAdListener = adsLayout.adsConfigManager.getAdListener();
            return iAdListener != null;
        } else {
            return true;
        }
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {

    }
}
