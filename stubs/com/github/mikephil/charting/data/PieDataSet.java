/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet: the slice values
 * and their colours. Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<Entry> mYVals;
    private final String mLabel;
    /**
     * The library's data sets default to 0xFF8CEAFF instead, and this stub is no DataSet.
     */
    private int[] mColors = new int[]{0xFF2196F3};

    public PieDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals == null ? 0 : mYVals.size();
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    /** Colours repeat when there are more slices than colours. */
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }
}
