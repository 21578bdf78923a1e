/*
 * A card that only inflates the shop picture layout. Its data, list and click callbacks are empty,
 * so the card ignores anything passed to them.
 */
package com.baidu.clouda.mobile.zhida.address.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.crm.R;

import java.util.List;

public class ShopImageCard extends CardBaser {

	public ShopImageCard(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ShopImageCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShopImageCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopImageCard(Context context) {
		super(context);
	}

	@Override
	protected int layoutId() {
		return R.layout.widget_card_shop_picture;
	}

	@Override
	public void updateData(Object data) {

	}

	@Override
	public void updateList(List<?> data) {

	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {

	}

}
