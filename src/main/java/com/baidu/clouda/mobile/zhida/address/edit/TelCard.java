/*
 * A phone-entry card built like a single-line form field: a title, an edit box and an optional
 * "typed/limit" counter. updateData fills the title and hint from a CardEntity (resource ids) or a
 * CardDynamicEntity (text title, "max" rule). In both cases it attaches a watcher that refreshes
 * the counter after each edit. setMaxWordNumber stores the limit, installs a length filter and
 * shows the counter; getContent supplies the trimmed text that is counted.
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

public class TelCard extends CardBaser {
	/**
	 * Views bound from the layout by id. Every access below checks them for null.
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
	 * With a limit of 0 and showWordCount false, updateNumberText does nothing until
	 * setMaxWordNumber runs.
	 */
	private int maxWordNumber = 0;
	private boolean showWordCount = false;
	private String countFormat = "%d/%d";
	
	public TelCard(Context context) {
		super(context);
	}

	public TelCard(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public TelCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TelCard(Context context, AttributeSet attrs) {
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
		if(data != null){
			if(data instanceof CardEntity){
				CardEntity entity = (CardEntity)data;
				// A title id of zero or below leaves the title and divider as the layout set them.
				if(mMainTitle != null && entity.mainTitleId > 0){
					mMainTitle.setText(entity.mainTitleId);
					mMainTitle.setVisibility(View.VISIBLE);
					if(mMainDivider != null){
						mMainDivider.setVisibility(VISIBLE);
					}
				}
				if(mMainEdit != null){
					if(entity.subTitleId > 0){
						mMainEdit.setHint(entity.subTitleId);
					}
					// Every text change recounts through updateNumberText.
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
			}else if(data instanceof CardDynamicEntity){
				CardDynamicEntity entity = (CardDynamicEntity)data;
				if(mMainTitle != null){
					mMainTitle.setText(entity.dynTitle);
					mMainTitle.setVisibility(View.VISIBLE);
					if(mMainDivider != null){
						mMainDivider.setVisibility(VISIBLE);
					}
				}
				if(mMainEdit != null){
					// The dynamic title serves as both the label and the hint.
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
				// The "max" rule is parsed with a default of 0. Only a positive value limits the
				// field and shows the counter, so a rule of "11" gives "0/11" while the field is
				// empty.
				int num = CommonUtils.parseInt(entity.getValidateValue("max"),0);
				if(num > 0){
					setMaxWordNumber(num);
				}
			}
		}
	}

	@Override
	public void updateList(List<?> data) {
	}

	@Override
	public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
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
		if(mMainEdit != null){
			mMainEdit.setText(content);
		}
	}

	@Override
	public String getContent() {
		if(mMainEdit != null && mMainEdit.getEditableText()!= null){
			// The text is read through getEditableText and trimmed, so the saved value and the
			// counter ignore leading and trailing spaces.
			String value = mMainEdit.getEditableText().toString();
			if(value != null){
				value= value.trim();
			}
			return value;
		}
		return null;
	}

	/**
	 * 设置输入框的输入模式
	 * @param flags
	 */
	public void setInputType(int flags){
		if(mMainEdit != null){
			mMainEdit.setInputType(flags);
		}
	}
	
	public void setMainTitleRequestFocus(){
		if(mMainTitle != null){
			mMainTitle.requestFocus();
		}
	}
	
	/**
	 * 设置最大长度，同时显示字数
	 * @param max
	 */
	public void setMaxWordNumber(int max){
		setMaxWordNumber(max,true);
	}
	
	public void setMaxWordNumber(int max, boolean showNumber){
		maxWordNumber = max;
		showWordCount = showNumber;
		if(mMainEdit != null){
			// setFilters replaces any earlier filters. The filter caps the raw text, while the
			// counter reports the trimmed length.
			mMainEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxWordNumber) });  
		}
		updateNumberText();
	}
	
	private void updateNumberText(){
		// Needs a counter view, the show flag, a positive max and a non-empty format. Once shown,
		// the label is never hidden here.
		if(mNumberText != null && showWordCount && maxWordNumber > 0 && !TextUtils.isEmpty(countFormat)){
			String content = getContent();
			int wordCount = 0;
			if(!TextUtils.isEmpty(content)){
				wordCount = content.length();
			}
			mNumberText.setText(String.format(countFormat, wordCount, maxWordNumber));
			mNumberText.setVisibility(View.VISIBLE);
		}
	}
}
