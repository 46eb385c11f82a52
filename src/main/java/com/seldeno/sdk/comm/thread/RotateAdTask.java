/*
 * Runnable that calls rotateAd on a BaseAdView from whichever thread or executor runs it.
 */
package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.view.BaseAdView;

public class RotateAdTask implements Runnable {
    private final BaseAdView adView;

    public RotateAdTask(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.rotateAd();
    }
}
