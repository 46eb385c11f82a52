/*
 * Gives access to the IAdListener that receives banner, interstitial or native ad callbacks.
 */
package com.seldeno.sdk.comm.pi;

public interface IAdListenerManager {
    IAdListener getAdListener();
}
