/*
 * A plain VideoView with only the constructor layout inflation uses, so it can be declared in XML.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AggRewardVideoView extends VideoView {

    public AggRewardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
