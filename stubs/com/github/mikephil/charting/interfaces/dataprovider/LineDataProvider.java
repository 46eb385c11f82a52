// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on any registry reached here): only what
// MainActivity calls; the chart as seen by a fill formatter.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();
}
