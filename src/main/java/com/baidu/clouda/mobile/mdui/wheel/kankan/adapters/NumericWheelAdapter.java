/*
 * Maps row index i to the number minValue + i, so the wheel shows a contiguous range of integers,
 * formatted through String.format when a pattern is given.
 */
package com.baidu.clouda.mobile.mdui.wheel.kankan.adapters;

import android.content.Context;

/**
 * Rows minValue..maxValue, each shown through String.format(format, value) (or as a plain number
 * without a format).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    public static final int DEFAULT_MIN_VALUE = 0;
    public static final int DEFAULT_MAX_VALUE = 9;

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        // A maxValue below minValue is raised to it: (5, 2) gives the single row 5.
        this.maxValue = Math.max(minValue, maxValue);
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // Example: min 0, format "%02d" and index 7 give "07"; without a format the same index
        // gives "7".
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        // Both ends count: 0..9 gives 10 rows.
        return maxValue - minValue + 1;
    }
}
