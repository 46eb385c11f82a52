/*
 * Gives access to the RewardVideoListener2 that receives an ad's reward-video callbacks.
 */
package com.seldeno.sdk.comm.pi;

public interface IRewardVidoListenerManager {
    RewardVideoListener2 getVideoListener();
}
