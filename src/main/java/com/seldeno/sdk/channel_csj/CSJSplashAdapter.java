/*
 * Shows a full-screen splash ad from an external ad SDK inside the host's BaseAdView and reports
 * what happens to the host's splash listener and to the fill, show and click reporting in
 * AdNetworkAdapter. load only hands the adapter to the base class when the SDK's classes are on
 * the classpath. handle reads the layout and its activity, then does SDK setup, the ad request and
 * all the view work from the UI thread. A failed, timed-out or empty request either moves to the
 * next ration or tells the listener there is no ad. A loaded ad is inflated into the layout and
 * its skip and time-over events both end as a dismissal.
 */
package com.seldeno.sdk.channel_csj;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.util.DeviceInfo;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class CSJSplashAdapter extends AdNetworkAdapter {

    /**
     * Passed as the last argument of loadSplashAd, the request timeout; when it runs out the SDK
     * calls onTimeout.
     */
    private static final int AD_TIME_OUT = 3500;
    /**
     * Replaced on every handle call, so it always belongs to the latest request.
     */
    private TTAdNative mTTAdNative;
    /**
     * Container taken from the inflated full-screen layout; each loaded ad replaces it and clears
     * its children before adding the splash view.
     */
    private LinearLayout splashView;
    /**
     * Filled lazily by checkSplashAdListener and kept once non-null; it stays null while the
     * manager has no splash listener.
     */
    private ISplashAdListener iSplashAdListener = null;

    @Override
    public int networkType() {
        return 141002;
    }

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // Probes for an SDK class first; if it is missing only an error is logged and
            // super.load never runs for this adapter.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJSplashAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ splash");
        // Either reference may already be cleared; handle then returns with no callback, so no
        // rotation and no no-ad event follow.
        final BaseAdView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }


        // SDK init, creating the request object, asking for permissions and the ad request all
        // start here, and the success callback below builds views with this activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //step2:初始化sdk
                TTAdManagerHolder.init(activity, ration.getKey1());
                //step3:创建TTAdNative对象，用于调用广告请求接口
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                //step4:申请权限
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                // key1 goes to SDK init and key2 is the code id of this slot; the accepted image
                // size is the full screen width and height reported by DeviceInfo.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2())
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(DeviceInfo.getScreenWidth(activity), DeviceInfo.getScreenHeight(activity))
                        .build();

                //step6:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d("CSJ splash Failed to load ad. code= " + code + " msg= " + message);
                        // Errors go through onTimeout, so an error and a timeout take the same
                        // rotate-or-report path.
                        this.onTimeout();
                    }

                    @Override
                    public void onTimeout() {
                        LogUtil.d("CSJ onTimeout");
                        // adsLayout is read again from the weak reference here; once the layout is
                        // gone there is nothing to rotate or report.
                        BaseAdView adsLayout = adsLayoutReference.get();
                        if (adsLayout == null) {
                            return;
                        }
                        // With rationSize 3 and rotateAdCount 0, 0 < 2 holds, the inner test 0 >=
                        // 2 fails, and rationSize > 1 leads to rotateDelay(0). With rotateAdCount
                        // 2, 2 < 2 fails, so onNoAD is sent only if checkSplashAdListener finds a
                        // listener; otherwise nothing happens.
                        if (adsLayout.rotateAdCount < adsLayout.rationSize - 1 || checkSplashAdListener()) {
                            if (adsLayout.rotateAdCount >= adsLayout.rationSize - 1) {
                                iSplashAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
                            } else if (adsLayout.rationSize > 1) {
                                adsLayout.rotateDelay(0);
                            }
                        }
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        // A null ad counts as a timeout and moves to the next ration or reports no
                        // ad.
                        if (ad == null) {
                            onTimeout();
                            return;
                        }
                        View splashAD = ad.getSplashView();

                        // Inflated without a parent. The layout's current children are removed
                        // before the new view is added, so only this ad is shown in it. This uses
                        // the adsLayout captured in handle, not a fresh read of the reference.
                        View fullScreenView = LayoutInflater.from(activity).inflate(R.layout.layout_csj_fullscreen, null, false);
                        splashView = fullScreenView.findViewById(R.id.fullscreen_view);
                        splashView.setVisibility(View.VISIBLE);
                        splashView.removeAllViews();
                        splashView.addView(splashAD);
                        adsLayout.removeAllViews();
                        adsLayout.addView(fullScreenView);

                        // Fill is reported as soon as the view is attached, whether or not a
                        // splash listener exists.
                        CSJSplashAdapter.super.pushOnFill(adsLayout, ration);

                        // Click and show forward to the host and push statistics only when a
                        // splash listener is available. Skip and time-over both end as
                        // onADDismissed.
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                if (checkSplashAdListener()) {
                                    iSplashAdListener.onADClicked();
                                    CSJSplashAdapter.super.pushOnclick(adsLayout, ration);
                                }
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                if (checkSplashAdListener()) {
                                    iSplashAdListener.onADPresent();
                                    CSJSplashAdapter.super.pushOnShow(adsLayout, ration);
                                }
                            }

                            @Override
                            public void onAdSkip() {
                                if (checkSplashAdListener()) {
                                    iSplashAdListener.onADDismissed();
                                }
                            }

                            @Override
                            public void onAdTimeOver() {
                                if (checkSplashAdListener()) {
                                    iSplashAdListener.onADDismissed();
                                }
                            }

                        });
                        // interaction type 4: app download ad
                        if (ad.getInteractionType() == 4) {
                            // Of these callbacks only onDownloadActive changes state; it sets
                            // active on its first call, and the flag is not read anywhere else in
                            // this class.
                            ad.setDownloadListener(new TTAppDownloadListener() {
                                boolean active = false;

                                @Override
                                public void onIdle() {

                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    if (!active) {
                                        active = true;
                                    }
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {

                                }
                            });
                        }
                    }
                }, AD_TIME_OUT);

            }
        });
    }


    /**
     * Only logs. All setup for this channel happens in handle.
     */
    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {
        LogUtil.d("initAdapter");
    }


    /**
     * Fetches the splash listener on first use and caches it. The method returns false while the
     * layout is gone or the manager has no listener yet, so callers send no events in those cases.
     */
    private boolean checkSplashAdListener() {
        // Once a listener is cached it is reused and never read again from the manager, even if
        // the layout changes.
        if (iSplashAdListener == null) {
            BaseAdView adsLayout = adsLayoutReference.get();
            if (adsLayout == null) {
                return false;
            }
            iSplashAdListener = adsLayout.adsConfigManager.getSplashAdListener();

            return iSplashAdListener != null;
        } else {
            return true;
        }
    }
}
