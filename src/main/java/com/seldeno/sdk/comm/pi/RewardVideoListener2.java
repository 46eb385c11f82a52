package com.seldeno.sdk.comm.pi;

/**
 * Host callbacks of reward video. The adapters of the different networks call it in their own
 * naming (onADClose/onAdClose, onError/onAdFailed/onLoadFailed/onNoAd, onVideoCached/onVideoReady).
 */
public interface RewardVideoListener2 {
    /**
     * Several methods name the same event in different adapters' wording, so a host has to handle
     * every variant of each event it cares about.
     */
    void onADLoad();

    void onADShow();

    void onADClick();

    void onADClose();

    void onError(String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFailed(String msg);

    void onLoadFailed(String msg);

    void onNoAd(String msg);

    void onVideoDownloadStart();

    void onVideoCached(String viewKey);

    void onVideoReady(String viewKey);

    void onVideoStart();

    void onVideoClicked();

    void onVideoClosed();

    void onVideoComplete(String msg);

    void onVideoEnd(String msg);

    void onVideoError(String msg);
}
