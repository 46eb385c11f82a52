/*
 * Shows a full-size interstitial ad with an image, a close button and a logo from an inflated
 * layout. When the base class posts a loaded response, showAd downloads the first ad's image on
 * the shared executor and decodes it. It then posts back to the main thread to display the image
 * and reveal the controls. Image taps go through the base touch listener and reportClick. The
 * close button notifies the listener and detaches the view. Impression trackers are sent by
 * doTracking.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class InterstitialAdView extends BaseAdView2 {

    /**
     * Written on the executor thread and read in the runnable posted to the main thread.
     */
    private Bitmap bitmap;
    private ImageView adImage;
    private ImageButton closeButton;
    private ImageView logoImage;

    public InterstitialAdView(Context context, String placementId, Hashtable<String, String> pragmas) {
        super(context, placementId, pragmas);

    }

    @Override
    protected final void initView(Context context) {
        LogUtil.d("initialize InterstitialAdView");
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_interstitial, null, false);

        // Clears any children before adding the inflated root at full size.
        this.removeAllViews();
        this.addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // contentImage
        adImage = this.findViewById(R.id.content_image);
        adImage.setOnTouchListener(touchListener);

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until an ad response exists.
                if (null != response) {
                    reportClick();
                }
            }
        });


        // setCloseButton
        closeButton = this.findViewById(R.id.dialog_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the view detaches from its parent.
                if (null != adListener) {
                    adListener.onADClose();
                }
                if (null != getParent()) {
                    ((ViewGroup) InterstitialAdView.this.getParent()).removeView(InterstitialAdView.this);
                }
            }
        });

        // logo
        logoImage = findViewById(R.id.ad_logo);
    }


    @Override
    protected final void showAd() {

        final AdEntity entity = response.getAds().get(0);

        if (null == entity) {
            if (null != adListener) {
                adListener.onNoAD(new AdMessage(requestFailedCode, "NO ADS"));
            }
            return;
        } else {
            if (null != adListener) {
                // onADReceive fires before the image loads; onADPresent fires only after the image
                // is set.
                adListener.onADReceive();
            }
        }

        try {
            // The URL is parsed on the main thread, and a malformed value goes straight to onNoAD
            // below.
            final URL url = new URL(entity.getImgurl());

            // Network reads are moved off the main thread onto the shared executor, with no delay.
            scheduledExecutor.schedule(new Runnable() {
                @Override
                public void run() {

                    try {

                        // try-with-resources closes the stream even when decoding fails.
                        try (InputStream in = url.openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        // decodeStream returns null for undecodable data, so this routes that case
                        // into the same onNoAD path as a read error.
                        if (null == bitmap) {
                            throw new IOException("image not decodable");
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adImage.setImageBitmap(bitmap);
                                // The close button and logo are made visible only once the image
                                // is in place.
                                closeButton.setVisibility(View.VISIBLE);
                                logoImage.setVisibility(View.VISIBLE);
                                //after adImage downloaded from server
                                if (null != adListener) {
                                    adListener.onADPresent();
                                }
                            }
                        });


                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.e("interstitial showContent ioError = " + e.toString());
                        // This onNoAD call runs on the executor thread, not the main thread.
                        if (null != adListener) {
                            adListener.onNoAD(new AdMessage(requestFailedCode, "render error"));
                        }
                    }
                }
            }, 0, TimeUnit.MILLISECONDS);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtil.e("interstitial showContent urlError = " + e.toString());
            if (null != adListener) {
                adListener.onNoAD(new AdMessage(requestFailedCode, " render error"));
            }
        }
    }

    @Override
    public final void doTracking() {
        // This runs right after showAd in the same main-thread runnable, so impressions are
        // reported before the image download finishes.
        if (null == response) {
            return;
        }

        LogUtil.d("InterstitialAd  doTracking ");

        // first ad in response
        AdEntity entity = response.getAds().get(0);

        if (null == entity) {
            if (null != adListener) {
                adListener.onNoAD(new AdMessage(requestFailedCode, "NO ADS"));
            }
            return;
        }

        LogUtil.d("onImgTracking report");
        // Impression URLs are sent with tokens taken from the current clickEvent.
        reportUrls(entity.getImgtracking());
    }

    @Override
    protected String getType() {
        return ADRequestType.INTERSTITIAL.type();
    }


}
