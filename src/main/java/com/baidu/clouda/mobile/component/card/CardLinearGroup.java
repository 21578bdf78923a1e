/*
 * Builds a vertical form from a list of CardDynamicEntity, creating one child card per entry
 * according to its dynamic type. updateList fills the new card, seeds it with any stored value,
 * and writes the card back into the entity so callers can later read its content through the
 * entity. The outer click listener is kept in a field, so it reaches both the cards that exist
 * when setOnClickListener is called and the cards built by later updateList calls.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.clouda.mobile.bundle.commodity.card.CardAddress;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardLinearGroup extends CardBaser {

	@ViewInject(R.id.header)
	protected CardHeader mHeader;
	@ViewInject(R.id.linear)
	protected LinearLayout mLinear;
	@ViewInject(R.id.footer)
	protected CardFooter mFooter;
	
	/**
	 * The list last passed to updateList, kept for later access.
	 */
	protected List<CardDynamicEntity> mEntityList;
	
	public CardLinearGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public CardLinearGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CardLinearGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CardLinearGroup(Context context) {
		super(context);
	}
	
	@Override
	protected int layoutId() {
		return R.layout.widget_card_linear_group;
	}
	
	@Override
	public void updateData(Object entity) {
	}
	
	@Override
	public void updateList(List<?> list) {
		// Unchecked cast: an element that is not a CardDynamicEntity fails when it is read in the
		// loop below.
		mEntityList = (List<CardDynamicEntity>) list;
		if (mLinear == null) {
			return;
		}
		// clear old cards
		mLinear.removeAllViews();
		// A null or empty list leaves the group with no children.
		if (mEntityList == null || mEntityList.size() <= 0) {
			return;
		}
		final Context context = getContext();
		for (int i=0; i<mEntityList.size(); i++) {
			final CardDynamicEntity entity = mEntityList.get(i);
			// The null type check is needed because switching on a null enum throws; such entries
			// are skipped.
			if (entity == null || entity.dynType == null) {
				continue;
			}
			CardBaser card = null;
			// Radio and select share one single-choice card, and datetime is shown as a read-only
			// label.
			switch (entity.dynType) {
			case text:
				card = new CardEdit(context);
				break;
			case multitext:
				card = new CardEditEx(context);
				break;
			case radio:
			case select:
				card = new CardRadio(context);
				break;
			case datetime:
				card = new CardLabel(context);
				break;
			case address:
				card = new CardAddress(context);
				break;
			}
			if (card != null) {
				// The back-reference lets code holding the entity read the user's input with
				// getContent.
				entity.dynCard = card;
				card.updateData(entity);
				if (!TextUtils.isEmpty(entity.dynValue)) {
					// Datetime values are stored as timestamps and converted to a date string for
					// display.
					if (entity.dynType == CardDynamicEntity.DynamicType.datetime) {
						card.updateContent(CommonUtils.timeStamp2Date2(entity.dynValue));
					} else {
						card.updateContent(entity.dynValue);
					}
				} else if (entity.dynType == CardDynamicEntity.DynamicType.radio || entity.dynType == CardDynamicEntity.DynamicType.select) {
					// With no stored value, radio/select cards receive key "0", so an option whose
					// key is "0" becomes the preselected choice.
					card.updateContent("0");
				}
				// For CardRadio this call has no effect, because that card's override is empty and
				// it handles its own taps.
				card.setOnClickListener(mOnOuterClickListener);
				card.setTag(entity);
			}
			mLinear.addView(card);
		}
	}
	
	/**
	 * Remembered so cards created by a later updateList get the same listener.
	 */
	protected View.OnClickListener mOnOuterClickListener;
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mOnOuterClickListener = listener;
		if (mLinear != null) {
			for (int i=0; i<mLinear.getChildCount(); i++) {
				mLinear.getChildAt(i).setOnClickListener(mOnOuterClickListener);
			}
		}
	}
}
