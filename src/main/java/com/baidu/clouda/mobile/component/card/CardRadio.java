/*
 * A single-choice form card: tapping the sub-area opens a bottom dialog with a wheel of the
 * entity's options. Scrolling the wheel moves the adapter highlight and tags the finish button
 * with the centred option. Pressing finish stores that option, shows its value and closes the
 * dialog. updateContent maps a stored key to its display value, and getContent returns the
 * selected key. updateData must run first, because the entity supplies both the title and the
 * options.
 */
package com.baidu.clouda.mobile.component.card;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.OnWheelChangedListener;
import com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardRadio extends CardBaser {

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
	@ViewInject(R.id.bottomLine)
	protected TextView mBottomLine;
	
	/**
	 * Set by updateData; the source of the title and the option list.
	 */
	private CardDynamicEntity entity;
	/**
	 * The current choice, shared by click handling, key lookup and getContent.
	 */
	private CardDynamicEntity.CardOptionEntity selectedOption;
	/**
	 * Built on the first tap and reused afterwards, together with the wheel, button and adapter
	 * below.
	 */
	private Dialog dialog;
	private WheelView wheelView;
	private Button finishButton;
	private CardRadioWheelAdapter wheelAdapter;

	public CardRadio(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public CardRadio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CardRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CardRadio(Context context) {
		super(context);
	}
	
	@Override
	protected int layoutId() {
		// Reuses the label layout, so the same view ids apply.
		return R.layout.widget_card_label;
	}
	
	@Override
	public void updateData(Object data) {
		if (data == null || !(data instanceof CardDynamicEntity)) {
			return;
		}
		entity = (CardDynamicEntity) data;
		if (mMainTitle != null) {
			mMainTitle.setText(entity.dynTitle);
		}
		if (mSubContainer != null) {
			mSubContainer.setTag(data);
			// The internal listener is used here, not an outer one, because this card handles its
			// own taps.
			mSubContainer.setOnClickListener(clickListener);
		}
		if (mSubTitle != null) {
			mSubTitle.setHint(entity.dynTitle);
			mSubTitle.setTag(data);
		}
		if (mSubDrawable != null) {
			mSubDrawable.setBackgroundResource(R.drawable.card_step_to_selector);
			mSubDrawable.setTag(data);
		}
	}
	
	@Override
	public void updateList(List<?> list) {}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
	}
	
	/**
	 * One listener serves two views, told apart by tag: the sub container (tagged with the entity)
	 * opens the dialog, and the finish button (tagged with an option) commits it. An untagged
	 * finish button, meaning no current wheel item, does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (WidgetUtils.isFastClick()) {
				return;
			}
			Object tag = v.getTag();
			if (tag != null) {
				if (tag instanceof CardDynamicEntity) {
					showDialog();
				} else if (tag instanceof CardDynamicEntity.CardOptionEntity) {
					selectedOption = (CardDynamicEntity.CardOptionEntity) tag;
					setSubTitleText(selectedOption.optValue);
					dismissDialog();
				}
			}
		}
	};
	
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
	
	@Override
	public void updateContent(String content) {
		// A key such as "1" for option {key "1", value "Yes"} shows "Yes" and selects that option;
		// a key that matches nothing, such as "9", is shown unchanged and the selection is left as
		// it was.
		setSubTitleText(findOptionValue(content));
	}

	private void setSubTitleText(String content) {
		if (mSubTitle != null) {
			content = findOptionValue(content);
			mSubTitle.setText(content);
		}
	}

	/**
	 * Linear search where the first option whose key equals the content wins; as a side effect it
	 * records that option as selected.
	 */
	private String findOptionValue(String content) {
		if (entity != null && entity.dynOptions != null) {
			for (int i=0; i<entity.dynOptions.size(); i++) {
				CardDynamicEntity.CardOptionEntity option = entity.dynOptions.get(i);
				if (TextUtils.equals(option.optKey, content)) {
					content = option.optValue;
					selectedOption = option;
					break;
				}
			}
		}
		return content;
	}
	
	@Override
	public String getContent() {
		String content = super.getContent();
		
		if (selectedOption != null) {
			content = selectedOption.optKey;
		}
		
		return content;
	}
	
	/**
	 * Number of wheel rows shown at once.
	 */
	private static final int WHEEL_ITEM_VISIBLE = 5;
	/**
	 * Keeps the adapter highlight and the finish button's tag in step with scrolling, so finish
	 * commits the row under the centre.
	 */
	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheelAdapter != null) {
				wheelAdapter.setCurrentIndex(newValue);
				if (finishButton != null) {
					finishButton.setTag(wheelAdapter.getCurrentItem());
				}
			}
		}
	};
	
	/**
	 * Returns null when there is no entity or option list, so showDialog builds no dialog and the
	 * tap does nothing.
	 */
	private View createWheelView() {
		final Context context = getContext();
		View contentView = LayoutInflater.from(context).inflate(R.layout.widget_popup_wheel, null);
		if (contentView != null && entity != null && entity.dynOptions != null) {
			TextView title = (TextView) contentView.findViewById(R.id.wheelTitle);
			title.setText(entity.dynTitle);
			finishButton = (Button) contentView.findViewById(R.id.wheelFinish);
			finishButton.setOnClickListener(clickListener);
			wheelView = (WheelView) contentView.findViewById(R.id.wheelView);
			wheelView.setWheelForeground(R.drawable.popup_wheel_frame);
			// The adapter receives the entity's own option list.
			wheelAdapter = new CardRadioWheelAdapter(context, entity.dynOptions);
			wheelView.setViewAdapter(wheelAdapter);
			wheelView.addChangingListener(wheelChangedListener);
			wheelView.setVisibleItems(WHEEL_ITEM_VISIBLE);
		} else {
			contentView = null;
		}
		return contentView;
	}
	
	/**
	 * Creates the dialog on the first call only; every call then repositions the wheel before
	 * showing it.
	 */
	private void showDialog() {
		if (dialog == null) {
			View contentView = createWheelView();
			if (contentView != null) {
				dialog = new Dialog(getContext(), R.style.FullScreenDialog);
				dialog.setContentView(contentView);
				// Window attributes
				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.AnimationFromBottom);
				// Full display width, bottom gravity and a transparent background make the dialog
				// a bottom sheet.
				params.width = getResources().getDisplayMetrics().widthPixels;
				window.setBackgroundDrawableResource(android.R.color.transparent);
				window.setAttributes(params);
			}
		}
		if (dialog != null) {
			// The wheel opens at the selected option, or at 0 when there is none; for example, a
			// selected third option places it at index 2.
			int selectedIdx = 0;
			if (entity != null && entity.dynOptions != null && selectedOption != null) {
				selectedIdx = entity.dynOptions.indexOf(selectedOption);
			}
			if (wheelView != null) {
				wheelView.setCurrentItem(selectedIdx);
			}
			if (wheelAdapter != null) {
				wheelAdapter.setCurrentIndex(selectedIdx);
				if (finishButton != null) {
					// Tagging here lets finish commit the shown option even if the user never
					// scrolls.
					finishButton.setTag(wheelAdapter.getCurrentItem());
				}
			}
			dialog.show();
		}
	}
	
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Repositions the wheel, highlight and finish tag in the same way as showDialog, but does not
	 * show the dialog.
	 */
	private void syncWheelToSelection() {
		int initialIndex = 0;
		if (entity != null && entity.dynOptions != null && selectedOption != null) {
			initialIndex = entity.dynOptions.indexOf(selectedOption);
		}
		if (wheelView != null) {
			wheelView.setCurrentItem(initialIndex);
		}
		if (wheelAdapter != null) {
			wheelAdapter.setCurrentIndex(initialIndex);
			if (finishButton != null) {
				finishButton.setTag(wheelAdapter.getCurrentItem());
			}
		}
	}
}
