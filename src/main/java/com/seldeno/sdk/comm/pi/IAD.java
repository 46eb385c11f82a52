/*
 * Lets an ad view fetch its content or load the next ad; ReloadTask calls loadNextAd when the
 * refresh time is up.
 */
package com.seldeno.sdk.comm.pi;

public interface IAD {
    void getAdContent();

    void loadNextAd();
}
