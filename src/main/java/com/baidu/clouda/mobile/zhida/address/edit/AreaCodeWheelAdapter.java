/*
 * Supplies area entries to a wheel picker. Each row shows the entry's areaName, and only the row
 * at currentIndex gets the selected color and size. Callers move the highlight with
 * setCurrentIndex, which fires a data-change event so the wheel can request rows again through
 * getItem and restyle them. getCurrentItem reads back the entry at that index.
 */
package com.baidu.clouda.mobile.zhida.address.edit;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.adapters.AbstractWheelTextAdapter;
import com.baidu.clouda.mobile.zhida.address.bean.AreaCodeSub;

import java.util.List;

/**
 * 城市列表的Wheel Adapter
 * 
 */
public class AreaCodeWheelAdapter extends AbstractWheelTextAdapter {
	// 城市列表
	private List<AreaCodeSub> areaCodes;
	// 当前选中下标
	private int currentIndex = 0;
	// 选中及未选中状态的显示属性
	private int selectedTextColor;
	private int normalTextColor;
	private int selectedTextSize;
	private int normalTextSize;
	
	/**
	 * Adapter的构造函数
	 * 
	 * @param areaCodes
	 *            城市列表
	 */
	public AreaCodeWheelAdapter(Context context, List<AreaCodeSub> areaCodes) {
		super(context);
		
		// The list is kept by reference, not copied; a null list acts as an empty one with zero
		// items.
		this.areaCodes = areaCodes;

		setItemResource(R.layout.widget_popup_wheel_text);
		
		Resources resources = context.getResources();
		selectedTextColor = resources.getColor(R.color.popup_title_text_color);
		normalTextColor = resources.getColor(R.color.popup_sub_text_color);
		selectedTextSize = resources.getDimensionPixelOffset(R.dimen.popup_sub_text_size);
		// Both sizes come from the same dimension, so the selected row differs only in color.
		normalTextSize = resources.getDimensionPixelOffset(R.dimen.popup_sub_text_size);
	}
	
	@Override
	public CharSequence getItemText(int index) {
		// A null list or out-of-range index returns null instead of throwing.
		if (areaCodes != null && index >= 0 && index < areaCodes.size()) {
			AreaCodeSub sub = areaCodes.get(index);
			return sub.areaName;
		}
		return null;
	}
	
	@Override
	public int getItemsCount() {
		return areaCodes != null ? areaCodes.size() : 0;
	}
	
	@Override
	public View getItem(final int index, View cachedView, ViewGroup parent) {
		// 创建View
		View view = super.getItem(index, cachedView, parent);
		// 设置显示属性
		TextView textView = getTextView(view, itemTextResourceId);
		if (textView != null) {
			boolean isCurrent = index == currentIndex;
			textView.setTextColor(isCurrent ? selectedTextColor : normalTextColor);
			// The sizes are pixel offsets from resources, hence COMPLEX_UNIT_PX rather than sp.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,isCurrent ? selectedTextSize : normalTextSize);
		}
		
		return view;
	}
	
	/**
	 * 取当前选中的城市
	 */
	public AreaCodeSub getCurrentItem() {
		// setCurrentIndex takes any value unchecked, so index 5 on a 3-item list gives null here.
		if (areaCodes != null && currentIndex >= 0 && currentIndex < areaCodes.size()) {
			return areaCodes.get(currentIndex);
		}
		return null;
	}
	
	/**
	 * 设置当前选中下标
	 */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		
		this.notifyDataChangedEvent();
	}
}
