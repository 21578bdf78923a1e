/*
 * Stand-in for MPAndroidChart's YAxis: a value axis whose labels come from a ValueFormatter.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    private boolean mStartAtZero = true;
    private ValueFormatter mValueFormatter;

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The label of a value: the formatter's text, else the value as a whole number. */
    public String getFormattedLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value)
                : String.valueOf((int) value);
    }
}
