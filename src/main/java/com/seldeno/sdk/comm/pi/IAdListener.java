package com.seldeno.sdk.comm.pi;

import com.seldeno.sdk.comm.constants.AdMessage;

/** Host callbacks of banner, interstitial and native ads. */
public interface IAdListener {
    /**
     * onNoAD can arrive on a worker thread, as NativeImageAdView sends it after a failed image
     * load.
     */
    void onADReceive();

    void onADPresent();

    void onADClicked();

    void onADLeftApplication();

    void onADDismissed();

    void onADClose();

    void onNoAD(AdMessage adMessage);
}
