// Stand-in for the GDT (Tencent) ad SDK: one unified native ad, a video ad whose player shows a placeholder.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

import standin.AdNetworkStandIn;

public class NativeUnifiedADData {
    /** Pattern type of a video ad. */
    private static final int VIDEO = 2;
    private final Context context;
    private NativeADEventListener eventListener;

    NativeUnifiedADData(Context context) {
        this.context = context;
    }

    public int getAdPatternType() {
        return VIDEO;
    }

    /**
     * These texts are fixed in this stub, unlike the SDK, which returns the served ad's title and
     * description.
     */
    public String getTitle() {
        return "GDT native ad";
    }

    public String getDesc() {
        return "Stand-in for a GDT unified native ad";
    }

    public String getCTAText() {
        return null;
    }

    public String getImgUrl() {
        return null;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void preloadVideo(VideoPreloadListener listener) {
        AdNetworkStandIn.post(listener::onVideoCached);
    }

    /**
     * Shows a placeholder where the SDK plays the ad's video; the option is ignored and only
     * onVideoStart is reported, at once.
     */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        mediaView.removeAllViews();
        mediaView.addView(AdNetworkStandIn.placeholder(context, "GDT native", AdNetworkStandIn.GDT, v -> click()));
        listener.onVideoStart();
    }

    public void bindCTAViews(List<View> views) {
        for (View v : views) {
            v.setOnClickListener(x -> click());
        }
    }

    /** Makes the clickable views report clicks; exposure follows once bound. */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickableViews) {
        bindCTAViews(clickableViews);
        AdNetworkStandIn.post(() -> {
            if (eventListener != null) eventListener.onADExposed();
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void resume() {
    }

    public void destroy() {
        eventListener = null;
    }

    private void click() {
        if (eventListener != null) eventListener.onADClicked();
    }
}
