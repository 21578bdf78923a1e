/*
 * Stand-in for MPAndroidChart's ComponentBase: what axes and the legend share (shown or not,
 * text colour and size).
 */
package com.github.mikephil.charting.components;

public class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = 0xFF000000;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** In dp, as the library takes it. */
    public void setTextSize(float size) {
        // The size is stored as given here; the library clamps it to 6 to 24 and stores it in
        // pixels.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
