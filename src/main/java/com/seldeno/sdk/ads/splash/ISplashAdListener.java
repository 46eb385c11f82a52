/*
 * Callbacks the app receives from a splash slot; onNoAD carries the failure as an AdMessage.
 */
package com.seldeno.sdk.ads.splash;

import com.seldeno.sdk.comm.constants.AdMessage;

public interface ISplashAdListener {
    void onADPresent();

    void onADClicked();

    void onADDismissed();

    void onNoAD(AdMessage adMessage);

    void onADTick(long millisUntilFinished);
}
