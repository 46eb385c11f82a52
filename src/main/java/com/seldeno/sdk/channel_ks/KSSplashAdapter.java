/*
 * Loads and shows a splash ad through the KsAdSDK splash API on behalf of the shared adapter
 * framework. load only hands off to the base class when the SDK class can be found, and handle
 * then requests an ad on the UI thread for the ad view and activity held by weak references. A
 * loaded ad is shown as a fragment inside an inflated full-screen layout placed in the ad view.
 * Its show, click and dismiss events go to the app's splash listener and are reported through the
 * base class. Load and show failures either rotate to the next ration or report that no ad is
 * available.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

public class KSSplashAdapter extends AdNetworkAdapter {
    /**
     * Filled lazily by checkSplashAdListener. It stays null until a live ad view with a registered
     * listener is found, and once set it is never fetched again.
     */
    private ISplashAdListener iSplashAdListener = null;

    @Override
    public void load(ChannelManager channelManager) {
        // Checks for the KsAdSDK class before calling the base load. When the library is not on
        // the classpath, the adapter only logs and never loads.
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("KSSplashAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS splash");
        // The ad view and its activity are both held by weak references. If either has been
        // collected, the request is dropped without any listener callback.
        final BaseAdView adView = adsLayoutReference.get();
        if (adView == null) return;
        final Activity activity = adView.activityReference.get();
        if (activity == null) return;
        // SDK initialisation, the load request and the fragment transaction in the callback all
        // run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KSAdManagerHolder.init(activity, ration.getKey1());
                // key1 goes to KSAdManagerHolder.init and key2 must parse as a decimal long for
                // the scene. Otherwise Long.parseLong throws inside this runnable.
                KsScene scene = new KsScene.Builder(Long.parseLong(ration.getKey2()))
                        .build();
                KsAdSDK.getLoadManager();
                KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d("KS splash Failed to load ad. code= " + code + " msg= " + msg);
                        // With rationSize 3: at rotateAdCount 0 or 1 it rotates at once with
                        // rotateDelay(0); at 2 it is the last ration and calls onNoAD if a
                        // listener exists. With rationSize 1 and rotateAdCount 0, only onNoAD is
                        // possible. Short-circuiting means the listener is only fetched when no
                        // ration is left.
                        if (adView.rotateAdCount < adView.rationSize - 1 || checkSplashAdListener()) {
                            if (adView.rotateAdCount >= adView.rationSize - 1) {
                                iSplashAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
                                return;
                            }
                            if (adView.rationSize > 1) {
                                adView.rotateDelay(0);
                            }
                        }
                    }

                    @Override
                    public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                        // Fill is reported as soon as the callback arrives, before the fragment is
                        // obtained. A null ad therefore still counts as filled and then reaches
                        // onNoAD below.
                        KSSplashAdapter.super.pushOnFill(adView, ration);
                        adView.removeAllViews();
                        Fragment splashFragment = null;
                        if (ad != null) {
                            splashFragment = ad.getFragment(new KsSplashScreenAd.SplashScreenAdInteractionListener() {

                                @Override
                                public void onAdClicked() {
                                    if (checkSplashAdListener()) {
                                        iSplashAdListener.onADClicked();
                                        KSSplashAdapter.super.pushOnclick(adView, ration);
                                    }
                                }

                                @Override
                                public void onAdShowError(int code, String msg) {
                                    LogUtil.d(" onAdShowError  KS splash Failed to load ad. code= " + code + " msg= " + msg);
                                    // Show errors go through the load-failure path above, so a
                                    // failed display also rotates to the next ration or reports no
                                    // ad.
                                    onError(code, msg);
                                }

                                @Override
                                public void onAdShowStart() {
                                    // Presentation is reported to the app and tracked only when a
                                    // splash listener can be resolved.
                                    if (checkSplashAdListener()) {
                                        iSplashAdListener.onADPresent();
                                        KSSplashAdapter.super.pushOnShow(adView, ration);
                                        Log.e("TAGAAA", "onAdShowStart........");
                                    }
                                }

                                @Override
                                public void onAdShowEnd() {
                                    // Ending and skipping both map to onADDismissed, so the app
                                    // cannot tell them apart.
                                    if (checkSplashAdListener()) {
                                        iSplashAdListener.onADDismissed();
                                    }
                                }

                                @Override
                                public void onSkippedAd() {
                                    if (checkSplashAdListener()) {
                                        iSplashAdListener.onADDismissed();
                                    }
                                }
                            });
                        }
                        adView.removeAllViews();
                        // 一定要在主线程进行View相关操作
                        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_ks_fullscreen, null, false);
                        // The cast requires the host activity to be a FragmentActivity. The commit
                        // runs asynchronously, so attaching the inflated view below before it
                        // executes lets the fragment manager find the container id.
                        if (splashFragment != null) {
                            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                                    .replace(view.findViewById(R.id.fullscreen_view).getId(), splashFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            if (checkSplashAdListener()) {
                                iSplashAdListener.onNoAD(new AdMessage(10000, "onAdLoadFailed"));
                            }
                        }
                        // The layout is attached even when no fragment was produced, leaving an
                        // empty container in the ad view.
                        adView.addView(view);
                    }
                });
            }
        });
    }

    @Override
    public int networkType() {
        return 161202;
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {
        LogUtil.d("initAdapter");
    }

    /**
     * Returns true only when a listener is already cached or can be fetched from the live ad
     * view's config manager. A cleared view or an unset listener gives false.
     */
    private boolean checkSplashAdListener() {
        if (iSplashAdListener == null) {
            BaseAdView adView = adsLayoutReference.get();
            if (adView == null) {
                return false;
            }
            iSplashAdListener = adView.adsConfigManager.getSplashAdListener();
            if (iSplashAdListener == null) {
                return false;
            }
        }
        return true;
    }
}
