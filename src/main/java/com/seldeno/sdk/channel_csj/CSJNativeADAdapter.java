/*
 * Loads one native express ad from the openadsdk library and shows it inside the host BaseAdView.
 * handle() hops to the activity's UI thread, initializes the SDK holder, creates a TTAdNative and
 * requests one ad sized to the ration width. On load, bindAdListener wires interaction, dislike
 * and, for interaction type 4 only, download callbacks, then render() is called. Render success
 * puts the rendered view into the BaseAdView. Load and render failures go through onNoAd, which
 * rotates to the next ration or reports no-ad on the last one. The app's IAdListener is resolved
 * lazily and cached by checkAggAdListener, and isShow and isClick limit show and click reporting
 * to once per adapter instance.
 */
package com.seldeno.sdk.channel_csj;

import android.app.Activity;
import android.view.View;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class CSJNativeADAdapter extends AdNetworkAdapter {

    private Activity  activity;
    private TTAdNative mTTAdNative;
    /**
     * The single loaded ad; clean() destroys it, and a later load overwrites it.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Set on the first onDownloadActive, so the "downloading" message is logged once per adapter.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Latches after the first reported impression; further onAdShow calls still notify the app
     * listener but push nothing.
     */
    private boolean isShow=false;
    /**
     * Latches after the first click report; it is set even when the ad view is gone, so a late
     * click after that is never pushed.
     */
    private boolean isClick=false;
    /**
     * Cached by checkAggAdListener; stays null until a listener is found in the ad view's config.
     */
    private IAdListener iAdListener;





    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {

    }




    @Override
    public void load(ChannelManager channelManager) {
        try{
            // Probes for the SDK class so a build without the library logs the error and skips
            // super.load, never issuing a request.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(channelManager);
        }catch (ClassNotFoundException e){
            LogUtil.e("CSJNativeAD load failed e = " +e.toString());
            return ;
        }

    }

    @Override
    public void handle() {
        LogUtil.d( "Into CSJ NativeAD");

        // The ad view or its activity may already be gone; the request is then abandoned silently,
        // with no rotation or failure report.
        final BaseAdView adView = adsLayoutReference.get();
        if(adView == null){
            return;
        }
        activity = adView.activityReference.get();
        if(activity == null){
            return ;
        }
        // All SDK setup and the request run on the UI thread; the callbacks then use the captured
        // activity and adView.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //step1:初始化sdk
                TTAdManagerHolder.init(activity, ration.getKey1());
                //step2:创建TTAdNative对象,用于调用广告请求接口
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                //step3:申请部分权限
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                // Width comes from the ration and height is passed as 0; one ad is requested,
                // which is why only index 0 is used below.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2()) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1) //请求广告数量为1
                        .setExpressViewAcceptedSize(ration.getWidth(),0)//期望模板广告view的size
                        .build();
                //step5:请求广告
                mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d( "CSJ NativeAD Failed to load ad. code= " + code + " msg= " + message);
                        onNoAd();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        LogUtil.d( "CSJ NativeAD onNativeExpressAdLoad");
                        // An empty or null list is handled like a load error.
                        if (ads == null || ads.size() == 0) {
                            onNoAd();
                            return;
                        }

                        mTTAd = ads.get(0);

                        // Listeners are bound before render() so the render success or failure
                        // callbacks reach them.
                        bindAdListener(mTTAd);

                        mTTAd.render();

                        // report fill
                        if (adView != null){
                            // Fill is reported on load, before the render result; a later
                            // onRenderFail still calls onNoAd after this push.
                            pushOnFill(adView, ration);
                        }

                    }
                });
            }
        });

    }


    private void onNoAd(){
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null){
            return ;
        }
        // Example with rationSize 3: rotateAdCount 0 passes the first test (0 < 2), skips the
        // inner branch and calls rotateDelay(0). rotateAdCount 2 fails it, so checkAggAdListener
        // decides; with a listener, onNoAD(10000) fires. With rationSize 1, rotateAdCount 0 is
        // already the last ration (0 < 0 is false). Because of short-circuiting, the listener
        // lookup only happens on the last ration.
        if(adView.rotateAdCount < adView.rationSize - 1 || checkAggAdListener()){
            // With no listener, the last ration reports nothing; earlier ones still rotate.
            if (adView.rotateAdCount >= adView.rationSize - 1){
                iAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
            }else{
                if (adView.rationSize > 1){
                    adView.rotateDelay(0);
                }
            }
        }
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        final BaseAdView adView = adsLayoutReference.get();

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.d("CSJ NativeAD onAdClicked ");
                // onADClicked fires on every click, but the click push happens only once; neither
                // happens without a listener.
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                    if(!isClick){

                        if (adView != null){
                            pushOnclick(adView, ration);
                        }
                        isClick=true;
                    }
                }

            }

            @Override
            public void onAdShow(View view, int type) {

                LogUtil.d("CSJ NativeAD onAdShow ");
                if (checkAggAdListener()) {
                    iAdListener.onADPresent();
                    // isShow is only set when a push was made, so a show with no ad view leaves it
                    // open for a later one.
                    if(!isShow){
                        if (adView != null){
                            pushOnShow(adView, ration);
                            isShow=true;
                        }
                    }
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.d("CSJ NativeAD onRenderFail code= " + code  + " msg= " + msg);
                onNoAd();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.d("CSJ NativeAD onADReceive ");
                if(checkAggAdListener()) {
                    iAdListener.onADReceive();
                }

                // Re-reads the reference, then replaces any previous children with the rendered
                // view.
                BaseAdView adView1 = adsLayoutReference.get();
                if(adView1 == null){
                    return ;
                }
                adView1.removeAllViews();
                adView1.addView(view);
            }
        });
        // false selects the SDK's dislike callback branch of bindDislike, not the DislikeDialog
        // branch.
        bindDislike(ad, false);
        // only download-type ads get a download listener
        if (ad.getInteractionType() != 4){
            return;
        }
        // Download callbacks only log; nothing is forwarded to the app listener.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.e("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    LogUtil.e("下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.e("下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.e("下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                LogUtil.e("安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtil.e("点击安装");
            }
        });
    }

    /**
     * Either branch reacts to a chosen dislike the same way: it marks the view closed, clears it
     * and sends onADClose if a listener exists. The custom branch installs no dialog when there
     * are no filter words.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            // Uses the activity field set in handle(), so this must run after handle() has read
            // it.
            final DislikeDialog dislikeDialog = new DislikeDialog(activity, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //点击屏蔽后不再展示广告
                    LogUtil.d("点击 " + filterWord.getName());

                    BaseAdView adView = adsLayoutReference.get();
                    if (adView == null) {
                        return;
                    }
                    adView.setClosed(true);
                    adView.removeAllViews();
                    if (checkAggAdListener()) {
                        iAdListener.onADClose();
                    }
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }

        // onCancel and onRefuse only log; the ad stays displayed.
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                LogUtil.e("点击 点击 " + value);

                BaseAdView adView = adsLayoutReference.get();

                if (adView == null) {
                    return;
                }
                adView.setClosed(true);
                adView.removeAllViews();

                if (checkAggAdListener()) {
                    iAdListener.onADClose();
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("点击取消");

            }

            @Override
            public void onRefuse() {
                LogUtil.e("CSJNativeADAdapter  onRefuse");
            }
        });
    }

    @Override
    public int networkType() {
        // Fixed channel code for this adapter; the reward video adapter returns a different value.
        return 141003;
    }

    @Override
    public void clean() {
        // Base cleanup runs first; the ad is destroyed only if a load succeeded.
        super.clean();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    /**
     * Returns false without caching when the view or its configured listener is missing, so a
     * later call tries again. After a listener is cached it always returns true.
     */
    private boolean checkAggAdListener(){
        if(iAdListener == null){
            BaseAdView adView = adsLayoutReference.get();
            if(adView == null){
                return false;
            }
            iAdListener = adView.adsConfigManager.getAdListener();
            if (iAdListener == null) {
                return false;
            }
        }
        return true;
    }




}
