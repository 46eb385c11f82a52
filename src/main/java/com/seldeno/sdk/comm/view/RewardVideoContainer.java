/*
 * RelativeLayout that intercepts every touch event, so its children never receive touches and its
 * own onTouchEvent handles each gesture.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RewardVideoContainer extends RelativeLayout {

    public RewardVideoContainer(Context context) {
        super(context);
    }

    public RewardVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RewardVideoContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true redirects the rest of each gesture to this container.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
