/*
 * Stand-in for MPAndroidChart's CandleEntry: an entry with high, low, open and close; its value is
 * the middle of high and low.
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private float mShadowHigh;
    private float mShadowLow;
    private float mOpen;
    private float mClose;

    public CandleEntry(int xIndex, float shadowH, float shadowL, float open, float close) {
        super((shadowH + shadowL) / 2f, xIndex);
        mShadowHigh = shadowH;
        mShadowLow = shadowL;
        mOpen = open;
        mClose = close;
    }

    /**
     * Only the high has a getter here, unlike the library's CandleEntry.
     */
    public float getHigh() {
        return mShadowHigh;
    }
}
