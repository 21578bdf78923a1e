/*
 * Presents the coupon's shop as one tappable CardLabel whose content the caller fills after a shop
 * is chosen. init gives the label a title, a hint and a trailing drawable, and hides its top line.
 * Click listeners are attached to the label, and isDataValidated fails with the choose-shop hint
 * while the label is empty.
 */
package com.baidu.clouda.mobile.bundle.coupon.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardLabel;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardCouponShop extends CardBaser {

	@ViewInject(R.id.shopLabel)
	protected CardLabel mCouponShopLabel;

	private CardEntity shopEntity;

	public CardCouponShop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CardCouponShop(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CardCouponShop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardCouponShop(Context context) {
		super(context);
	}

	@Override
	protected int layoutId() {
		return R.layout.coupon_card_shop_layout;
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// The title, hint and drawable ids; the same hint id is returned as the validation message
		// when no shop is filled in.
		shopEntity = new CardEntity(R.string.coupon_shop_titile_name, R.string.coupon_shop_titile_chose_tips, R.drawable.card_step_to_selector);
		if(mCouponShopLabel != null) {
			mCouponShopLabel.updateData(shopEntity);
			mCouponShopLabel.setTopLineVisibility(View.GONE);
		}
	}

	@Override
	public void updateData(Object obj) {
	}

	@Override
	public void updateList(List<?> objs) {
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if(mCouponShopLabel != null) {
			mCouponShopLabel.setOnClickListener(l);
		}
	}

	@Override
	public int isDataValidated() {
		// An empty label overrides whatever super returned, while a filled label passes super's
		// result through unchanged.
		int baserValidated = super.isDataValidated();
		if(mCouponShopLabel != null) {
			String shopTitle = mCouponShopLabel.getContent();
			if(TextUtils.isEmpty(shopTitle)) {
				baserValidated = R.string.coupon_shop_titile_chose_tips;
			}
		}
		return baserValidated;
	}

	public void updateShopTitle(String data) {
		if(mCouponShopLabel != null) {
			mCouponShopLabel.updateContent(data);
		}
	}

	/**
	 * Takes a string resource id for the label's placeholder rather than literal text.
	 */
	public void updateShopHintTitle(int hintId) {
		if(mCouponShopLabel != null) {
			mCouponShopLabel.updateHintContent(hintId);
		}
	}

}
