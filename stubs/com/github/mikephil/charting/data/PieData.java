/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData: slice names and one
 * data set. Only the members the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * This stub is not a ChartData, unlike the library's PieData.
 */
public class PieData {
    private final List<String> mXVals;
    private final PieDataSet mDataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
