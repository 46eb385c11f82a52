// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on any registry reached here): only what
// MainActivity calls; a line chart drawn plainly in onDraw, without touch, zoom, highlighting or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set as straight segments scaled to the data's x range and y range, with optional
 * fill and circles; unlike MPAndroidChart, it has no touch, drag, zoom, highlight or animation,
 * and the setters for those do nothing.
 */
public class LineChart extends View implements LineDataProvider {
    private final ComponentBase description = new ComponentBase();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        offsetLeft = offsetTop = offsetRight = offsetBottom = 15 * density;
        paint.setTextSize(10 * density);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setMaxHighlightDistance(float distDp) {
    }

    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Redraws at once without animating, whereas MPAndroidChart animates over the given durations.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /**
     * Empty here because onDraw reads the entries afresh each time, whereas MPAndroidChart
     * recalculates its axes on this call.
     */
    public void notifyDataSetChanged() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data the stub draws nothing, where MPAndroidChart shows its no-data text.
        if (data == null) {
            return;
        }
        float left = offsetLeft, top = offsetTop, right = getWidth() - offsetRight, bottom = getHeight() - offsetBottom;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        if (!Float.isNaN(axisLeft.axisMinimum)) yMin = axisLeft.axisMinimum;
        if (!Float.isNaN(axisLeft.axisMaximum)) yMax = axisLeft.axisMaximum;
        float xSpan = Math.max(xMax - xMin, 1f), ySpan = Math.max(yMax - yMin, 1f);
        float sx = (right - left) / xSpan, sy = (bottom - top) / ySpan;

        drawAxis(canvas, axisLeft, left, top, bottom, yMin, ySpan, right);
        drawAxis(canvas, axisRight, right, top, bottom, yMin, ySpan, right);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            path.reset();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = left + (e.getX() - xMin) * sx, y = bottom - (e.getY() - yMin) * sy;
                if (j == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled() && set.getEntryCount() > 0) {
                float fillY = set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this) : yMin;
                float fy = Math.min(bottom, bottom - (fillY - yMin) * sy);
                Path fill = new Path(path);
                fill.lineTo(left + (set.getEntryForIndex(set.getEntryCount() - 1).getX() - xMin) * sx, fy);
                fill.lineTo(left + (set.getEntryForIndex(0).getX() - xMin) * sx, fy);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    canvas.drawCircle(left + (e.getX() - xMin) * sx, bottom - (e.getY() - yMin) * sy, paint.getStrokeWidth() * 2, paint);
                }
            }
        }
    }

    /** axis line at x; the left axis also gets its labels inside the chart and, if asked, grid lines */
    private void drawAxis(Canvas canvas, YAxis axis, float x, float top, float bottom, float yMin, float ySpan, float right) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.axisLineColor);
        canvas.drawLine(x, top, x, bottom, paint);
        if (axis != axisLeft) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(axis.typeface);
        // Labels fall at even steps between the y bounds, where MPAndroidChart rounds them to
        // readable intervals.
        int steps = Math.max(axis.labelCount - 1, 1);
        for (int i = 0; i <= steps; i++) {
            float y = bottom - (bottom - top) * i / steps;
            if (axis.drawGridLines) {
                paint.setColor(axis.axisLineColor);
                canvas.drawLine(x, y, right, y, paint);
            }
            paint.setColor(axis.textColor);
            canvas.drawText(String.valueOf(Math.round(yMin + ySpan * i / steps)), x + 4, y - 2, paint);
        }
    }
}
