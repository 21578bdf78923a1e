/*
 * A card layout with a header, a line chart and a footer, inflated from widget_card_line_group.
 * The data, list and click overrides have empty bodies, so none of them changes the chart; any
 * chart content has to be set through the protected fields.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.github.mikephil.charting.charts.LineChart;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardLineGroup extends CardBaser {

	@ViewInject(R.id.header)
	protected CardHeader mHeader;
	@ViewInject(R.id.lineChart)
	protected LineChart mLineChart;
	@ViewInject(R.id.footer)
	protected CardFooter mFooter;
	
	public CardLineGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public CardLineGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CardLineGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CardLineGroup(Context context) {
		super(context);
	}
	
	@Override
	protected int layoutId() {
		return R.layout.widget_card_line_group;
	}
	
	@Override
	public void updateData(Object entity) {
		
	}
	
	@Override
	public void updateList(List<?> list) {
		
	}
	
	/**
	 * Empty override: a listener passed here is dropped, and the card itself gets no click
	 * handler.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		
	}
}
