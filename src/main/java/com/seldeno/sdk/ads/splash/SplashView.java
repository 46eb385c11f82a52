package com.seldeno.sdk.ads.splash;

import android.app.Activity;

import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.view.BaseAdView;

/** Container of a splash ad slot, built by ADManager.getSplashAdView. */
public class SplashView extends BaseAdView {

    public SplashView(Activity activity, String key) {
        super(activity, key);
    }

    @Override
    public int getType() {
        // Parsed from ADRequestType's string, so SPLASH's "2" becomes 2.
        return Integer.parseInt(ADRequestType.SPLASH.type());
    }
}
