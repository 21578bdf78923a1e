/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (not served by any
 * registry): one value at an x index. Only the members the app calls.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
