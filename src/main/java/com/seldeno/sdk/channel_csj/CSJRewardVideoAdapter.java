/*
 * Requests a reward video ad from the openadsdk library and plays it when the host view asks.
 * handle() clears the view, resets videoCached and registers this adapter as the view's
 * IVideoListener. It then initializes the SDK on the UI thread and calls loadAd for orientation 1
 * or 2. loadAd's load callback stores the ad, reports fill and binds interaction and download
 * listeners, and the cache callback sets videoCached. showVideo plays only when both an ad and the
 * cached flag are present, then drops the ad so each load shows once. App callbacks go through a
 * RewardVideoListener2 fetched lazily from the view's config.
 */
package com.seldeno.sdk.channel_csj;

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
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class CSJRewardVideoAdapter extends AdNetworkAdapter implements IVideoListener {

    /**
     * Set on load and cleared by showVideo after playing, so a second show needs a new load.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private Activity activity;
    /**
     * Filled lazily by checkAdListener; null means no video listener is configured yet.
     */
    public RewardVideoListener2 iAdListener;
    private TTAdNative mTTAdNative;
    /**
     * Becomes true only in onRewardVideoCached; showVideo refuses to play until then.
     */
    private boolean videoCached = false;
    @Override
    public void load(ChannelManager channelManager) {
        try{
            // Probes for the SDK class; without the library the load is logged and skipped.
            Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            super.load(channelManager);
        }catch (ClassNotFoundException e){
            LogUtil.e("CSJRewardVideoAdapter load failed e = " +e.toString());
            return ;
        }

    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {

    }

    @Override
    public void handle() {


        LogUtil.d("Into CSJ CSJRewardVideoAdapter");

        final BaseAdView adView = adsLayoutReference.get();
        if(adView == null){
            return;
        }

        // delete all sub views
        adView.removeAllViews();

        // Reset before each new request so a stale ad cannot play until the new video has cached.
        videoCached = false;
        // Registers this adapter with the view, which can then call showVideo on it.
        adView.setVideoListener(this);

        activity = adView.activityReference.get();
        if(activity == null){
            return ;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //step1:初始化sdk
                TTAdManagerHolder.init(activity, ration.getKey1());
                //step2:创建TTAdNative对象,用于调用广告请求接口
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                //step3:申请部分权限
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                // Orientation values other than 1 and 2 make no request and report no failure.
                if(adView.orientation == 2){
                    loadAd(ration.getKey2(), 2);
                }else if(adView.orientation == 1){
                    loadAd(ration.getKey2(), 1);
                }
            }
        });
    }

    private void loadAd(String codeId, int orientation) {
        LogUtil.d("orientation  "+orientation);
        final BaseAdView adView = adsLayoutReference.get();
        if(adView ==null){
            return ;
        }
        // Size comes from the ration. Reward name, amount, user id and media extra are fixed
        // values, and the orientation is passed through.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ration.getWidth(), ration.getHeight())
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setImageAcceptedSize(ration.getWidth(), ration.getHeight())
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation)//期望视频的播放方向
                .setExpressViewAcceptedSize(ration.getWidth(), ration.getHeight())
                .build();
        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {


            @Override
            public void onError(int code, String message) {
                // Same rotation rule as the native adapter. With rationSize 2 and rotateAdCount 1,
                // the first test fails (1 < 1), so a listener is required and receives
                // "code:message", for example "5:err" for code 5. Earlier rations rotate with
                // rotateDelay(0).
                if(adView.rotateAdCount < adView.rationSize - 1 || checkAdListener(adView)){
                    if (adView.rotateAdCount >= adView.rationSize - 1) {
                        iAdListener.onAdFailed(code+":"+message);
                    } else {
                        if (adView.rationSize > 1) {
                            adView.rotateDelay(0);
                        }
                    }
                }
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {

                // videoCached is set before the listener check, so the ad can still be shown even
                // if no listener exists. The cast assumes the view is a ReWardVideoView.
                BaseAdView adView1 = adsLayoutReference.get();
                if(adView1 == null){
                    return ;
                }
                videoCached = true;
                if(checkAdListener(adView1)){
                    iAdListener.onVideoCached(((ReWardVideoView)adView1).getViewKey());
                }
            }



            //视频广告素材加载完成
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

                // Storing the ad alone does not enable showVideo; the cache callback must also
                // arrive.
                mttRewardVideoAd = ad;


                if (adView != null){
                    pushOnFill(adView, ration);
                }
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    //广告展示
                    @Override
                    public void onAdShow() {

                        // The show push happens only with a listener and on every onAdShow, unlike
                        // the click push below, which is sent regardless.
                        if(checkAdListener(adView)){
                            iAdListener.onAdShow();
                            pushOnShow(adView, ration);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if(checkAdListener(adView)){
                            iAdListener.onAdClick();
                        }
                        pushOnclick(adView, ration);
                    }

                    @Override
                    public void onAdClose() {
                        if(checkAdListener(adView)){
                            iAdListener.onAdClose();
                        }

                    }

                    @Override
                    public void onVideoComplete() {
                        if(checkAdListener(adView)){
                            iAdListener.onVideoComplete("视频播放完成回调");
                        }

                    }

                    @Override
                    public void onVideoError() {
                        if(checkAdListener(adView)){
                            iAdListener.onVideoError("视频展示失败");
                        }


                    }

                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }


                });
                // Download progress is only logged.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtil.d("onInstalled==,fileName=" + fileName + ",appName=" + appName);
                    }
                });
            }

        });
    }



    /**
     * Looks up the config's video listener once. It returns false and retries on later calls while
     * none is set, and it needs a non-null adView until a listener is cached.
     */
    public boolean checkAdListener(BaseAdView adView) {
        if(iAdListener == null) {
            iAdListener = adView.adsConfigManager.getVideoListener();
            return iAdListener != null;

        }else{
            return true;
        }
    }


    @Override
    public void showVideo() {
        // Both conditions are needed: the ad exists from load, and the video is stored locally
        // from cache.
        if(mttRewardVideoAd!=null&&videoCached) {
            mttRewardVideoAd.showRewardVideoAd(activity);
            // Dropping the reference makes a repeated call log the reminder instead of replaying
            // the same ad.
            mttRewardVideoAd = null;
        }else{
            LogUtil.d("请加载视频！！！");
        }
    }

    @Override
    public int networkType() {
        // Fixed channel code for this adapter, distinct from the native adapter's.
        return 141005;
    }
}
