/*
 * A one-line form card that shows a main title and a tappable sub-area (hint/value text plus an
 * arrow drawable). It is filled either from a CardEntity carrying resource ids or from a
 * CardDynamicEntity carrying a runtime title, and updateData picks between them by runtime type.
 * Each sub view gets the entity as its tag, so the listener routed to the sub container can
 * recover the entity from the clicked view. Later calls to updateContent write the user's value as
 * subtitle text, which getContent reads back. The top, bottom and divider lines can be shown or
 * hidden independently.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardLabel extends CardBaser {

	@ViewInject(R.id.topLine)
	protected TextView mTopLine;
	@ViewInject(R.id.mainTitle)
	protected TextView mMainTitle;
	@ViewInject(R.id.subContainer)
	protected LinearLayout mSubContainer;
	@ViewInject(R.id.subTitle)
	protected TextView mSubTitle;
	@ViewInject(R.id.subDrawable)
	protected TextView mSubDrawable;
	@ViewInject(R.id.mainDivider)
	protected TextView mDivider;
	@ViewInject(R.id.bottomLine)
	protected TextView mBottomLine;
	
	public CardLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public CardLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CardLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CardLabel(Context context) {
		super(context);
	}
	
	@Override
	protected int layoutId() {
		return R.layout.widget_card_label;
	}
	
	@Override
	public void updateData(Object entity) {
		// A null entity leaves the views as they are; entities of any other type are ignored by
		// the branches below.
		if (entity == null) {
			return;
		}
		if (entity instanceof CardEntity) {
			applyStaticEntity(entity);
		} else if (entity instanceof CardDynamicEntity) {
			applyDynamicEntity(entity);
		}
	}

	/**
	 * Resource ids above zero count as present: a missing title id leaves the title untouched,
	 * while a missing subtitle or drawable id hides that view with GONE.
	 */
	private void applyStaticEntity(Object entity) {
		final CardEntity data = (CardEntity)entity;
		if (mMainTitle != null && data.mainTitleId > 0) {
			mMainTitle.setText(data.mainTitleId);
		}
		if (mSubContainer != null) {
			// The tag lets the outer click listener, attached to this container, tell which entity
			// was tapped.
			mSubContainer.setTag(entity);
		}
		if (mSubTitle != null) {
			if (data.subTitleId > 0) {
				// Only the hint is set, so getContent returns an empty string until updateContent
				// writes real text.
				mSubTitle.setHint(data.subTitleId);
				mSubTitle.setTag(entity);
			} else {
				mSubTitle.setVisibility(View.GONE);
			}
		}
		if (mSubDrawable != null) {
			if (data.subDrawableId > 0) {
				mSubDrawable.setBackgroundResource(data.subDrawableId);
				mSubDrawable.setTag(entity);
			} else {
				mSubDrawable.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The dynamic title serves as both the label and the placeholder hint, and the arrow drawable
	 * is always the step-to selector.
	 */
	private void applyDynamicEntity(Object entity) {
		final CardDynamicEntity data = (CardDynamicEntity)entity;
		if (mMainTitle != null) {
			mMainTitle.setText(data.dynTitle);
		}
		if (mSubContainer != null) {
			mSubContainer.setTag(entity);
		}
		if (mSubTitle != null) {
			mSubTitle.setHint(data.dynTitle);
			mSubTitle.setTag(entity);
		}
		if (mSubDrawable != null) {
			mSubDrawable.setBackgroundResource(R.drawable.card_step_to_selector);
			mSubDrawable.setTag(entity);
		}
	}
	
	@Override
	public void updateList(List<?> list) {}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		if (mSubContainer != null) {
			mSubContainer.setOnClickListener(listener);
		}
	}

	public void setTopLineVisibility(int visibility) {
		if (mTopLine != null) {
			mTopLine.setVisibility(visibility);
		}
	}
	public void setBottomLineVisibility(int visibility) {
		if (mBottomLine != null) {
			mBottomLine.setVisibility(visibility);
		}
	}
	public void setDividerVisibility(int visibility) {
		if (mDivider != null) {
			mDivider.setVisibility(visibility);
		}
	}
	/**
	 * Moves the bottom line's left edge to the sub container's left edge; the cast requires the
	 * line to sit in a RelativeLayout.
	 */
	public void setBottomLineAlignSubArea() {
		if (mBottomLine != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mBottomLine.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.subContainer);
			mBottomLine.setLayoutParams(lp);
		}
	}
	
	@Override
	public void updateContent(String content) {
		if (mSubTitle != null) {
			mSubTitle.setText(content);
		}
	}
	
	/**
	 * Replaces the title with the given string resource and colour, overriding whatever updateData
	 * set.
	 */
	public void occupiedMainTitle(int resId, int color) {
		if (mMainTitle != null) {
			mMainTitle.setText(resId);
			mMainTitle.setTextColor(color);
		}
	}
	public void updateHintContent(int content) {
		if (mSubTitle != null) {
			mSubTitle.setHint(content);
		}
	}
	public void updateHintContent(String content) {
		if (mSubTitle != null) {
			mSubTitle.setHint(content);
		}
	}
	
	@Override
	public String getContent() {
		String content = super.getContent();
		if (mSubTitle != null) {
			content = String.valueOf(mSubTitle.getText());
		}
		return content;
	}
}
