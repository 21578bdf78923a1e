/*
 * Base for card views. Each constructor inflates the subclass's layoutId() into this FrameLayout
 * and then runs xUtils injection to fill the @ViewInject fields. Subclasses supply only a layout
 * and bind data through updateData and updateList.
 */
package com.baidu.clouda.mobile.component.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;

import java.util.List;

public abstract class CardBaser extends FrameLayout {

    @TargetApi(21)
    public CardBaser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public CardBaser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CardBaser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardBaser(Context context) {
        super(context);
        init(context);
    }

    protected abstract int layoutId();

    /**
     * Runs inside the superclass constructor, before subclass field initializers. An injected
     * field given an initializer would be reset after injection, and layoutId() cannot rely on
     * subclass fields.
     */
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(layoutId(), this);
        ViewUtils.inject(this);
    }

    /**
     * The base card returns 0 whatever its state.
     */
    public int isDataValidated() {
        int errorCode = 0;
        return errorCode;
    }

    public abstract void updateData(Object data);

    public void updateContent(String content) {

    }

    public String getContent() {
        return null;
    }

    public void updateContent(int index, String content) {

    }

    public String getContent(int index) {
        return null;
    }

    public abstract void updateList(List<?> dataList);
}
