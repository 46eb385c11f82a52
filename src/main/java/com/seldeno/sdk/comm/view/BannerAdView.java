/*
 * Shows a banner ad through two WebViews held in a ViewFlipper, so the next ad can load in the
 * hidden view while the other stays on screen. The base class fires initView from its constructor
 * to build the flipper, the size, the logo and the optional slide animation. Each time the base
 * class posts a loaded response to the main thread, showAd builds HTML from the first ad and loads
 * it into the hidden view. It then flips to that view. Links tapped inside the ad are caught by a
 * WebViewClient and sent to a deeplink, a download or the landing page, depending on the ad's adct
 * value.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.plugin.DeviceRequestBuilder;
import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.models.AdType;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.DeviceInfo;
import com.seldeno.sdk.comm.util.LogUtil;

import java.util.Hashtable;

/**
 * banner view
 */
public class BannerAdView extends BaseAdView2 {

    private Context appContext;
    /**
     * These fields are assigned in initView, which the base constructor calls before this
     * constructor's body runs. They have no initializers, so the values survive; adding "= null"
     * here would wipe them after super returns.
     */
    private ViewFlipper flipper;
    private WebView webView1;
    private WebView webView2;
    private Animation animIn;
    private Animation animOut;


    public BannerAdView(Context context, String placementId, Hashtable<String, String> pragmas) {
        super(context, placementId, pragmas);
        appContext = context;
    }

    @Override
    protected final void initView(Context context) {

        // Two separate WebViews are needed because showAd always loads into the one that is not
        // currently displayed.
        webView1 = DeviceRequestBuilder.getInstance(context).createWebView(context);
        webView2 = DeviceRequestBuilder.getInstance(context).createWebView(context);

        LogUtil.d("Create banner view flipper");
        // embed web in relative layout
        flipper = new ViewFlipper(getContext()) {
            //  gets rid of illegal argument exception
            @Override
            protected void onDetachedFromWindow() {
                try {
                    super.onDetachedFromWindow();
                } catch (IllegalArgumentException e) {
                    stopFlipping();
                }
            }
        };
        // webView1 is added first, so it is index 0 and the view the flipper shows initially.
        // showAd depends on there being exactly these two children.
        flipper.addView(webView1);
        flipper.addView(webView2);


        final float scaleFactor = this.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams lp;
        // embed flipper into current view
        if (adWidth > 0 && adHeight > 0) {
            // Adding 0.5 before the int cast rounds to the nearest pixel. For example, width 320
            // and height 50 at density 2.0 give 640 by 100 pixels.
            int width = (int) (adWidth * scaleFactor + 0.5f);
            int height = (int) (adHeight * scaleFactor + 0.5f);
            lp = new RelativeLayout.LayoutParams(width, height);
            this.addView(flipper, lp);
        } else {
            // 50dp * screen density
            int height = (int) ((50 * scaleFactor) + 0.5f);
            // At density 3.0 this is a 150 pixel tall strip across the full width, pinned to the
            // bottom of this layout.
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(flipper, lp);
        }


        //logo
        ImageView imgLogo = new ImageView(getContext());
        // Alpha 127 of 255 gives a roughly half-transparent black behind the logo.
        imgLogo.setBackgroundColor(Color.argb(127, 0, 0, 0));
        imgLogo.setImageResource(R.drawable.ad_logo);
        // 25 by 13 are raw pixels, not scaled by density. The logo is added after the flipper, so
        // RelativeLayout draws it on top of the ad in the bottom-right corner.
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(25, 13);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(imgLogo, logoParams);

        // set tochListener event
        webView1.setOnTouchListener(touchListener);
        webView2.setOnTouchListener(touchListener);


        // apply animation and display ads
        LogUtil.d("animation: " + animationEnabled);

        if (animationEnabled) {
            // The incoming view starts one parent height below and slides up to its place, while
            // the outgoing view slides up by one parent height. Both run 1000 ms, so the two move
            // together.
            animIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            animIn.setDuration(1000);

            // Animate the View
            animOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1f);

            animOut.setDuration(1000);

            flipper.setInAnimation(animIn);
            flipper.setOutAnimation(animOut);

        }

    }

    @Override
    protected final void showAd() {
        WebView loadView;
        // Pick the hidden view as the load target so the visible ad is not replaced until the
        // flip.
        if (flipper.getCurrentView() == webView1) {
            loadView = this.webView2;
        } else {
            loadView = this.webView1;
        }

        // response was set on the request thread by requestAd before this was posted to the main
        // thread.
        final AdEntity entity = response.getAds().get(0);
        String html = null;

        // loading data
        if (null != entity) {
            if (null != adListener) {
                adListener.onADReceive();
            }

            if (entity.getAdtype() == AdType.HTML) {

                LogUtil.d("banner html ad: " + entity.getAdm());

                html = entity.getAdm();
                // add tracking to html
                if (null != entity.getImgtracking() || null != entity.getThclkurl()) {
                    html = appendTrackingHtml(html);
                    LogUtil.d("banner html ad add additional tracking: " + html);
                }
            } else if (entity.getAdtype() == AdType.PARAMTER) {

                // Other adtype values leave html null, so nothing is loaded and onADPresent is not
                // called.
                html = DeviceRequestBuilder.getInstance(getContext()).buildHtmlCreative(getContext(), entity);
                LogUtil.d("banner ad: params to html: " + html);
            }


            if (null != html) {
                loadView.getSettings().setDefaultTextEncodingName("utf-8");
                // With a null base URL the markup is loaded into the hidden view without an
                // origin.
                loadView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                // Returning true from shouldOverrideUrlLoading stops the WebView from navigating
                // itself, so each tapped link is handled only by the adct dispatch below.
                loadView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        if (entity.getAdct() == 3) {

                            // The tapped URL is opened as is; unlike reportClick, no click-event
                            // tokens are replaced here.
                            if (DeviceInfo.isAppAvailable(getContext(), entity.getApp_package(), entity.getDeeplink())) {
                                openUrl(url);
                            } else {
                                BaseAdView2.openLandingPage(getContext(), entity);
                            }
                        } else if (entity.getAdct() == 2) {
                            startDownload();
                        } else if (entity.getAdct() == 4 || entity.getAdct() == 1) {
                            //open view
                            BaseAdView2.openLandingPage(getContext(), entity);
                        } else {
                            LogUtil.e(" banner with unknown adct -> open land view");
                            //open view
                            BaseAdView2.openLandingPage(getContext(), entity);
                        }
                        return true;
                    }
                });
                if (null != adListener) {
                    // This fires once the load has been issued, not when the page finishes
                    // rendering.
                    adListener.onADPresent();
                }

            }

            // flip to the view that was just loaded
            if (flipper.getCurrentView() == webView1) {
                LogUtil.d("show next ad.");
                flipper.showNext();
            } else {
                LogUtil.d("show previous ad.");
                flipper.showPrevious();
            }
        } else {
            LogUtil.d("No banner Ad");
            if (null != adListener) {
                adListener.onNoAD(new AdMessage(requestFailedCode, "NO banner ADS"));
            }
        }

    }


    @Override
    protected String getType() {
        // This type string is sent with each ad request built in the base class.
        return ADRequestType.BANNER.type();
    }


    // do nothing
    @Override
    public final void doTracking() {

    }

}
