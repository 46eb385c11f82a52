// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on any registry reached here): only what
// MainActivity calls; the base of the chart's parts that can be switched off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
