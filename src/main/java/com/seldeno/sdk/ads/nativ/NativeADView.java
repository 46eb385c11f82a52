package com.seldeno.sdk.ads.nativ;

import android.app.Activity;

import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.view.BaseAdView;

/** Container of a native ad slot, built by ADManager.getNativeView. */
public class NativeADView extends BaseAdView {

    public NativeADView(Activity activity, String key) {
        super(activity, key);
    }

    @Override
    public int getType() {
        // Parsed from ADRequestType's string, so NATIVE's "3" becomes 3.
        return Integer.parseInt(ADRequestType.NATIVE.type());
    }
}
