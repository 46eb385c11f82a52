/*
 * Loads one native ad through NativeUnifiedAD and fills an inflated layout with its title,
 * description, buttons and either a poster image or a video, then attaches that layout to the
 * hosting BaseAdView. handle() builds the ad manager and requests the ad on the UI thread.
 * onADLoaded() keeps the first item and passes it to showAd(), which binds the views and event
 * listeners. Load, exposure and click results go to the listener from the layout's config manager
 * and are reported through pushOnFill, pushOnShow and pushOnclick. When no ad arrives or the ad
 * errors, onNoAd() either rotates to the next ration or reports a final no-ad.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.managers.UserAgentManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GdtNativeADAdapter extends AdNetworkAdapter {
    /**
     * The ad currently held. It is destroyed and cleared before each new request, when the tracked
     * activity is destroyed, and in clean().
     */
    private NativeUnifiedADData mAdData;
    private NativeUnifiedAD mAdManager;
    private BaseAdView adsLayout;
    private Activity mActivity;
    private AQuery mAQuery;
    private ImageView mImagePoster;
    private MediaView mMediaView;
    private Button download_btn;
    private Button cta_btn;
    private TextView mTitleText;
    private TextView mDescText;
    private ViewGroup ad_info_container ;
    private NativeAdContainer mContainer;
    /**
     * Inflated once in handle() and reused for later loads, so the widget fields above keep
     * pointing at the same child views across requests.
     */
    private View view;
    /**
     * Cached after the first successful lookup in checkAggAdListener(), so later calls skip the
     * config manager.
     */
    private IAdListener iAdListener = null;
    /**
     * Guards the lifecycle callback so that handle() installs it only on its first run.
     */
    private boolean isRegister = false;

    @Override
    public void load(ChannelManager manager) {
        try {
            // The reflection lookup confirms the native ad SDK classes are present. If they are
            // missing, the failure is only logged and super.load is never called.
            Class.forName("com.qq.e.ads.nativ.NativeUnifiedAD");
            super.load(manager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtNativeAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt native");
        // The layout and its activity are held by references that may already be cleared. If
        // either is gone, handle() stops without requesting an ad.
        this.adsLayout = adsLayoutReference.get();
        if(adsLayout == null){
            return;
        }
        this.mActivity = adsLayout.activityReference.get();

        if (mActivity == null) {
            return;
        }

        if(!isRegister) {
            UserAgentManager manager = UserAgentManager.getInstance(mActivity);
            // The callback is a single field on the UserAgentManager instance, so this assignment
            // replaces any callback set before. It resumes the ad when the tracked activity
            // resumes and destroys it when that activity is destroyed.
            manager.callback = new UserAgentManager.ActivityCallback() {
                @Override
                public void onResumed(Activity activity) {
                    if (activity == mActivity && mAdData != null) {
                        mAdData.resume();
                    }
                }

                @Override
                public void onPaused(Activity activity) {

                }

                @Override
                public void onDestroyed(Activity activity) {
                    if (mActivity == activity) {
                        if (mAdData != null) {
                            mAdData.destroy();
                        }
                        mAdData = null;
                    }
                }
            };
            isRegister = true;
        }
        // A new manager is built on every handle() call from the two ration keys. Its listener
        // forwards results to onNoAD(AdError) and onADLoaded(list).
        mAdManager = new NativeUnifiedAD(mActivity,ration.getKey1(), ration.getKey2(), new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError error) {
                GdtNativeADAdapter.this.onNoAD(error);
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                GdtNativeADAdapter.this.onADLoaded(list);
            }
        });

        // Inflation, view lookups and the request run on the UI thread. The load result later
        // drives showAd(), which writes into these widgets, so the view must exist before any ad
        // arrives.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(view == null){
                    view = LayoutInflater.from(mActivity).inflate(R.layout.layout_gdt_native,null,false);
                    mImagePoster = view.findViewById(R.id.img_poster);
                    mMediaView = view.findViewById(R.id.gdt_media_view);
                    mContainer = view.findViewById(R.id.native_ad_container);
                    mDescText = view.findViewById(R.id.text_desc);
                    mTitleText = view.findViewById(R.id.text_title);
                    download_btn = view.findViewById(R.id.btn_download);
                    cta_btn = view.findViewById(R.id.btn_cta);
                    ad_info_container = view.findViewById(R.id.ad_info_container);
                    mAQuery = new AQuery(view);
                }
                mAdManager.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");
                mAdManager.setVideoADContainerRender(1);
                mAdManager.setVideoPlayPolicy(getVideoPlayPolicy(mActivity));

                // The previous ad is destroyed before the new request, so at most one ad is held.
                // loadData(1) asks for a single ad, which matches onADLoaded() using only the
                // first item.
                if (mAdData != null) {
                    mAdData.destroy();
                    mAdData = null;
                }
                if (mAdManager != null) {
                    mAdManager.loadData(1);
                }
            }
        });
    }

    /**
     * Derives the play policy from the auto-play policy of getVideoOption(). A policy of 1 stays
     * 1. A policy of 0 gives 1 on a connected Wi-Fi network and 2 otherwise. A policy of 2 gives 1
     * from 22:00 on and 2 before that. Any other value gives 0. For example, policy 2 at 23:15
     * returns 1 and at 09:00 returns 2. Because getVideoOption() sets the policy to 1, the call in
     * handle() gets 1.
     */
    public static int getVideoPlayPolicy(Context context) {
        VideoOption videoOption = getVideoOption();
        if (videoOption == null) {
            return 1;
        } else {
            int autoPlayPolicy = videoOption.getAutoPlayPolicy();
            if (autoPlayPolicy == 1) {
                return 1;
            } else if (autoPlayPolicy == 0) {
                // getNetworkInfo(TYPE_WIFI) can return null when the device has no Wi-Fi network.
                // The null check treats that case like a disconnected Wi-Fi and returns 2.
                NetworkInfo wifiInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    return 1;
                } else {
                    return 2;
                }
            } else {
                if (autoPlayPolicy == 2) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    if (calendar.get(Calendar.HOUR_OF_DAY) >= 22) {
                        return 1;
                    }

                    return 2;
                }

                return 0;
            }
        }
    }

    /**
     * Builds a new option set on each call: muted auto-play, sound in the detail page, cover image
     * and progress bar on, detail page enabled and user control off. Every caller gets identical
     * settings.
     */
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(1);
        builder.setAutoPlayMuted(true);
        builder.setDetailPageMuted(false);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        builder.setEnableDetailPage(true);
        builder.setEnableUserControl(false);
        return builder.build();
    }

    @Override
    public void clean() {
        super.clean();
        LogUtil.d("clean()");
        // Clearing the callback stops lifecycle events from reaching this adapter after cleanup.
        // It only runs if handle() got far enough to store the activity.
        if(mActivity != null){
            UserAgentManager.getInstance(mActivity).callback = null;
        }
        if (mAdData != null) {
            mAdData.destroy();
            mAdData = null;
        }
    }

    /**
     * Returns true when a listener is available, fetching it from the layout's config manager on
     * first use. It returns false if the layout reference is cleared or the manager has no
     * listener, and callers then skip their notifications.
     */
    private boolean checkAggAdListener() {
        if (iAdListener != null) {
            return true;
        }
        BaseAdView layout = adsLayoutReference.get();
        if (layout == null) {
            return false;
        }
        iAdListener = layout.adsConfigManager.getAdListener();
        if (iAdListener != null) {
            return true;
        }
        return false;
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {

    }

    /**
     * An empty or null list is handled like onNoAD.
     */
    public void onADLoaded(List<NativeUnifiedADData> list) {
        if (null != list && list.size() > 0) {
            // Only the first ad is used. showAd() runs before onADReceive so the views are bound
            // before the listener hears about the fill.
            mAdData = list.get(0);
            showAd(mAdData);
            // The layout is re-read because its reference may have been cleared since handle().
            // The fill is reported only while the layout is still present.
            adsLayout = adsLayoutReference.get();
            if (checkAggAdListener()) {
                iAdListener.onADReceive();
            }
            if (adsLayout != null) {
                super.pushOnFill(adsLayout, ration);
            }
        } else {
            onNoAd();
        }
    }

    /**
     * Fills the shared view from adData and chooses how to present it by pattern type. It relies
     * on handle() having inflated the view first, since the widget fields are null until then.
     */
    private void showAd(final NativeUnifiedADData adData) {
        final int adPatternType = adData.getAdPatternType();
        // The info area stays hidden until the image or video is ready; the callbacks below reveal
        // it.
        ad_info_container.setVisibility(View.INVISIBLE);

        List<View> clickableViews = new ArrayList<View>();
        mTitleText.setText(adData.getTitle());
        mDescText.setText(adData.getDesc());
        clickableViews.add(download_btn);
        updateAdAction(download_btn, adData);

        List<View> ctaButton = new ArrayList<View>();
        ctaButton.add(cta_btn);
        adData.bindCTAViews(ctaButton);
        final String buttonText = adData.getCTAText();
        // With call-to-action text, the CTA button replaces the download button. Without it, the
        // download button, labelled by updateAdAction(), is shown instead. Both stay in the layout
        // and only their visibility changes.
        if (!TextUtils.isEmpty(buttonText)) {
            cta_btn.setText(buttonText);
            cta_btn.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.INVISIBLE);
        } else {
            cta_btn.setVisibility(View.INVISIBLE);
            download_btn.setVisibility(View.VISIBLE);
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.rightMargin = 10;
        params.topMargin = 10;
        switch (adPatternType){
            // Pattern 3 only logs, so the layout is not attached to adsLayout in that case, nor
            // for any value outside the cases below. Binding and listeners are still set after the
            // switch.
            case 3:
                LogUtil.d(" AdPatternType.NATIVE_3IMAGE");
                break;
            case 2:
                // 视频容器点击事件
                clickableViews.add(mMediaView);
                // For video, the layout is attached to adsLayout only after caching succeeds. If
                // caching fails, nothing is shown and the rotation moves on as on no-ad.
                adData.preloadVideo(new VideoPreloadListener() {
                    @Override
                    public void onVideoCached() {
                        LogUtil.d("onVideoCached");
                        final VideoOption videoOption = getVideoOption();

                        // Once the video is cached, the media view replaces the poster and the
                        // info area becomes visible. The media listener below only logs playback
                        // events.
                        mMediaView.setVisibility(View.VISIBLE);
                        mImagePoster.setVisibility(View.GONE);
                        ad_info_container.setVisibility(View.VISIBLE);
                        adData.bindMediaView(mMediaView, videoOption, new NativeADMediaListener() {
                            @Override
                            public void onVideoInit() {
                                LogUtil.d("onVideoInit: ");
                            }

                            @Override
                            public void onVideoLoading() {
                                LogUtil.d("onVideoLoading: ");
                            }

                            @Override
                            public void onVideoReady() {
                                LogUtil.d("onVideoReady");
                            }

                            @Override
                            public void onVideoLoaded(int videoDuration) {
                                LogUtil.d("onVideoLoaded: ");
                            }

                            @Override
                            public void onVideoStart() {
                                LogUtil.d("onVideoStart");
                            }

                            @Override
                            public void onVideoPause() {
                                LogUtil.d("onVideoPause: ");
                            }

                            @Override
                            public void onVideoResume() {
                                LogUtil.d("onVideoResume: ");
                            }

                            @Override
                            public void onVideoCompleted() {
                                LogUtil.d("onVideoCompleted: ");
                            }

                            @Override
                            public void onVideoError(AdError error) {
                                LogUtil.d("onVideoError: ");
                            }

                            @Override
                            public void onVideoStop() {
                                LogUtil.d("onVideoStop");

                            }

                            @Override
                            public void onVideoClicked() {
                                LogUtil.d("onVideoClicked");
                            }
                        });
                        // adsLayout is the field read when onADLoaded() ran. The layout swap only
                        // happens if that field is still set.
                        if(adsLayout != null) {
                            adsLayout.removeAllViews();
                            adsLayout.addView(view);
                        }
                    }

                    @Override
                    public void onVideoCacheFailed(int errorCode, String msg) {
                        LogUtil.d("onVideoCacheFailed : "+msg);
                        onNoAd();
                    }
                });
                break;
            case 1:
            case 4:
                // Image patterns show the poster and attach the layout right away, before the
                // image has downloaded.
                clickableViews.add(mImagePoster);
                mImagePoster.setVisibility(View.VISIBLE);
                mMediaView.setVisibility(View.GONE);
                // AQuery loads the image with memory and file caching. Overriding callback() takes
                // over setting the bitmap, so the bitmap and the info area are applied only while
                // the poster is still visible, not after a video layout has hidden it.
                mAQuery.id(mImagePoster).image(adData.getImgUrl(), true, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if(iv.getVisibility() == View.VISIBLE) {
                            ad_info_container.setVisibility(View.VISIBLE);
                            iv.setImageBitmap(bm);
                        }
                    }
                });

                if(adsLayout != null) {
                    adsLayout.removeAllViews();
                    adsLayout.addView(view);
                }
                break;
        }

        // Binds the ad to the container with the clickable views gathered above: the download
        // button, plus the media view for video or the poster for images.
        adData.bindAdToView(mActivity, mContainer, params, clickableViews);
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // Exposure and click are reported to the listener and through
                // pushOnShow/pushOnclick only when a listener is found. Without one, neither is
                // reported.
                if (checkAggAdListener()) {
                    iAdListener.onADPresent();
                    pushOnShow(adsLayout, ration);
                }
            }

            @Override
            public void onADClicked() {
                LogUtil.d("GdtNativeADAdapter onADClicked");
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                    pushOnclick(adsLayout, ration);
                }
            }

            @Override
            public void onADError(AdError error) {
                LogUtil.d("GdtNativeADAdapter  onADError error code :" + error.getErrorCode()
                        + "  error msg: " + error.getErrorMsg());
                // An ad error after loading is handled like a failed load, so it may rotate to the
                // next ration.
                onNoAd();
            }

            @Override
            public void onADStatusChanged() {
                // Changes in the app's download state refresh the download button label.
                updateAdAction(download_btn, adData);
            }
        });
    }

    /**
     * Decides between rotating and giving up. While more rations remain (rotateAdCount below
     * rationSize - 1), it rotates immediately. On the last ration it reports error 10000 to the
     * listener, if one exists. For rationSize 3, count 1 rotates and count 2 reports. Because of
     * short-circuiting, checkAggAdListener() only runs on the last ration, which is the only
     * branch that uses iAdListener.
     */
    private void onNoAd() {
        BaseAdView adsLayout = adsLayoutReference.get();
        if(adsLayout == null){
            return;
        }
        if (adsLayout.rotateAdCount < (adsLayout.rationSize - 1) || checkAggAdListener()) {
            if (adsLayout.rotateAdCount >= (adsLayout.rationSize - 1)) {
                iAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
            } else {
                if(adsLayout.rationSize >1) {
                    adsLayout.rotateDelay(0);
                }
            }
        }
    }

    public void onNoAD(AdError adError) {
        LogUtil.d("Gdt Native onNoAds" + "code = " + adError.getErrorCode() + " msg =" + adError.getErrorMsg());
        onNoAd();
    }

    /**
     * Chooses the button label from the app status. Non-app ads and any status not listed share
     * the same label. Status 4 shows progress, so a getProgress() of 37 gives "37%".
     */
    public static void updateAdAction(Button button, NativeUnifiedADData data) {
        if (!data.isAppAd()) {
            button.setText("浏览");
            return;
        }
        switch (data.getAppStatus()) {
            case 0:
                button.setText("下载");
                break;
            case 1:
                button.setText("启动");
                break;
            case 2:
                button.setText("更新");
                break;
            case 4:
                button.setText(data.getProgress() + "%");
                break;
            case 8:
                button.setText("安装");
                break;
            case 16:
                button.setText("下载失败，重新下载");
                break;
            default:
                button.setText("浏览");
                break;
        }
    }
    @Override
    public int networkType() {
        return 5103;
    }
}
