/*
 * Shows a 640x100 banner view inside the host ad layout and passes on the banner's events. load
 * goes ahead only when the banner view class can be found. handle then builds the view on the UI
 * thread and registers this adapter as its listener. Each event is first reported to the base
 * class and then posted to the app's IAdListener, which is fetched lazily from the layout's config
 * manager. After a failed request the adapter rotates to the next configured source, and it tells
 * the app only once the last source has failed.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.managers.plugin.DebugManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.BannerAdView;

import java.util.Hashtable;

public class BannerAdapter extends AdNetworkAdapter implements IAdListener {
    private BannerAdView banner = null;
    private IAdListener iAdListener = null;

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // The class is looked up by name so that a missing view class is logged here instead
            // of the load going ahead.
            Class.forName("com.seldeno.sdk.comm.view.BannerAdView");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("BannerAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into Banner Logic");
        // The layout and its activity may both be gone by the time handle runs; if either is
        // missing, the call ends silently.
        final BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> serverInfo = new Hashtable<>();
                serverInfo.put("includeLocation", "false");
                DebugManager.init();
                // "mode" holds the opposite of the debug mode flag, written as the text "true" or
                // "false".
                serverInfo.put("mode", "" + !DebugManager.getMode().getValue());
                serverInfo.put("animation", "false");
                serverInfo.put("width", "640");
                serverInfo.put("height", "100");
                // key1 of the current ration is passed to the view to identify the placement.
                banner = new BannerAdView(activity, ration.getKey1(), serverInfo);
                adsLayout.addView(banner);
                banner.setAggAdListener(BannerAdapter.this);
            }
        });
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {
    }

    /**
     * Destroys and drops the banner after the base cleanup, so a second call does nothing more.
     */
    @Override
    public void clean() {
        super.clean();
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }

    @Override
    public void onADReceive() {
        LogUtil.d("onADReceive");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        super.pushOnFill(adsLayout, ration);
        if (checkAdListener(adsLayout)) {
            // Posting through the layout makes the app callback run on the UI thread.
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADReceive();
                }
            });
        }
    }

    @Override
    public void onADPresent() {
        LogUtil.d("onAdPresent");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        super.pushOnShow(adsLayout, ration);
        if (checkAdListener(adsLayout)) {
                adsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        iAdListener.onADPresent();
                    }
                });
        }
        // The slide is started even when no app listener is set.
        adsLayout.startBannerSlide();
    }

    @Override
    public void onADClicked() {
        LogUtil.d("onADClicked");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        super.pushOnclick(adsLayout, ration);
        if (checkAdListener(adsLayout)) {
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADClicked();
                }
            });
        }
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADDismissed() {
    }

    @Override
    public void onADClose() {
    }

    @Override
    public void onNoAD(final AdMessage errorCode) {
        LogUtil.d("BannerAdapter request ad failed!");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // Example: with rationSize 3, a failure at rotateAdCount 0 or 1 rotates at once to the
        // next source. At 2 the app gets onNoAD, but only if a listener exists.
        if (adsLayout.rotateAdCount < (adsLayout.rationSize - 1)) {
            adsLayout.rotateDelay(0);
        } else if (checkAdListener(adsLayout)) {
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onNoAD(errorCode);
                }
            });
        }
    }

    @Override
    protected int networkType() {
        // Fixed type code for this adapter; the other adapters return 6002 to 6004.
        return 6001;
    }

    /**
     * Caches the first non-null listener from the config manager. It returns false only while none
     * is available and never looks the listener up again once one is cached.
     */
    public boolean checkAdListener(BaseAdView adsLayout) {
        if (null == iAdListener) {
            iAdListener = adsLayout.adsConfigManager.getAdListener();
            return (null != iAdListener);
        }
        return true;

    }
}
