/*
 * One tab of the selector: a FrameLayout that inflates widget_card_selecter_item into itself and
 * binds its text, bottom line and right divider through xUtils injection. The selected state is
 * shown by the bottom line, which setSelected shows or hides alongside the standard View
 * selection.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 标签选择器中的标签
 */
public class CptCardSelecterItem extends FrameLayout {

    @ViewInject(R.id.itemText)
    private TextView contentView;

    @ViewInject(R.id.bottomLine)
    private View bottomLine;

    @ViewInject(R.id.rightLine)
    private View rightLine;

    public CptCardSelecterItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CptCardSelecterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CptCardSelecterItem(Context context) {
        super(context);
        initView(context);
    }

    public TextView getContentView() {
        return contentView;
    }

    private void initView(Context context) {
        // Inflating with this as the parent attaches the layout as children, and injection must
        // follow so the annotated fields find their views. Every setter checks for null in case a
        // field stays unbound.
        LayoutInflater.from(context).inflate(R.layout.widget_card_selecter_item, this);
        ViewUtils.inject(this);
    }

    public void setBottomLineVisibility(int visibility) {
        if (bottomLine != null) {
            bottomLine.setVisibility(visibility);
        }
    }

    public void setRightLineVisibility(int visibility) {
        if (rightLine != null) {
            rightLine.setVisibility(visibility);
        }
    }

    public void setItemText(String text) {
        if (contentView != null) {
            contentView.setText(text);
        }
    }

    public void setItemText(int resId) {
        if (contentView != null) {
            contentView.setText(resId);
        }
    }

    public String getItemText() {
        // Returns null when the text view was not bound.
        return contentView != null ? contentView.getText().toString() : null;
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super keeps the standard selected state, which the selector's onClick reads
        // through isSelected.
        super.setSelected(selected);
        setBottomLineVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
