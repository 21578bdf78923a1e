/*
 * A text-entry card. updateData titles the card and sets the EditText hint from a CardEntity or a
 * CardDynamicEntity, and registers a watcher so each edit refreshes a count/max label. The label
 * appears only after setMaxWordNumber gives a positive limit with the counter enabled. For dynamic
 * fields that limit comes from their max validation rule and also caps the input length through a
 * filter. getContent and updateContent read and write the edit text, and showMapEnterLayout swaps
 * the text box for a map entry link.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * <p>编辑卡片
 */
public class CardEdit extends CardBaser {

    /** updateData calls seen; only the first adds the counter's TextWatcher. */
    private int counterWatchers;

    @ViewInject(R.id.topLine)
    protected TextView mTopLine;

    @ViewInject(R.id.bottomLine)
    protected TextView mBottomLine;

    @ViewInject(R.id.mainTitle)
    protected TextView mMainTitle;

    @ViewInject(R.id.mainEdit)
    protected EditText mMainEdit;

    @ViewInject(R.id.mainDivider)
    protected TextView mMainDivider;

    @ViewInject(R.id.numberText)
    protected TextView mNumberText;

    @ViewInject(R.id.showMapLayout)
    protected RelativeLayout mShowMapLayout;

    /**
     * 0 means no limit has been set, which keeps the counter label from being drawn.
     */
    private int maxWordNumber = 0;

    private boolean counterEnabled = false;

    /**
     * Filled with the current count first, then the limit.
     */
    private String counterFormat = "%d/%d";

    public CardEdit(Context context) {
        super(context);
    }

    public CardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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
        if (null != data) {
            if (data instanceof CardEntity) {
                CardEntity entity = (CardEntity) data;
                // The title and its divider are only made visible here, never hidden. A zero id
                // leaves them as the layout set them.
                if (mMainTitle != null && entity.mainTitleId > 0) {
                    mMainTitle.setText(entity.mainTitleId);
                    mMainTitle.setVisibility(VISIBLE);
                    if (null != mMainDivider) {
                        mMainDivider.setVisibility(VISIBLE);
                    }
                }

                if (mMainEdit != null) {
                    if (entity.subTitleId > 0) {
                        mMainEdit.setHint(entity.subTitleId);
                    }
                    // Only the first call registers the watcher that refreshes the counter.
                    if (counterWatchers++ == 0) mMainEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            updateNumberText();
                        }
                    });
                }
            } else if (data instanceof CardDynamicEntity) {
                CardDynamicEntity entity = (CardDynamicEntity) data;
                if (mMainTitle != null) {
                    mMainTitle.setText(entity.dynTitle);
                    mMainTitle.setVisibility(VISIBLE);
                    if (null != mMainDivider) {
                        mMainDivider.setVisibility(VISIBLE);
                    }
                }

                if (mMainEdit != null) {
                    mMainEdit.setHint(entity.dynTitle);
                    // Shares counterWatchers with the CardEntity branch, so a card gets one
                    // watcher whichever data type arrives first.
                    if (counterWatchers++ == 0) mMainEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            updateNumberText();
                        }
                    });
                }

                // Only a positive parsed value sets a limit. Otherwise input stays unfiltered and
                // the counter is not drawn, unless setMaxWordNumber was called earlier.
                int maxWordNum = CommonUtils.parseInt(entity.getValidateValue(CardDynamicEntity.VALIDATE_MAX), 0);
                if (maxWordNum > 0) {
                    setMaxWordNumber(maxWordNum);
                }
            }
        }
    }

    @Override
    public void updateList(List<?> dataList) {

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Attaches to the whole card, unlike the header card, which forwards clicks to its sub
        // container.
        super.setOnClickListener(l);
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

    @Override
    public void updateContent(String content) {
        if (mMainEdit != null) {
            // Setting the text fires the watcher's afterTextChanged, so the counter refreshes too
            // once a limit is enabled.
            mMainEdit.setText(content);
        }
    }

    /**
     * Returns the trimmed text, so blank input gives an empty string. Null comes back only when
     * the edit view or its editable is missing.
     */
    @Override
    public String getContent() {
        String result = null;
        if (mMainEdit != null) {
            Editable editable = mMainEdit.getEditableText();
            if (null != editable) {
                result = editable.toString();
                if (null != result) {
                    result = result.trim();
                }
            }
        }
        return result;
    }

    public void setInputType(int inputType) {
        if (mMainEdit != null) {
            mMainEdit.setInputType(inputType);
        }
    }

    public void setMainTitleRequestFocus() {
        if (mMainTitle != null) {
            mMainTitle.requestFocus();
        }
    }

    /**
     * 显示或隐藏“查看地图”入口，输入框则相反
     *
     * @param res
     *            <true:显示> <false:不显示>
     * @param text
     *            入口文字，为空时不修改
     */
    public void showMapEnterLayout(boolean res, String text) {
        // Expects mShowMapLayout, its showMap child and mMainEdit to exist in the layout, since
        // none of them is null-checked here.
        mShowMapLayout.setVisibility(res ? VISIBLE : GONE);
        TextView textView = (TextView) mShowMapLayout.findViewById(R.id.showMap);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if(!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        // The edit box takes the opposite visibility, so showing the map entry hides the text
        // input and the reverse.
        mMainEdit.setVisibility(res ? GONE : VISIBLE);

    }

    public void setMaxWordNumber(int maxWordNumber) {
        setMaxWordNumber(maxWordNumber, true);
    }

    /**
     * Replaces any existing input filters with one length filter of this size, then redraws the
     * counter at once so it shows before the first edit. With enableCounter false the length limit
     * still applies but the label is not updated.
     */
    public void setMaxWordNumber(int maxWordNumber, boolean enableCounter) {
        this.maxWordNumber = maxWordNumber;
        this.counterEnabled = enableCounter;
        if (null != mMainEdit) {
            mMainEdit.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(this.maxWordNumber)
            });
        }
        updateNumberText();
    }

    /**
     * Counts the trimmed content, while the length filter counts raw characters. For example, with
     * a limit of 20 the text "  hi " shows "2/20". The label is only made visible here, never
     * hidden again.
     */
    private void updateNumberText() {
        if (null != mNumberText && counterEnabled
                && maxWordNumber > 0 && !TextUtils.isEmpty(counterFormat)) {
            String content = getContent();
            int count = 0;
            if (!TextUtils.isEmpty(content)) {
                count = content.length();
            }
            mNumberText.setText(String.format(counterFormat, count, maxWordNumber));
            mNumberText.setVisibility(VISIBLE);
        }
    }
}
