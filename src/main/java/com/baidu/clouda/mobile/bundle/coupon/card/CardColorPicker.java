/*
 * Shows a titled horizontal grid of color swatches and tracks one selected swatch through
 * CardColorRecyclerAdapter. updateData sets the title, tags the sub container with the entity and
 * installs a fresh, empty adapter. updateList then fills that adapter, so it has to be called
 * after updateData or the list is dropped. Tapping a swatch highlights its color, and
 * getSelectTplColor and setSelectTplColor convert the adapter's selected sequence to and from a
 * template color name.
 */
package com.baidu.clouda.mobile.bundle.coupon.card;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.coupon.adapter.CardColorRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.coupon.entity.ColorEntity;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardColorPicker extends CardBaser {
	
	public static final String TPL_RGB_COLOR_1 = "rgb(123, 48, 216)";
	public static final String TPL_RGB_COLOR_2 = "rgb(77, 114, 219)";
	public static final String TPL_RGB_COLOR_3 = "rgb(22, 178, 95)";
	public static final String TPL_RGB_COLOR_4 = "rgb(212, 67, 67)";
	public static final String TPL_RGB_COLOR_5 = "rgb(225, 105, 64)";
	public static final String TPL_RGB_COLOR_6 = "rgb(217, 190, 43)";
	
	@ViewInject(R.id.mainTitle)
	protected TextView mMainTitle;
	@ViewInject(R.id.bottomLine)
	protected TextView mBottomLine;
	@ViewInject(R.id.topLine)
	protected TextView mTopLine;
	@ViewInject(R.id.subContainer)
	protected LinearLayout mSubContainer;
	@ViewInject(R.id.subRecycler)
	protected RecyclerView mSubRecycler;
	
	private CardColorRecyclerAdapter colorAdapter;
	/**
	 * Kept from the constructor because updateData needs a Context to build the grid layout
	 * manager.
	 */
	private Context context = null;
	
	/**
	 * Swatch views carry their ColorEntity as a tag; a colorId of 0 or below is ignored, so such
	 * an item cannot be selected by tapping.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View item) {
			Object tag = item.getTag();
			if(tag instanceof ColorEntity) {
				ColorEntity entity = (ColorEntity) tag;
				if(entity.colorId > 0) {
					colorAdapter.hightLightSelect(entity.colorId);
				}
				
			}
		}
	};

	public CardColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setContext(context);
	}

	public CardColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setContext(context);
	}

	public CardColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public CardColorPicker(Context context) {
		super(context);
		setContext(context);
	}
	
	private void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected int layoutId() {
		return R.layout.widget_card_recycler_label;
	}

	@Override
	public void updateData(Object obj) {
		// Anything other than a CardEntity, including null, leaves the card untouched.
		if(obj == null || !(obj instanceof CardEntity)) return;
		CardEntity e = (CardEntity)obj;
		if(mMainTitle != null) {
			mMainTitle.setText(e.mainTitleId);
		}
		
		if(mSubContainer != null) {
			mSubContainer.setTag(obj);
		}
		
		if(mSubRecycler != null) {
			// 6 spans with horizontal orientation: items fill columns of up to six rows, and the
			// grid grows sideways.
			WrapGridLayoutManager glm = new WrapGridLayoutManager(context, 6, GridLayoutManager.HORIZONTAL);
		    mSubRecycler.setLayoutManager(glm);
		    // Each call replaces the adapter, discarding any earlier list and selection.
		    colorAdapter = new CardColorRecyclerAdapter(null);
		    colorAdapter.setOnClickListener(clickListener);
		    mSubRecycler.setAdapter(colorAdapter);
		}
	}
	
	/**
	 * Does the same binding as updateData without the type check, so a non-CardEntity argument
	 * throws ClassCastException at the cast.
	 */
	private void bindEntity(Object obj) {
		CardEntity e = (CardEntity)obj;
		if(mMainTitle != null) {
			mMainTitle.setText(e.mainTitleId);
		}
		
		if(mSubContainer != null) {
			mSubContainer.setTag(obj);
		}
		
		if(mSubRecycler != null) {
			WrapGridLayoutManager glm = new WrapGridLayoutManager(context, 6, GridLayoutManager.HORIZONTAL);
		    mSubRecycler.setLayoutManager(glm);
		    colorAdapter = new CardColorRecyclerAdapter(null);
		    colorAdapter.setOnClickListener(clickListener);
		    mSubRecycler.setAdapter(colorAdapter);
		}
	}

	@Override
	public void updateList(List<?> data) {
		if(colorAdapter != null) {
			colorAdapter.replaceData((List)data);
		}
	}
	
	public String getSelectTplColor() {
		// A selection sequence of 0 yields plain "color00"; any other sequence is appended as is,
		// so 3 gives "color003" and 12 gives "color0012".
		String color = "color00";
		if(colorAdapter != null) {
			int colorId = colorAdapter.getSelectItemSequence();
			if(colorId != 0)
			color = "color00" + colorId;
		}
		
		return color;
	}
	
	/**
	 * Has no effect until updateData has created the adapter.
	 */
	public void setSelectTplColor(int color) {
		if(colorAdapter != null) {
			colorAdapter.setSelectItemSequence(color);
		}
	}

}
