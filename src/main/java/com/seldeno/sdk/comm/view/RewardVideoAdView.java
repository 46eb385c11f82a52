package com.seldeno.sdk.comm.view;

/**
 * The own reward-video source's view, as RewardVideoAdapter probes for it and destroys it. The
 * video itself plays in RewardVideoActivity, so there is nothing on screen to release.
 */
public class RewardVideoAdView {

    /**
     * Does nothing, so calling it repeatedly or before any ad has no effect.
     */
    public void destroy() {
    }
}
