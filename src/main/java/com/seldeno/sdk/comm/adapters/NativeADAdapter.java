/*
 * Shows a 640x320 native image ad view inside the host ad layout and passes on its events. load
 * first checks that the view class exists. handle creates the view on the UI thread with the
 * ration's key1 and makes this adapter its listener. Fill, show and click events are reported to
 * the base class and then posted to the app's IAdListener, which is fetched lazily. A click is
 * also reported on the layout itself, and closing marks the layout as closed. After a failed
 * request the adapter rotates through the remaining sources before it tells the app.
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
import com.seldeno.sdk.comm.view.NativeImageAdView;

import java.util.Hashtable;

public class NativeADAdapter extends AdNetworkAdapter implements IAdListener {
    private NativeImageAdView nativeAD = null;
    private IAdListener iAdListener = null;

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // The class is resolved by name so that a missing native view only logs an error and
            // skips the base load.
            Class.forName("com.seldeno.sdk.comm.view.NativeImageAdView");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("NativeADAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into native logic");
        // Ends quietly when the layout or its activity is no longer available.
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
                // The negated debug mode flag is stored as the text "true" or "false".
                serverInfo.put("mode", "" + !DebugManager.getMode().getValue());
                serverInfo.put("width", "640");
                serverInfo.put("height", "320");
                serverInfo.put("animation", "false");//动画效果
                nativeAD = new NativeImageAdView(activity, ration.getKey1(), serverInfo);
                nativeAD.setAggAdListener(NativeADAdapter.this);
                adsLayout.addView(nativeAD);
            }
        });
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {
    }

    @Override
    public void clean() {
        // Destroys and clears the native view after the base cleanup; a second call finds null and
        // stops there.
        super.clean();
        if (nativeAD != null) {
            nativeAD.destroy();
            nativeAD = null;
        }
    }

    /**
     * Keeps the first listener the config manager returns. While that is null, each call asks
     * again and returns false.
     */
    private boolean checkAdListener(BaseAdView adsLayout) {
        if (null == iAdListener) {
            iAdListener = adsLayout.adsConfigManager.getAdListener();
            return (null != iAdListener);
        }
        return true;
    }

    @Override
    public void onADReceive() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // The fill is reported before, and whether or not, the app listener is found.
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
        LogUtil.d("onADClicked");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        super.pushOnclick(adsLayout, ration);
        // Unlike the banner and interstitial adapters, a click here is also reported on the
        // layout, in addition to pushOnclick.
        adsLayout.reportClick();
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
        // The app is notified first, and the layout is marked closed afterwards. The layout stays
        // attached to its parent.
        if (checkAdListener(adsLayout)) {
            LogUtil.d("onADClosed");
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADClose();
                }
            });
        }
        adsLayout.setClosed(true);
    }

    @Override
    public void onADDismissed() {
    }

    @Override
    public void onNoAD(final AdMessage errcode) {
        LogUtil.d("request ads from other failed");
        BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // Short-circuit: while sources remain, the listener is not fetched. At the last source,
        // the app is notified only if a listener exists.
        if (adsLayout.rotateAdCount < (adsLayout.rationSize - 1) || checkAdListener(adsLayout)) {
            if (adsLayout.rotateAdCount >= (adsLayout.rationSize - 1)) {
                adsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        iAdListener.onNoAD(errcode);
                    }
                });
            } else {
                // Example: with rationSize 3, failures at rotateAdCount 0 and 1 rotate at once. At
                // 2 the app receives the error code.
                if (adsLayout.rationSize > 1) {
                    adsLayout.rotateDelay(0);
                }
            }
        }
    }

    @Override
    protected int networkType() {
        // Fixed type code for the native adapter.
        return 6003;
    }
}
