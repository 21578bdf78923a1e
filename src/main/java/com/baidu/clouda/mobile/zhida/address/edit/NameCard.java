/*
 * A form card holding a titled text field with an optional "typed/limit" counter. updateData sets
 * the title, the hint and a text watcher from either a CardEntity, which uses resource ids, or a
 * CardDynamicEntity, which uses a text title and a "max" validation value. setMaxWordNumber
 * installs a length filter and enables the counter. After each edit the watcher calls
 * updateNumberText, which counts the trimmed text from getContent. updateContent and getContent
 * write and read the field.
 */
package com.baidu.clouda.mobile.zhida.address.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardDynamicEntity;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 通用用户输入框样式
 * 
 * 可以通过设置 maxWordNumber 属性来设置最大字数限制 默认不显示字数
 */
public class NameCard extends CardBaser {
	/**
	 * These views are bound by the ids in the annotations. Each use checks for null first.
	 */
	@ViewInject(R.id.mainTitle)
	protected TextView mMainTitle;
	@ViewInject(R.id.mainEdit)
	protected EditText mMainEdit;
	@ViewInject(R.id.topLine)
	protected TextView mTopLine;
	@ViewInject(R.id.bottomLine)
	protected TextView mBottomLine;
	@ViewInject(R.id.mainDivider)
	protected TextView mMainDivider;
	@ViewInject(R.id.numberText)
	protected TextView mNumberText;

	/**
	 * 0 means no limit. The counter shows only when showWordCount is true and a positive max has
	 * been set.
	 */
	private int maxWordNumber = 0;
	private boolean showWordCount = false;
	private String countFormat = "%d/%d";

	public NameCard(Context context) {
		super(context);
	}

	public NameCard(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public NameCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NameCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
	}

	@Override
	protected int layoutId() {
		return R.layout.widget_card_edit;
	}

	@Override
	public void updateData(Object data) {
		if (data != null) {
			if (data instanceof CardEntity) {
				CardEntity entity = (CardEntity) data;
				// Ids of zero or less mean unset, so the title keeps its layout state and the
				// divider is not shown.
				if (mMainTitle != null && entity.mainTitleId > 0) {
					mMainTitle.setText(entity.mainTitleId);
					mMainTitle.setVisibility(View.VISIBLE);
					if (mMainDivider != null) {
						mMainDivider.setVisibility(VISIBLE);
					}
				}
				if (mMainEdit != null) {
					if (entity.subTitleId > 0) {
						mMainEdit.setHint(entity.subTitleId);
					}
					// Fires after every edit, including text set by updateContent, so the counter
					// stays current.
					mMainEdit.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							updateNumberText();
						}
					});
				}
			} else if (data instanceof CardDynamicEntity) {
				CardDynamicEntity entity = (CardDynamicEntity) data;
				if (mMainTitle != null) {
					mMainTitle.setText(entity.dynTitle);
					mMainTitle.setVisibility(View.VISIBLE);
					if (mMainDivider != null) {
						mMainDivider.setVisibility(VISIBLE);
					}
				}
				if (mMainEdit != null) {
					mMainEdit.setHint(entity.dynTitle);
					mMainEdit.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							updateNumberText();
						}
					});
				}

				// A missing or unparsable "max" yields 0, which leaves the field unlimited and the
				// counter hidden.
				int num = CommonUtils.parseInt(entity.getValidateValue("max"), 0);
				if (num > 0) {
					setMaxWordNumber(num);
				}
			}

		}
	}

	@Override
	public void updateList(List<?> data) {
	}

	@Override
	public void setOnClickListener(
			android.view.View.OnClickListener onClickListener) {
	}

	public void setTopLineVisibility(int visible){
		if(mTopLine != null){
			mTopLine.setVisibility(visible);
		}
	}
	
	public void setBottomLineVisibility(int visible){
		if(mBottomLine != null){
			mBottomLine.setVisibility(visible);
		}
	}
	
	@Override
	public void updateContent(String content) {
		if (mMainEdit != null) {
			mMainEdit.setText(content);
		}
	}

	@Override
	public String getContent() {
		// Text is returned trimmed, so "  ab " reads as "ab". Null is returned only when the edit
		// view is absent.
		if (mMainEdit != null && mMainEdit.getText() != null) {
			String value = mMainEdit.getText().toString();
			if (value != null) {
				value = value.trim();
			}
			return value;
		}
		return null;
	}

	/**
	 * 设置输入框的输入模式
	 * 
	 * @param flags
	 */
	public void setInputType(int flags) {
		if (mMainEdit != null) {
			mMainEdit.setInputType(flags);
		}
	}

	public void setMainTitleRequestFocus(){
		if(mMainTitle != null){
			mMainTitle.requestFocus();
		}
	}
	/**
	 * 设置最大长度
	 * 
	 * @param max
	 */
	public void setMaxWordNumber(int max) {
		// Turns the counter on along with the limit.
		setMaxWordNumber(max, true);
	}

	public void setMaxWordNumber(int max, boolean showNumber) {
		maxWordNumber = max;
		showWordCount = showNumber;
		if (mMainEdit != null) {
			// This replaces any filters the field had. The filter caps the raw length, spaces
			// included, while the counter shows the trimmed length.
			mMainEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxWordNumber) });
		}
		updateNumberText();
	}

	private void updateNumberText() {
		// For example, with max 20 and the text " hello ", the label reads "5/20" because the
		// trimmed length is counted. Nothing here hides the label again.
		if (mNumberText != null && showWordCount && maxWordNumber > 0 && !TextUtils.isEmpty(countFormat)) {
			String content = getContent();
			int wordCount = 0;
			if (!TextUtils.isEmpty(content)) {
				wordCount = content.length();
			}
			mNumberText.setText(String.format(countFormat, wordCount, maxWordNumber));
			mNumberText.setVisibility(View.VISIBLE);
		}
	}
}
