// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on any registry reached here): only what
// MainActivity calls; a y axis; the chart draws its line, labels and grid lines with these settings.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class YAxis extends ComponentBase {
    public enum YAxisLabelPosition {INSIDE_CHART}

    public int labelCount = 5;
    public int textColor = Color.BLACK;
    public int axisLineColor = Color.GRAY;
    public Typeface typeface;
    public boolean drawGridLines = true;
    /** NaN: taken from the data */
    public float axisMinimum = Float.NaN, axisMaximum = Float.NaN;

    /** true fixes the minimum at 0, false lets the data decide it again */
    @Deprecated
    public void setStartAtZero(boolean startAtZero) {
        axisMinimum = startAtZero ? 0f : Float.NaN;
    }

    /**
     * The force flag is ignored; MPAndroidChart uses it to draw exactly count labels.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface tf) {
        typeface = tf;
    }

    /** labels are always drawn inside the chart, the only position MainActivity uses */
    public void setPosition(YAxisLabelPosition pos) {
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }
}
