/*
 * Draws a grey track arc and an accent-coloured filled arc, both starting at 135° (lower left) and
 * sweeping clockwise, plus a white needle from the centre to the end of the fill. setData stores
 * the fraction, updates the accessibility description as a percentage and requests a redraw.
 */
package com.dalritor.metaldetector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalritor.metaldetector.R;

/**
 * A 270° dial; setData takes the fraction of full scale (MainActivity passes magnitude/270).
 */
public class DashBoardView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float data;

    public DashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setData(float data) {
        this.data = data;
        // For example, 0.456 becomes "46%". Values outside [0,1] are described as given, although
        // the dial clamps them.
        setContentDescription(Math.round(data * 100) + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        // The radius leaves one stroke width of margin, so the half-stroke outside the arc stays
        // inside the view. For example, size 240 gives stroke 20 and r 100.
        float r = size / 2 - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorThree));
        canvas.drawArc(oval, 135, 270, false, paint);
        // values past full scale stay at the end of the dial
        float sweep = 270 * Math.max(0, Math.min(1, data));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        canvas.drawArc(oval, 135, sweep, false, paint);
        // For example, data 0.5 gives sweep 135 and an angle of 270°, which points straight up
        // because canvas y grows downward.
        double angle = Math.toRadians(135 + sweep);
        paint.setStrokeWidth(stroke / 3);
        paint.setColor(Color.WHITE);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), paint);
    }
}
