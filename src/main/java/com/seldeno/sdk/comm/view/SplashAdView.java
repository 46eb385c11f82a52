/*
 * Reuses the native view's flow and uses onShown to start a countdown that ticks once a second on
 * mainHandler and then calls closeAd. The constructor relies on initView having run inside
 * super(...), since that is the only place countdownView is set. countdownView must therefore keep
 * having no initializer, or the initializer would run after super(...) and reset it to null.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.sdk.comm.models.ADRequestType;
import com.seldeno.sdk.comm.util.LogUtil;

import java.util.Hashtable;

/**
 * splash view of the own ad server: the native view's image full-screen, with a countdown that
 * closes the ad when it ends; the countdown is a skip button when the pragmas' "canSkipAd" is "true"
 */
public class SplashAdView extends NativeImageAdView {

    private static final int COUNTDOWN_SECONDS = 5;
    private TextView countdownView;
    private boolean canSkip;
    private int remaining;

    /**
     * Starting at 5 it shows 5, 4, 3, 2, 1 a second apart, then at 0 closes, about five seconds
     * after display; the text is the skip label with the number or a plain count such as 5s.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                closeSplash();
                return;
            }
            countdownView.setText(canSkip ? "跳过 " + remaining : remaining + "s");
            remaining--;
            mainHandler.postDelayed(this, 1000);
        }
    };

    public SplashAdView(Context context, String placementId, Hashtable<String, String> pragmas) {
        super(context, placementId, pragmas);
        canSkip = Boolean.valueOf(pragmas.get("canSkipAd"));
        if (canSkip) {
            countdownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSplash();
                }
            });
        }
    }

    @Override
    protected final void initView(Context context) {
        LogUtil.d("initialize splash view");
        super.initView(context);
        // Applied after super.initView so the splash image fills the view and crops instead of
        // fitting.
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adImage.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

        // countdown / skip, top right
        countdownView = new TextView(context);
        countdownView.setTextColor(Color.WHITE);
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countdownView.setBackgroundColor(Color.argb(127, 0, 0, 0));
        countdownView.setPadding(24, 12, 24, 12);
        countdownView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(0, 48, 32, 0);
        this.addView(countdownView, lp);
    }

    @Override
    protected void onShown() {
        countdownView.setVisibility(View.VISIBLE);
        remaining = COUNTDOWN_SECONDS;
        // Run directly so the first number shows at once; later ticks come through postDelayed.
        tick.run();
    }

    private void closeSplash() {
        // Removing the pending tick first stops the countdown from calling closeAd again after a
        // skip.
        mainHandler.removeCallbacks(tick);
        closeAd();
    }

    @Override
    protected String getType() {
        return ADRequestType.SPLASH.type();
    }
}
