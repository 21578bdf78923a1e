/*
 * A card layout with a header, a RecyclerView and a footer, inflated from
 * widget_card_recycler_group. The data, list and click overrides have empty bodies, so no adapter
 * or listener is attached here; the recycler can only be filled through the protected fields.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardRecyclerGroup extends CardBaser {

	@ViewInject(R.id.header)
	protected CardHeader mHeader;
	@ViewInject(R.id.recycler)
	protected RecyclerView mRecycler;
	@ViewInject(R.id.footer)
	protected CardFooter mFooter;
	
	public CardRecyclerGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public CardRecyclerGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CardRecyclerGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	public CardRecyclerGroup(Context context) {
		super(context);
	}
	
	@Override
	protected int layoutId() {
		return R.layout.widget_card_recycler_group;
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
