package com.seldeno.sdk.ads.rewardvideo;

import android.app.Activity;

import com.seldeno.sdk.comm.view.BaseAdView;

/** Container of a reward-video slot; its key names the slot in the video listener's callbacks. */
public class ReWardVideoView extends BaseAdView {
    /** Server ad type of reward video (RewardVideoAdapter requests adtype "5"). */
    private static final int TYPE_REWARD_VIDEO = 5;

    public ReWardVideoView(Activity activity, String key) {
        super(activity, key);
    }

    public String getViewKey() {
        return key;
    }

    @Override
    public int getType() {
        // Reward video has no ADRequestType entry, so this value must match the adtype the adapter
        // requests.
        return TYPE_REWARD_VIDEO;
    }
}
