/*
 * Stand-in for MPAndroidChart's XAxis: the label axis; every mAxisLabelModulus-th label is drawn.
 * setMajorLabelMudulus and setMajorLabelTextColor were in the app's own copy of the library:
 * every n-th drawn label is a major one, in its own colour.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    /** Draw every n-th label (1 = all). */
    public int mAxisLabelModulus = 1;

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping;
    private int mSpaceBetweenLabels = 4;
    private boolean mAdjustXLabels = true;
    private int mMajorLabelModulus;
    private int mMajorLabelTextColor = 0xFF000000;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public void setAdjustXLabels(boolean enabled) {
        mAdjustXLabels = enabled;
    }

    public void setMajorLabelMudulus(int modulus) {
        mMajorLabelModulus = modulus;
    }

    public int getMajorLabelModulus() {
        return mMajorLabelModulus;
    }

    public void setMajorLabelTextColor(int color) {
        mMajorLabelTextColor = color;
    }

    public int getMajorLabelTextColor() {
        return mMajorLabelTextColor;
    }
}
