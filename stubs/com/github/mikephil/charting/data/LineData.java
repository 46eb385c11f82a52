// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on any registry reached here): only what
// MainActivity calls; the chart's data sets. Values are never drawn by the stand-in, so their text settings have no effect.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> mDataSets;

    public LineData(ILineDataSet... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void addDataSet(ILineDataSet d) {
        mDataSets.add(d);
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return false;
        }
        mDataSets.remove(index);
        return true;
    }

    public void clearValues() {
        mDataSets.clear();
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }

    /** nothing is cached from the entries: the chart reads them when it draws */
    public void notifyDataChanged() {
    }
}
