/*
 * Stand-in for MPAndroidChart's AxisBase: grid lines of an axis.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {

    protected boolean mDrawGridLines = true;
    /**
     * The library's default grid colour is Color.GRAY, 0xFF888888, not this value.
     */
    protected int mGridColor = 0xFF808080;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }
}
