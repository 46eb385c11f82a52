/*
 * Loads a reward video on the UI thread and keeps the first ad from the result. When that ad is
 * enabled, onVideoReady is sent with the view key. The adapter registers itself as the view's
 * video listener, so the view later calls showVideo. showVideo picks a play config from the view's
 * orientation, then shows the stored ad and forwards play events to the RewardVideoListener2 from
 * the config manager. Fill, show and clicks are reported through the base push methods. showVideo
 * has an effect only after a load has stored an ad that is still enabled.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;
import android.util.Log;

import com.seldeno.sdk.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IVideoListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener2;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

public class KSRewardVideoAdapter extends AdNetworkAdapter implements IVideoListener {//ks
    private Activity activity;
    public RewardVideoListener2 iAdListener;

    /**
     * Written in the UI-thread load callback and read by showRewardVideoAd.
     */
    private KsRewardVideoAd mRewardVideoAd;
    @Override
    public void load(ChannelManager channelManager) {
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("KSRewardVideoAdapter load failed e = " + e.toString());
            return;
        }
    }

    @Override
    public int networkType() {
        return 161205;
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS KSRewardVideoAdapter");
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        if (adView != null){
            adView.removeAllViews();
        }
        // Registered before the activity check, so the view can call showVideo even if the
        // activity was collected and no load happened.
        adView.setVideoListener(this);
        activity = adView.activityReference.get();
        if(activity == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears any earlier ad first, so a stale one can't be shown while the new request
                // is pending.
                mRewardVideoAd = null;
                KSAdManagerHolder.init(activity, ration.getKey1());
                KsScene scene = new KsScene.Builder(Long.parseLong(ration.getKey2())).build();
                // When the load manager is null, nothing is requested and no listener is told.
                if(KsAdSDK.getLoadManager()!=null) {
                    KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            LogUtil.d("KSRewardVideoAdapter onError  code: " + code + "   message  :  " + msg);
                            // Example with rationSize 3: errors at rotateAdCount 0 or 1 rotate
                            // with rotateDelay(0). At count 2 a listener is required, and
                            // onLoadFailed gets the text "code:msg".
                            if(adView.rotateAdCount < adView.rationSize - 1 || checkAdListener(adView)) {
                                if (adView.rotateAdCount >= adView.rationSize - 1) {
                                    iAdListener.onLoadFailed(code + ":" + msg);
                                } else {
                                    if (adView.rationSize > 1) {
                                        adView.rotateDelay(0);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                            LogUtil.d("KSRewardVideoAdapter onRewardVideoAdLoad     " + list);
                            if(list == null || list.size()<=0){
                                // An empty or null result goes through onError with 10000 and
                                // "onNoAds", so the same rotation rules apply.
                                onError(10000, "onNoAds");
                                return;
                            }
                            mRewardVideoAd = list.get(0);
                            if (adView != null) {
                                // Fill is pushed for any non-empty result, even if the ad turns
                                // out not to be enabled.
                                KSRewardVideoAdapter.super.pushOnFill(adView, ration);
                                Log.d("TAGAAAA", "isAdEnable   " + mRewardVideoAd.isAdEnable());
                                if (mRewardVideoAd.isAdEnable()) {
                                    if(checkAdListener(adView)) {
                                        // The cast requires adView to be a ReWardVideoView; any
                                        // other view would throw ClassCastException here.
                                        iAdListener.onVideoReady(((ReWardVideoView)adView).getViewKey());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Caches the listener on first success; adView must be non-null.
     */
    public boolean checkAdListener(BaseAdView adView){
        if(iAdListener == null) {
            iAdListener = adView.adsConfigManager.getVideoListener();
            if(iAdListener == null) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void showVideo() {
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        // Orientation 2 uses a landscape config and orientation 1 passes a null config. Any other
        // value shows nothing.
        if(adView.orientation==2){
            showRewardVideoAd(new KsVideoPlayConfig.Builder().showLandscape(true).build());
        }else if(adView.orientation ==1){
            showRewardVideoAd(null);
        }
    }

    private void showRewardVideoAd(KsVideoPlayConfig config) {
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        if (mRewardVideoAd != null && mRewardVideoAd.isAdEnable()) {
            // The interaction listener is attached right before the ad is shown. Each event is
            // forwarded only when a listener can be found.
            mRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if(checkAdListener(adView)) iAdListener.onVideoClicked();
                    // The click is pushed even without a listener, whereas onVideoPlayStart pushes
                    // the show only when a listener exists.
                    pushOnclick(adView, ration);
                }

                @Override
                public void onPageDismiss() {
                    if(checkAdListener(adView)) iAdListener.onVideoClosed();
                }

                @Override
                public void onVideoPlayError(int i, int i1) {
                    if(checkAdListener(adView)) iAdListener.onVideoError("视频展示失败");
                }

                @Override
                public void onVideoPlayEnd() {
                    if(checkAdListener(adView)) iAdListener.onVideoComplete("视频播放完成回调");
                }

                @Override
                public void onVideoPlayStart() {
                    if(checkAdListener(adView)) {
                        iAdListener.onVideoStart();
                        pushOnShow(adView, ration);
                    }
                }

                @Override
                public void onRewardVerify() {

                }
            });
            // Shows on the activity stored by handle, not on the one currently referenced by
            // adView.
            mRewardVideoAd.showRewardVideoAd(activity, config);
        }else {
            // Reached when no ad is stored or the stored ad is no longer enabled. Only a log line
            // results; the listener is not told.
            LogUtil.d("暂无可用激励视频广告，请等待缓存加载或者重新刷新");
        }
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {
    }



}
