/*
 * Shows an integer centred in the view, in a font loaded from assets and scaled to the view's
 * height. updateSpeed stores the value, sets it as the accessibility description and redraws.
 */
package com.dalritor.metaldetector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalritor.metaldetector.R;

/**
 * Digital readout of the field strength, drawn in the app's digital font.
 */
public class DigitSpeedView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int speed;

    public DigitSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Typeface.createFromAsset throws if the asset is missing, so the view cannot be inflated
        // without it.
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Let_s go Digital Regular.ttf"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        updateSpeed(0);
    }

    public void updateSpeed(int speed) {
        this.speed = speed;
        setContentDescription(String.valueOf(speed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The size is recomputed on each draw, so it follows layout changes.
        paint.setTextSize(getHeight() * 0.8f);
        // ascent is negative and descent positive, so subtracting their average centres the glyphs
        // vertically. For example, ascent −60 and descent 15 at height 100 give a baseline of 50 +
        // 22.5 = 72.5.
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(String.valueOf(speed), getWidth() / 2f, baseline, paint);
    }
}
