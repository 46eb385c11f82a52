package com.seldeno.sdk.comm.thread;

import com.seldeno.sdk.comm.pi.IAD;

import java.util.TimerTask;

/** Loads the next ad of a view when its refresh time is up. */
public class ReloadTask<T extends IAD> extends TimerTask {
    private final T ad;

    public ReloadTask(T ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.loadNextAd();
    }
}
