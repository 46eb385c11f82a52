package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.view.BaseAdView2;

import java.util.TimerTask;

/** Runs when the ad request was not answered in time: the view reports no-ad. */
public class AdContentTask extends TimerTask {
    private final BaseAdView2 adView;

    public AdContentTask(BaseAdView2 adView) {
        this.adView = adView;
    }

    /**
     * Runs on the Timer thread, so notifyNoAd is called off the main thread.
     */
    @Override
    public void run() {
        adView.notifyNoAd();
    }
}
