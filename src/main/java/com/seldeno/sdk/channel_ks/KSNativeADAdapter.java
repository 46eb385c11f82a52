/*
 * Requests one feed ad from the SDK's load manager on the UI thread and places the ad's view
 * inside the host BaseAdView. It forwards click, show and dislike events to the IAdListener from
 * the view's config manager, and reports fill, show and clicks through the base push methods. Load
 * errors and empty results go through onNoAd, which rotates to the next ration or reports failure
 * on the last one.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;
import android.view.View;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

public class KSNativeADAdapter extends AdNetworkAdapter {//ks
    private Activity activity;
    private IAdListener iAdListener;


    @Override
    public void load(ChannelManager channelManager) {
        try {
            // Probes the feed ad class instead of KsAdSDK, so load goes ahead only when feed ads
            // are available.
            Class.forName("com.kwad.sdk.api.KsFeedAd");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("KSNativeAD load failed e = " + e.toString());
            return;
        }
    }

    @Override
    public int networkType() {
        return 161203;
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS NativeAD");
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        activity = adView.activityReference.get();
        if(activity == null){
            return;
        }
        // SDK setup, loading and view insertion all run on the UI thread. The callbacks capture
        // adView and activity from this call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KSAdManagerHolder.init(activity, ration.getKey1());
                // key2 is parsed as a long scene id. A non-numeric key2 makes Long.parseLong throw
                // NumberFormatException inside this runnable. adNum(1) asks for a single ad.
                KsScene scene = new KsScene.Builder(Long.parseLong(ration.getKey2())).adNum(1).build();
                KsAdSDK.getLoadManager();
                KsAdSDK.getLoadManager().loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d("KS NativeAD Failed to load ad. code= " + code + " msg= " + msg);
                        onNoAd();
                    }

                    @Override
                    public void onFeedAdLoad(List<KsFeedAd> list) {
                        // A null or empty result is handled like a load error.
                        if (list == null || list.isEmpty()) {
                           onNoAd();
                           return;
                        }
                        // Null entries are skipped. Every other ad gets its play config and
                        // interaction listener before its view is taken.
                        for (KsFeedAd ad : list){
                            if (ad == null){
                                continue;
                            }
                            // Video sound is disabled and dataFlowAutoStart is switched off.
                            ad.setVideoPlayConfig(new KsAdVideoPlayConfig.Builder().videoSoundEnable(false).dataFlowAutoStart(false).build());
                            ad.setAdInteractionListener(new KsFeedAd.AdInteractionListener(){

                                @Override
                                public void onAdClicked() {
                                    LogUtil.d("KS NativeAD onAdClicked ");
                                    if(checkAggAdListener()) {
                                        iAdListener.onADClicked();
                                        KSNativeADAdapter.super.pushOnclick(adView, ration);
                                    }
                                }

                                @Override
                                public void onAdShow() {
                                    LogUtil.d("KS NativeAD onAdShow ");
                                    if(checkAggAdListener()) {
                                        iAdListener.onADPresent();
                                        KSNativeADAdapter.super.pushOnShow(adView, ration);
                                    }
                                }

                                @Override
                                public void onDislikeClicked() {
                                    // A dislike removes the ad from the result list, marks the
                                    // view closed and empties it before onADClose is sent.
                                    list.remove(ad);
                                    adView.setClosed(true);
                                    adView.removeAllViews();
                                    if(checkAggAdListener()) {
                                        iAdListener.onADClose();
                                    }
                                }
                            });

                            View feedView = ad.getFeedView(activity);
                            // The view is added only when it has no parent, because Android's
                            // addView throws IllegalStateException for a child that already has
                            // one. removeAllViews first means each added ad replaces the previous
                            // one.
                            if(feedView != null && feedView.getParent()==null){
                                adView.removeAllViews();
                                adView.addView(feedView);
                            }
                            if(checkAggAdListener()) {
                                iAdListener.onADReceive();
                            }
                            // Fill is pushed for each non-null ad, even when no listener is found.
                            KSNativeADAdapter.super.pushOnFill(adView, ration);
                        }

                    }
                });
            }
        });

    }

    private void onNoAd() {
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        // Example with rationSize 2: rotateAdCount 0 gives 0 < 1, so the adapter rotates with
        // rotateDelay(0). At count 1 a listener is required, and onNoAD is sent with code 10000.
        if(adView.rotateAdCount < adView.rationSize - 1 || checkAggAdListener()) {
            if (adView.rotateAdCount >= adView.rationSize - 1) {
                iAdListener.onNoAD(new AdMessage(10000,"onNoAds"));
            } else {
                if (adView.rationSize > 1) {
                    adView.rotateDelay(0);
                }
            }
        }
    }

    private boolean checkAggAdListener(){
        if(iAdListener == null) {
            BaseAdView adView = adsLayoutReference.get();
            if(adView == null) {
                return false;
            }
            iAdListener = adView.adsConfigManager.getAdListener();
            if(iAdListener == null) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
    @Override
    public void clean() {
        super.clean();
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {
    }


}
