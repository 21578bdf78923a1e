/*
 * Card view with an optional title, one hinted edit field and an optional "typed/max" counter
 * below it. updateData binds the title and hint from a CardEntity and attaches a text watcher, and
 * each edit then recounts the trimmed text. setMaxWordNumber sets a length filter on the field and
 * enables the counter. The counter appears only after counting is enabled with a positive maximum.
 */
package com.baidu.clouda.mobile.bundle.coupon.card;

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
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardRichTextEdit extends CardBaser {


    @ViewInject(R.id.mainTitle)
    private TextView mainTitle;

    @ViewInject(R.id.mainEdit)
    protected EditText mMainEdit;

    @ViewInject(R.id.numberText)
    protected TextView mNumberText;

    private int maxWordNumber = 0;

    private boolean countWords = false;

    private String countFormat = "%d/%d";

    public CardRichTextEdit(Context context) {
        super(context);
    }

    public CardRichTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardRichTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardRichTextEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_rich_edit;
    }

    @Override
    public void updateData(Object obj) {
        // Anything that is not a CardEntity is ignored, and the card keeps its current state.
        if(obj!=null&&obj instanceof CardEntity){
            CardEntity cardEntity=(CardEntity)obj;
            bindMainTitle(cardEntity);
            bindEditData(cardEntity);
        }
    }

    /**
     * Only afterTextChanged acts, so the counter is computed from the text after each edit has
     * been applied.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            updateNumberText();
        }
    };

    private void bindEditData(final CardEntity resEntity) {
        if (mMainEdit != null) {
            // A zero or negative id means no hint, and the field keeps whatever hint the layout
            // gave it.
            if (resEntity.subTitleId > 0) {
                mMainEdit.setHint(resEntity.subTitleId);
            }
            mMainEdit.addTextChangedListener(textWatcher);
        }
    }

    private void bindMainTitle(final CardEntity resEntity) {
        // The title keeps its layout visibility unless both the view and a positive string id
        // exist.
        if (mainTitle != null && resEntity.mainTitleId > 0) {
            mainTitle.setText(resEntity.mainTitleId);
            mainTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns without touching the counter view until counting is on, the maximum is positive and
     * the format is non-empty. Example: with max 50 and "  hello " typed, the trimmed length is 5,
     * giving "5/50".
     */
    private void updateNumberText() {
        if (mNumberText != null) {
            if (!countWords) {
                return;
            }
            if (maxWordNumber <= 0) {
                return;
            }
            if (TextUtils.isEmpty(countFormat)) {
                return;
            }
            int wordNumber = 0;
            // Leading and trailing spaces are not counted, while the length filter limits the raw
            // characters.
            String content = getEditContent();
            if (!TextUtils.isEmpty(content)) {
                wordNumber = content.length();
            }
            String result = String.format(countFormat, wordNumber, maxWordNumber);
            mNumberText.setText(result);
            mNumberText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void updateContent(String content) {
        // Null or empty content is ignored, so this cannot clear the field; setText fires the
        // watcher, which refreshes the counter.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (mMainEdit == null) {
            return;
        }
        mMainEdit.setText(content);
    }

    @Override
    public void updateList(List<?> data) {

    }

    /**
     * Returns null when the field or its editable is missing, otherwise the trimmed text, so
     * callers must handle null.
     */
    public String getEditContent() {
    	String content = null;
    	if (mMainEdit == null) {
            return null;
        }
    	if(mMainEdit.getEditableText() == null) {
    		return null;
    	}
    	content  = mMainEdit.getEditableText().toString();
    	if(content != null){
    		content = content.trim();
    	}
        return content;
    }

    /**
     * Counting is switched on by default.
     */
    public void setMaxWordNumber(int max) {
        setMaxWordNumber(max, true);
    }

    public void setMaxWordNumber(int max, boolean count) {
        this.maxWordNumber = max;
        this.countWords = count;
        if (mMainEdit != null) {
            // Replaces any filters already on the field with this single length limit.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxWordNumber);
            mMainEdit.setFilters(filters);
        }
        // Refreshes at once, so an empty field shows "0/max" before the user types.
        updateNumberText();
    }
}
