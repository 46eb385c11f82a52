/*
 * initView builds the image and logo views; showAd takes the first ad, tells the listener it was
 * received, fetches the bitmap on scheduledExecutor and posts back to mainHandler to display it.
 * onShown is the hook subclasses get between display and onADPresent, where SplashAdView starts
 * its countdown. Clicks report only once a response exists, and doTracking reports the first ad's
 * imgtracking URLs.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.LogUtil;

import java.util.Hashtable;

/**
 * native view of the own ad server: the ad's image with the ad logo
 */
public class NativeImageAdView extends BaseAdView2 {

    protected ImageView adImage;
    private ImageView logoImage;

    public NativeImageAdView(Context context, String placementId, Hashtable<String, String> pragmas) {
        super(context, placementId, pragmas);
    }

    @Override
    protected void initView(Context context) {
        LogUtil.d("initialize native view");
        adImage = new ImageView(context);
        adImage.setAdjustViewBounds(true);
        adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // If the touch listener consumes the touch, the click listener below never runs.
        adImage.setOnTouchListener(touchListener);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before any response has arrived are ignored.
                if (null != response) {
                    reportClick();
                }
            }
        });
        // The width fills the view and the height wraps, with adjustViewBounds keeping the image's
        // aspect ratio.
        this.addView(adImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // logo
        logoImage = new ImageView(context);
        logoImage.setImageResource(R.drawable.ad_logo);
        logoImage.setVisibility(View.GONE);
        // 25 by 13 are raw pixels, not dp, so the logo looks smaller on denser screens.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(25, 13);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(logoImage, lp);
    }

    @Override
    protected final void showAd() {
        // Precondition: response and its ads list are non-null and the list is non-empty, or this
        // throws before any listener is called.
        final AdEntity entity = response.getAds().get(0);
        // A list whose first element is null gives onNoAD instead of onADReceive.
        if (null == entity) {
            if (null != adListener) {
                adListener.onNoAD(new AdMessage(requestFailedCode, "NO ADS"));
            }
            return;
        }
        if (null != adListener) {
            // onADReceive fires before the image is fetched, so a failed fetch can still follow it
            // with onNoAD.
            adListener.onADReceive();
        }
        // the image is loaded off the main thread, then shown
        scheduledExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The fetch runs on the executor's thread, keeping network work off the main
                // thread.
                final Bitmap bitmap = ReqManager.getInstance(getContext()).getBitmap(entity.getImgurl());
                if (null == bitmap) {
                    if (null != adListener) {
                        // This onNoAD runs on the executor's thread, unlike onADPresent, which
                        // runs on the main thread.
                        adListener.onNoAD(new AdMessage(requestFailedCode, "render error"));
                    }
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Views are touched only here, on the main thread via mainHandler.
                        adImage.setImageBitmap(bitmap);
                        logoImage.setVisibility(View.VISIBLE);
                        onShown();
                        if (null != adListener) {
                            adListener.onADPresent();
                        }
                    }
                });
            }
        });
    }

    /**
     * called on the main thread once the image shows, before the listener hears of it
     */
    protected void onShown() {
    }

    @Override
    public final void doTracking() {
        // Same first-ad precondition as showAd: an empty or null ads list throws here.
        if (null == response || null == response.getAds().get(0)) {
            return;
        }
        reportUrls(response.getAds().get(0).getImgtracking());
    }

    @Override
    protected String getType() {
        return ADRequestType.NATIVE.type();
    }
}
