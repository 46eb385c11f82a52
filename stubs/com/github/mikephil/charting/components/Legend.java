// Stand-in for MPAndroidChart (com.github.mikephil.charting, not on any registry reached here): only what
// MainActivity calls; the legend (the stand-in draws none; it can only be switched).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
