/*
 * Shows a full-screen splash ad view inside the host ad layout and passes its events to the app's
 * ISplashAdListener, not to IAdListener. handle sizes the view to the screen and allows skipping,
 * then registers this adapter as the listener. Fill is only reported to the base class. Show,
 * click and close are reported and then passed to the splash listener, with close mapped to
 * onADDismissed. Failed requests rotate through the configured sources and reach the app only
 * after the last one fails.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;

import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.managers.plugin.DebugManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.util.DeviceInfo;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.SplashAdView;

import java.util.Hashtable;

public class SplashAdapter extends AdNetworkAdapter implements IAdListener {

    private SplashAdView splash = null;
    private ISplashAdListener splashAdListener = null;

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // When the splash view class is missing, the error is logged and the base load does
            // not run.
            Class.forName("com.seldeno.sdk.comm.view.SplashAdView");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("SplashAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into Splash Logic");
        // Nothing happens if the layout or its activity has been released.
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
                serverInfo.put("mode", "" + !DebugManager.getMode().getValue());
                // The width and height come from the screen of the activity's base context, so the
                // splash fills the display.
                serverInfo.put("width", String.valueOf(DeviceInfo.getScreenWidth(activity.getBaseContext())));
                serverInfo.put("height", String.valueOf(DeviceInfo.getScreenHeight(activity.getBaseContext())));
                // "canSkipAd" set to "true" makes the view show a skip button.
                serverInfo.put("canSkipAd", "true");//显示“跳过广告”的按钮
                serverInfo.put("animation", "false");//动画效果
                splash = new SplashAdView(activity, ration.getKey1(), serverInfo);
                adsLayout.addView(splash);
                splash.setAggAdListener(SplashAdapter.this);
            }
        });
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {

    }

    @Override
    public void clean() {
        // Only the reference is cleared here; the splash view itself is not destroyed.
        super.clean();
        if (splash != null) {
            splash = null;
        }
    }

    /**
     * Fetches the splash listener once and caches it. It returns false only while the config
     * manager has none.
     */
    private boolean checkSplashAdListener(BaseAdView adsLayout) {
        if (null == splashAdListener) {
            splashAdListener = adsLayout.adsConfigManager.getSplashAdListener();
            return (null != splashAdListener);
        }
        return true;
    }


    @Override
    public void onADReceive() {
        LogUtil.d("splash Ad onADReceive");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // No app callback is made on fill; the app first hears from the splash when it is shown.
        super.pushOnFill(adsLayout, ration);
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADPresent() {
        LogUtil.d("splash Ad Present");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        super.pushOnShow(adsLayout, ration);
        if (checkSplashAdListener(adsLayout)) {
            // Called directly on the current thread, unlike the other splash callbacks, which are
            // posted to the layout.
            splashAdListener.onADPresent();
        }
    }

    @Override
    public void onADClicked() {
        LogUtil.d("splash Ad Clicked");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        super.pushOnclick(adsLayout, ration);
        if (checkSplashAdListener(adsLayout)) {
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    splashAdListener.onADClicked();
                }
            });
        }
    }

    @Override
    public void onADClose() {
        LogUtil.d("splash Ad Close");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        if (checkSplashAdListener(adsLayout)) {
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    // A close from the view reaches the app as onADDismissed.
                    splashAdListener.onADDismissed();
                }
            });
        }
    }

    @Override
    public void onADDismissed() {

    }

    @Override
    public void onNoAD(final AdMessage errcode) {
        LogUtil.d("No splash AD");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // While sources remain, the listener lookup is skipped. At the last source, onNoAD is
        // posted only if a splash listener exists.
        if (adsLayout.rotateAdCount < (adsLayout.rationSize - 1) || checkSplashAdListener(adsLayout)) {
            if (adsLayout.rotateAdCount >= (adsLayout.rationSize - 1)) {
                adsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        splashAdListener.onNoAD(errcode);
                    }
                });
            } else {
                // Example: with rationSize 2, a failure at rotateAdCount 0 rotates to the second
                // source, and a failure at 1 goes to the app.
                if (adsLayout.rationSize > 1) {
                    adsLayout.rotateDelay(0);
                }
            }
        }
    }

    @Override
    protected int networkType() {
        // Fixed type code for the splash adapter.
        return 6002;
    }
}
