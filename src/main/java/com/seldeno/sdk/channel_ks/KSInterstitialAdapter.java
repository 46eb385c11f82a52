/*
 * Interstitial adapter. Load verifies that the SDK's KsAdSDK class exists. handle resolves the
 * host view and activity through their weak references and stores the activity. checkAggAdListener
 * caches the IAdListener from the view's config manager on first success.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;

public class KSInterstitialAdapter extends AdNetworkAdapter {//ks
    private Activity activity;
    private IAdListener iAdListener;
    private boolean mHasShowDownloadActive = false;
    @Override
    public void load(ChannelManager channelManager) {
        try {
            // When the class lookup fails, super.load is never called and the failure is only
            // logged.
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("KSInterstitial load failed e = " + e.toString());
            return;
        }
    }

    @Override
    public int networkType() {
        return 141004;
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS Interstitial");
        // A collected view or activity ends handle silently, with no callback to any listener.
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        activity = adView.activityReference.get();
        if(activity == null){
            return;
        }

    }

    @Override
    public void clean() {
        super.clean();
    }


    /**
     * Caches the listener on first success.
     */
    private boolean checkAggAdListener(){
        if(iAdListener == null) {
            BaseAdView adView = adsLayoutReference.get();
            if(adView == null) {
                return false;
            }
            iAdListener = adView.adsConfigManager.getAdListener();
            if(iAdListener == null) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {
    }

}
