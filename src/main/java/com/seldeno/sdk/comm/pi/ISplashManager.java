/*
 * Gives access to the ISplashAdListener that receives a splash ad's callbacks.
 */
package com.seldeno.sdk.comm.pi;

import com.seldeno.sdk.ads.splash.ISplashAdListener;

public interface ISplashManager {
    ISplashAdListener getSplashAdListener();
}
