/*
 * Shows a 600x500 interstitial view inside the host ad layout and passes on its events. It follows
 * the same path as the other adapters: a class check in load, view creation on the UI thread in
 * handle, then each event reported to the base class and posted to the app's IAdListener. Closing
 * marks the layout as closed and takes it out of its parent view. A failed request rotates to the
 * next configured source while any are left, and the app is notified only after the last one
 * fails.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.managers.plugin.DebugManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.InterstitialAdView;

import java.util.Hashtable;

public class InterstitialAdapter extends AdNetworkAdapter implements IAdListener {
    private InterstitialAdView interstitialAD = null;
    private IAdListener iAdListener = null;

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // A missing interstitial view class is logged, and the base load is skipped.
            Class.forName("com.seldeno.sdk.comm.view.InterstitialAdView");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("InterstitialAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into Interstitial Logic");
        final BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // Views can only be built and attached on the UI thread, so this work is queued there
        // whatever thread handle runs on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> serverInfo = new Hashtable<>();
                serverInfo.put("includeLocation", "false");
                DebugManager.init();
                // "mode" is the opposite of the debug mode flag, as the text "true" or "false".
                serverInfo.put("mode", "" + !DebugManager.getMode().getValue());
                serverInfo.put("width", "600");
                serverInfo.put("height", "500");
                serverInfo.put("animation", "false");//动画效果
                interstitialAD = new InterstitialAdView(activity, ration.getKey1(), serverInfo);
                interstitialAD.setAggAdListener(InterstitialAdapter.this);
                adsLayout.addView(interstitialAD);
            }
        });
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {
    }

    @Override
    public void clean() {
        // After the base cleanup, the view is destroyed and the field cleared, so repeated calls
        // are harmless.
        super.clean();
        if (interstitialAD != null) {
            interstitialAD.destroy();
            interstitialAD = null;
        }
    }

    /**
     * Fetches the app listener once and keeps it. It returns false only while the config manager
     * has none to give.
     */
    public boolean checkAdListener(BaseAdView adsLayout) {
        if (null == iAdListener) {
            iAdListener = adsLayout.adsConfigManager.getAdListener();
            return (null != iAdListener);
        }
        return true;
    }

    @Override
    public void onADReceive() {
        LogUtil.d("onAdReceive");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // The fill is reported to the base class even when the app has no listener.
        super.pushOnFill(adsLayout, ration);
        if (checkAdListener(adsLayout)) {
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADReceive();
                }
            });
        }
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADPresent() {
        LogUtil.d("onADPresent");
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
    }

    @Override
    public void onADClicked() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        super.pushOnclick(adsLayout, ration);
        LogUtil.d("onADClicked");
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
    public void onADClose() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // The layout is marked closed before the app hears about it and before it is removed.
        adsLayout.setClosed(true);
        if (checkAdListener(adsLayout)) {
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADClose();
                }
            });
        }
        // Removing the layout from its parent takes the interstitial off screen; a layout that is
        // already detached is left alone.
        if (adsLayout.getParent() != null) {
            ((ViewGroup) adsLayout.getParent()).removeView(adsLayout);
        }
        LogUtil.d("onADClose");
    }

    @Override
    public void onADDismissed() {
    }

    @Override
    public void onNoAD(final AdMessage errorCode) {
        LogUtil.d("onNoAds");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // When sources remain, the left test is true and the listener is not looked up. When none
        // remain, the listener is fetched, and nothing happens if there is none.
        if (adsLayout.rotateAdCount < (adsLayout.rationSize - 1) || checkAdListener(adsLayout)) {
            if (adsLayout.rotateAdCount >= (adsLayout.rationSize - 1)) {
                adsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        iAdListener.onNoAD(errorCode);
                    }
                });
            } else {
                // Example: with rationSize 2, a failure at rotateAdCount 0 rotates to the second
                // source. A failure at 1 reaches the app as onNoAD.
                if (adsLayout.rationSize > 1) {
                    adsLayout.rotateDelay(0);
                }
            }
        }
    }

    @Override
    protected int networkType() {
        // Fixed type code for the interstitial adapter.
        return 6004;
    }
}
