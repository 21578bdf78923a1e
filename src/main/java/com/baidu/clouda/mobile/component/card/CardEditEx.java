/*
 * An edit card that differs from CardEdit only in its layout and in one further ViewUtils.inject
 * call after the base setup.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

/**
 * <p>编辑卡片
 */
public class CardEditEx extends CardEdit {

    public CardEditEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardEditEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardEditEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardEditEx(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_edit_ex;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Must follow super.init, because the views exist only after the layout is inflated.
        ViewUtils.inject(this, this, true);
    }
}
