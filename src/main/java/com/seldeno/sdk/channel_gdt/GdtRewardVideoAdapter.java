/*
 * Loads and plays a rewarded video through RewardVideoAD and forwards each SDK callback to a
 * same-named method. Those methods notify the layout's video listener and report fill, show and
 * click. handle() registers this adapter as the layout's video listener, resets the loaded and
 * cached flags and starts a load. showVideo() plays the ad only after both flags are set, the ad
 * has not been shown and it has not expired. Load errors rotate to the next ration or, on the last
 * one, go to the listener.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;
import android.os.SystemClock;

import com.seldeno.sdk.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IVideoListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener2;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAdapter extends AdNetworkAdapter implements IVideoListener {
    /**
     * Set by onADLoad() and onVideoCached() and reset on each handle(). showVideo() requires both.
     */
    private boolean adLoaded;
    private boolean videoCached;
    private RewardVideoAD rewardVideoAD;
    private RewardVideoListener2 iAdListener;

    @Override
    public void load(ChannelManager manager) {
        try {
            Class.forName("com.qq.e.ads.rewardvideo.RewardVideoAD");
            super.load(manager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtRewardVideoAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt RewardVideo");
        BaseAdView adsLayout = adsLayoutReference.get();
        if(adsLayout == null){
            return;
        }
        // Registering this adapter lets the layout route showVideo() to it. The flags are cleared
        // even if the activity check below returns early.
        adsLayout.setVideoListener(this);
        adLoaded = false;
        videoCached = false;
        Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // The anonymous listener only forwards each event to the matching public method of this
        // class.
        rewardVideoAD = new RewardVideoAD(activity, ration.getKey1(), ration.getKey2(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // 广告加载完成回调
                GdtRewardVideoAdapter.this.onADLoad();
            }

            @Override
            public void onVideoCached() {
                // 视频素材缓存完成，可以播放
                GdtRewardVideoAdapter.this.onVideoCached();
            }

            @Override
            public void onADShow() {
                // 激励视频广告页面展示
                GdtRewardVideoAdapter.this.onADShow();
            }

            @Override
            public void onADExpose() {
                // 激励视频广告素材曝光回调
                GdtRewardVideoAdapter.this.onADExpose();
            }

            @Override
            public void onReward() {
                // 激励视频播放达到有效观看时长回调条件
                GdtRewardVideoAdapter.this.onReward();
            }

            @Override
            public void onADClick() {
                // 激励视频广告被点击
                GdtRewardVideoAdapter.this.onADClick();
            }

            @Override
            public void onVideoComplete() {
                // 激励视频素材播放页播放完毕
                GdtRewardVideoAdapter.this.onVideoComplete();
            }

            @Override
            public void onADClose() {
                // 激励视频广告被关闭
                GdtRewardVideoAdapter.this.onADClose();
            }

            @Override
            public void onError(AdError adError) {
                // 激励视频广告出错
                GdtRewardVideoAdapter.this.onError(adError);
            }
        }, false);
        rewardVideoAD.loadAD();
    }

    /**
     * Caches the listener once it is found.
     */
    public boolean checkAdListener(BaseAdView view) {
        if (iAdListener != null) {
            return true;
        }

        iAdListener = view.adsConfigManager.getVideoListener();
        if (iAdListener != null) {
            return true;
        }
        return false;
    }

    public void onADLoad() {
        this.adLoaded = true;
        BaseAdView view = adsLayoutReference.get();
        if (view == null) {
            return;
        }
        if (checkAdListener(view)) {
            iAdListener.onADLoad();
        }
        if (view == null) {
            return;
        }

        // The fill is reported whether or not a listener exists.
        this.pushOnFill(view, ration);
    }

    public void onVideoCached() {
        this.videoCached = true;
        BaseAdView view = adsLayoutReference.get();
        if (view == null) {
            return;
        }

        if (checkAdListener(view)) {
            // The cast assumes the layout is a ReWardVideoView. The view key tells the listener
            // which layout's video is ready.
            iAdListener.onVideoCached(((ReWardVideoView) view).getViewKey());
        }
    }

    public void onADShow() {
        BaseAdView view = adsLayoutReference.get();
        if (view == null) {
            return;
        }

        if (checkAdListener(view)) {
            iAdListener.onADShow();
        }
    }

    public void onADExpose() {
        BaseAdView view = adsLayoutReference.get();
        if (view == null) {
            return;
        }
        // Exposure is reported without consulting the listener. A click, by contrast, is reported
        // only when a listener is found.
        this.pushOnShow(view, ration);
    }

    public void onReward() {
    }

    public void onADClick() {
        BaseAdView view = adsLayoutReference.get();
        if (view == null) {
            return;
        }

        if (checkAdListener(view)) {
            iAdListener.onADClick();
            this.pushOnclick(view, ration);
        }
    }

    public void onVideoComplete() {
        BaseAdView view = adsLayoutReference.get();
        if (view == null) {
            return;
        }

        if (checkAdListener(view)) {
            iAdListener.onVideoComplete("视频已看完！");
        }
    }

    public void onADClose() {
        BaseAdView view = adsLayoutReference.get();
        if (view == null) {
            return;
        }

        if (checkAdListener(view)) {
            iAdListener.onADClose();
        }
    }

    public void onError(AdError error) {
        BaseAdView view = adsLayoutReference.get();
        if (view == null) {
            return;
        }

        // Uses the same rotation rule as onNoAd() in the native adapter. With rationSize 3,
        // rotateAdCount 0 or 1 rotates at once, and 2 reports "code:message" to the listener if
        // one exists.
        if (view.rotateAdCount < (view.rationSize - 1) || checkAdListener(view)) {
            if (view.rotateAdCount >= (view.rationSize - 1)) {
                iAdListener.onError(error.getErrorCode() + ":" + error.getErrorMsg());
            } else {
                if (view.rationSize > 1) {
                    view.rotateDelay(0);
                }
            }
        }
    }

    /**
     * Plays at most once per load. The loaded, cached, not-yet-shown and expiry checks must all
     * pass; otherwise a message is only logged.
     */
    @Override
    public void showVideo() {
        /**
         * 建议在回调  onVideoCached 之后再展示激励视频广告
         */
        if (adLoaded && rewardVideoAD != null && videoCached) {
            if (!rewardVideoAD.hasShown()) {
                //此判断会有1秒误差
                long delta = 1000;
                //有效期检查
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    // Example: with an expire timestamp of 50000 ms, the ad plays only while
                    // elapsedRealtime is below 49000. A call at 49500 is logged as expired
                    // instead.
                    rewardVideoAD.showAD();
                } else {
                    LogUtil.d("激励视频广告已过期，请再次请求广告后进行广告展示！");
                }
            } else {
                LogUtil.d("此条广告已经展示过，请再次请求广告后进行广告展示！");
            }
        } else {
            LogUtil.d("成功加载广告后再进行广告展示！");
        }
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {

    }
    @Override
    public int networkType() {
        return 5105;
    }

}
