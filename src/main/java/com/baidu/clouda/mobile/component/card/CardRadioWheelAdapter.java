/*
 * A wheel adapter that supplies option display values as rows and styles the row at currentIndex
 * differently from the rest. The highlighted row uses the title colour and main text size; the
 * other rows use the sub colour and the smaller size. setCurrentIndex asks the wheel to redraw,
 * and getCurrentItem returns the highlighted option, or null when the index is out of range.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.adapters.AbstractWheelTextAdapter;

import java.util.List;

public class CardRadioWheelAdapter extends AbstractWheelTextAdapter {

	private List<CardDynamicEntity.CardOptionEntity> options;
	
	/**
	 * -1 means no row is highlighted and getCurrentItem returns null.
	 */
	private int currentIndex = -1;
	private int titleColor;
	private int subColor;
	private int mainTextSize;
	private int subTextSize;
	
	public CardRadioWheelAdapter(Context context, List<CardDynamicEntity.CardOptionEntity> list) {
		super(context);	
		options = list;
		setItemResource(R.layout.widget_popup_wheel_text);
		Resources resources = context.getResources();
		titleColor = resources.getColor(R.color.popup_title_text_color);
		subColor = resources.getColor(R.color.popup_sub_text_color);
		// Pixel values, applied below with COMPLEX_UNIT_PX so they are not scaled a second time.
		mainTextSize = resources.getDimensionPixelOffset(R.dimen.popup_main_text_size);
		subTextSize = resources.getDimensionPixelOffset(R.dimen.popup_sub_text_size);
	}
	
	@Override
	public CharSequence getItemText(int index) {
		CharSequence text = null;
		// An out-of-range index or a null list yields null text.
		if (options != null && index >= 0 && index < options.size()) {
			text = options.get(index).optValue;
		}
		return text;
	}
	
	@Override
	public int getItemsCount() {
		 return options != null ? options.size() : 0;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// The base adapter supplies the row view; only its colour and size are adjusted here.
		View view = super.getItem(index, convertView, parent);
		TextView textView = getTextView(view, itemTextResourceId);
		if (textView != null) {
			boolean current = index == currentIndex;
			textView.setTextColor(current ? titleColor : subColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, current ? mainTextSize : subTextSize);
		}
		return view;
	}
	
	public CardDynamicEntity.CardOptionEntity getCurrentItem() {
		CardDynamicEntity.CardOptionEntity option = null;
		if (options != null && currentIndex >= 0 && currentIndex < options.size()) {
			option = options.get(currentIndex);
		}
		return option;
	}
	public void setCurrentIndex(int index) {
		currentIndex = index;
		// Triggers a redraw so the highlight moves to the new row.
		notifyDataChangedEvent();
	}
}
