/*
 * Loads a banner ad through an external ad SDK, places it in the host's BaseAdView and passes its
 * events to the host's ad listener and to the base class's fill, show and click reporting. handle
 * builds one banner view with an anonymous SDK listener that only forwards each callback to the
 * public method of the same name. Those methods read the layout through adsLayoutReference and
 * fetch the host listener lazily. A no-ad result rotates to the next ration while one is left and
 * otherwise reports no ad. clean destroys the banner view.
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
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAdapter extends AdNetworkAdapter {

    /**
     * Created in handle, added to the layout in onADReceive, and destroyed and cleared in clean.
     */
    private UnifiedBannerView unifiedBannerView = null;
    /**
     * Filled lazily by checkAggAdListener and kept once non-null.
     */
    private IAdListener iAdListener = null;


    @Override
    public int networkType() {
        return 5101;
    }

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // If the SDK class cannot be found only an error is logged and super.load is skipped.
            Class.forName("com.qq.e.ads.banner2.UnifiedBannerView");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtBannerAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt Banner");
        final BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        // Each SDK callback forwards to this adapter's public method of the same name, so any
        // change in handling belongs in those methods.
        UnifiedBannerADListener unifiedBannerADListener = new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                GdtBannerAdapter.this.onNoAD(adError);
            }

            @Override
            public void onADReceive() {
                GdtBannerAdapter.this.onADReceive();
            }

            @Override
            public void onADExposure() {
                GdtBannerAdapter.this.onADExposure();
            }

            @Override
            public void onADClosed() {
                GdtBannerAdapter.this.onADClosed();
            }

            @Override
            public void onADClicked() {
                GdtBannerAdapter.this.onADClicked();
            }

            @Override
            public void onADLeftApplication() {
                GdtBannerAdapter.this.onADLeftApplication();
            }

            @Override
            public void onADOpenOverlay() {
                GdtBannerAdapter.this.onADOpenOverlay();
            }

            @Override
            public void onADCloseOverlay() {
                GdtBannerAdapter.this.onADCloseOverlay();
            }
        };
        // key1 and key2 of the ration are passed to the banner constructor. Refresh is set to 0
        // before loadAD is called.
        unifiedBannerView = new UnifiedBannerView(activity, ration.getKey1(), ration.getKey2(), unifiedBannerADListener);
        unifiedBannerView.setRefresh(0);
        // 轮询时间置0
        unifiedBannerView.loadAD();
    }

    public void onNoAD(AdError error) {
        LogUtil.d("Gdt Banner onNoAdscode = " + error.getErrorCode() + " msg =" + error.getErrorMsg());
        BaseAdView adsLayout = adsLayoutReference.get();
        // With rationSize 2, rotateAdCount 0 rotates at once. With rotateAdCount 1 the listener is
        // told there is no ad. If the layout is gone, the else branch still reports no ad when a
        // listener was cached earlier.
        if (adsLayout != null && adsLayout.rotateAdCount < adsLayout.rationSize - 1) {
            adsLayout.rotateDelay(0);
        } else if (checkAggAdListener()) {
            iAdListener.onNoAD(new AdMessage(10000, "Gdt NoAd."));
        }
    }

    /**
     * Fetches the host listener lazily and caches it.
     */
    private boolean checkAggAdListener() {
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

    public void onADReceive() {
        LogUtil.d("Gdt Banner onADReceive.");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // The banner view joins the layout only once an ad has arrived.
        adsLayout.addView(unifiedBannerView);

        if (checkAggAdListener()) {
            iAdListener.onADReceive();
        }
        // Fill is pushed even when no host listener is available.
        super.pushOnFill(adsLayout, ration);
    }

    public void onADExposure() {
        final BaseAdView adsLayout = adsLayoutReference.get();
        LogUtil.d("Gdt Banner onADExposure");
        if (adsLayout == null) {
            return;
        }
        if (checkAggAdListener()) {
            iAdListener.onADPresent();
            // Show statistics are pushed only together with the listener callback.
            super.pushOnShow(adsLayout, ration);
        }

        // This call runs even when no listener is available.
        adsLayout.startBannerSlide();
    }

    public void onADClosed() {
        LogUtil.d("Gdt Banner onADClosed");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout != null) {
            // The layout is marked closed before the listener is told, and is marked even when no
            // listener exists.
            adsLayout.setClosed(true);
        }
        if (checkAggAdListener()) {
            iAdListener.onADClose();
        }
    }

    public void onADClicked() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        LogUtil.d("Gdt Banner onADClicked");
        if (checkAggAdListener()) {
            iAdListener.onADClicked();
            // Click statistics are tied to listener availability, like show.
            super.pushOnclick(adsLayout, ration);
        }

    }

    /**
     * These three events are only logged; nothing reaches the host listener.
     */
    public void onADLeftApplication() {
        LogUtil.d("Gdt Banner onADLeftApplication");

    }

    public void onADOpenOverlay() {
        LogUtil.d("Gdt Banner onADOpenOverlay");
    }

    public void onADCloseOverlay() {
        LogUtil.d("Gdt Banner onADCloseOverlay");
    }

    @Override
    public void clean() {
        // Base cleanup runs first. The field is then cleared, so a second clean call skips
        // destroy.
        super.clean();
        if (unifiedBannerView != null) {
            unifiedBannerView.destroy();
            unifiedBannerView = null;
        }
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {
    }
}
