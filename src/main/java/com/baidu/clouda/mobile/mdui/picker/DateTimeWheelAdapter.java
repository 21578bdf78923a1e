/*
 * A numeric wheel adapter whose constructors all give each row the date_time_text item layout. It
 * also stores a current index that starts at −1.
 */
package com.baidu.clouda.mobile.mdui.picker;

import android.content.Context;

import com.baidu.clouda.mobile.mdui.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.adapters.NumericWheelAdapter;

public class DateTimeWheelAdapter extends NumericWheelAdapter {

	private int currentIndex = -1;

	public DateTimeWheelAdapter(Context context) {
		super(context);
		applyItemResource();
	}

	public DateTimeWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, minValue, maxValue);
		applyItemResource();
	}

	public DateTimeWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, minValue, maxValue, format);
		applyItemResource();
	}

	private void applyItemResource() {
		// Applied after the superclass constructor, so every instance uses this item layout.
		setItemResource(R.layout.date_time_text);
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}
}
