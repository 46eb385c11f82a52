/*
 * Loads and shows reward videos: handle() fetches a video ad on the shared scheduler and, when the
 * response carries a video, downloads the file and marks it cached; showVideo() then opens
 * RewardVideoActivity with the ad, the ration and the local file path. handle() sets the adapter
 * as the view's video listener, so the view can call showVideo. App callbacks go through the
 * static videoListener, bound again from the view's config manager before each use and posted to
 * the UI thread. When there is no ad or the download fails, the view rotates to the next ration
 * while rotateAdCount allows; otherwise load failure is reported.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;
import android.content.Intent;

import com.seldeno.sdk.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.comm.activity.RewardVideoActivity;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.managers.plugin.AdApi;
import com.seldeno.sdk.comm.managers.plugin.DeviceRequestBuilder;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.models.bean.AdResponse;
import com.seldeno.sdk.comm.models.bean.VideoAdsRequest;
import com.seldeno.sdk.comm.pi.IVideoListener;
import com.seldeno.sdk.comm.pi.OnDownloadListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener2;
import com.seldeno.sdk.comm.util.FileDownloader;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.TransFormUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.RewardVideoAdView;
import com.google.gson.Gson;

public class RewardVideoAdapter extends AdNetworkAdapter implements IVideoListener {
    /**
     * Static, so it is shared by all instances, and the last bindVideoListener call decides which
     * listener gets callbacks.
     */
    public static RewardVideoListener2 videoListener;
    /**
     * Written on the scheduler thread in handle() and read by showVideo.
     */
    protected AdResponse adResponse;
    /**
     * Set true only in onDownloadSuccess and reset at each handle(), so showVideo acts only once
     * the current request's file is downloaded.
     */
    private boolean videoCached = false;
    private String videoFilePath = "";
    private RewardVideoAdView videoView;


    @Override
    protected int networkType() {
        // This value is the key under which load registers the class in channelClasses.
        return 6005;
    }

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // Registers only when RewardVideoAdView is present. Otherwise it just logs, and
            // rations of this type fall to the unsupported path in handleOne.
            Class.forName("com.seldeno.sdk.comm.view.RewardVideoAdView");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("RewardVideoAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void clean() {
        super.clean();

        if (videoView != null) {
            videoView.destroy();
            videoView = null;
        }
    }

    @Override
    public void handle() {

        LogUtil.d("Into RewardVideo Logic");

        videoCached = false;
        final BaseAdView adView = adsLayoutReference.get();
        if (adView == null) {
            return;
        }
        // Makes this adapter the view's IVideoListener, which is how the view reaches showVideo.
        adView.setVideoListener(this);
        final Activity activity = adView.activityReference.get();
        if (activity == null) {
            return;
        }
        BaseAdView.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // The request is built from device data and ration key1, serialized to JSON, then
                // turned into a map and appended as query parameters.
                VideoAdsRequest request = DeviceRequestBuilder.getInstance(activity).buildVideoAdsRequest(activity, ration.getKey1());
                String data = new Gson().toJson(request);
                StringBuffer url = new StringBuffer("http://app.adnetwork.example/api.m");
                url.append("?").append(TransFormUtil.getUrlParamsByMap(TransFormUtil.json2map(data)));
                String result = ReqManager.getExecutor().get(url.toString(), MethodName.GET, "");
                adResponse = AdApi.parseAdResponse(result);
                // A missing response, an empty ad list, a null first ad or a null video all count
                // as no ad.
                if (adResponse == null || adResponse.getAds() == null || adResponse.getAds().isEmpty()
                        || adResponse.getAds().get(0) == null || adResponse.getAds().get(0).getVideo() == null) {
                    // With rationSize 3, rotateAdCount 1 gives 1 < 2, so the view rotates with
                    // rotateDelay(0). rotateAdCount 2 fails that test, so a listener is bound and,
                    // since 2 >= 2, onLoadFailed is posted.
                    if (adView.rotateAdCount < adView.rationSize - 1 || bindVideoListener(adView)) {
                        if (adView.rotateAdCount >= adView.rationSize - 1) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoListener.onLoadFailed("10000:NO AD");
                                }
                            });
                        } else if (adView.rationSize > 1) {
                            adView.rotateDelay(0);
                        }
                    }
                    return;
                } else {
                    FileDownloader.download(activity, adResponse.getAds().get(0).getVideo().getUrl(), new OnDownloadListener() {
                        @Override
                        public void onDownloadStart(String filename) {
                            if (bindVideoListener(adView)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoListener.onVideoDownloadStart();
                                    }
                                });

                            }
                        }

                        @Override
                        public void onDownloading(int loaded) {
                            LogUtil.d("progress =   " + loaded);
                        }

                        @Override
                        public void onDownloadSuccess(String filePath) {
                            // The path is stored before the flag is set, so showVideo never sees
                            // videoCached true with an empty path.
                            videoFilePath = filePath;
                            videoCached = true;
                            if (bindVideoListener(adView)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Requires the bound view to be a ReWardVideoView, because
                                        // its view key is passed to onVideoCached.
                                        videoListener.onVideoCached(((ReWardVideoView) adView).getViewKey());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDownloadFailed() {
                            // Same rotation rule as the no-ad case, but without the rationSize > 1
                            // check.
                            if (adView.rotateAdCount < adView.rationSize - 1) {
                                adView.rotateDelay(0);
                            } else if (bindVideoListener(adView)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoListener.onLoadFailed("10000:video download failed");
                                    }
                                });
                            }
                        }
                    }, 1);
                    // Fill is reported once download() returns, whatever outcome the download
                    // callbacks later report.
                    RewardVideoAdapter.super.pushOnFill(adView, ration);
                }


            }
        });
    }

    @Override
    public void showVideo() {
        LogUtil.d("showVideo.............");
        BaseAdView adView = adsLayoutReference.get();
        if (adView == null) {
            return;
        }
        // The view's children are cleared before the activity is launched.
        adView.removeAllViews();
        LogUtil.d("response  videocached " + videoCached);
        // Without a cached video for the current response, it only logs and does not open the
        // activity.
        if (adResponse != null && videoCached) {
            Intent intent = new Intent(adView.getContext(), RewardVideoActivity.class);
            intent.putExtra("agg_reward_video", adResponse.getAds().get(0));
            intent.putExtra("agg_ration", ration);
            intent.putExtra("video_file_path", videoFilePath);
            adView.getContext().startActivity(intent);
        } else {
            LogUtil.d("请加载视频或等视频加载完，再show...");
        }
    }

    public static boolean bindVideoListener(BaseAdView adView) {
        // Read again on each call, so a listener set on the config manager after loading still
        // receives callbacks.
        videoListener = adView.adsConfigManager.getVideoListener();
        return videoListener != null;
    }

    @Override
    public void initAdapter(BaseAdView adsLayout, Ration ration) {
    }
}
