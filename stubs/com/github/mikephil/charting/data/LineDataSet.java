/*
 * Stand-in for MPAndroidChart's LineDataSet: a line series with its drawing options.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private boolean mDrawCircles = true;
    /**
     * The library's default line width is 2.5.
     */
    private float mLineWidth = 1f;
    private boolean mDrawCubic;
    private int mHighLightColor = 0xFFFFBB73;
    private boolean mDrawFilled;
    private int mFillColor = 0xFF8CEAFF;
    private int mFillAlpha = 85;
    private boolean mDrawFilledWithGradient;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setLineWidth(float width) {
        // The width is kept as given; the library clamps it to at most 10 and converts it from dp
        // to pixels.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    /** The app's own copy of the library had this: the fill fades from the line downwards. */
    public void setDrawFilledWithGradient(boolean enabled) {
        mDrawFilledWithGradient = enabled;
    }
}
