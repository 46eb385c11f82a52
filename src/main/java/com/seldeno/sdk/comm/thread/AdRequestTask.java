/*
 * Runnable that asks a BaseAdView2 for its ad content on whichever thread or executor runs it.
 */
package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.view.BaseAdView2;

public class AdRequestTask implements Runnable {
    private final BaseAdView2 adView;

    public AdRequestTask(BaseAdView2 adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.getAdContent();
    }
}
