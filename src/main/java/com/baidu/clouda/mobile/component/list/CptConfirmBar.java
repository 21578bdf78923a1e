/*
 * A title bar for list configuration screens: it inflates its own layout of a return button, a
 * title and a confirm button, injects those views, then applies the title and confirm visibility
 * from XML attributes when present. The bar does not take clicks itself; a listener set on it is
 * bound to the return and confirm views, so the handler tells them apart by view id.
 */
package com.baidu.clouda.mobile.component.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 配置列表标题确认条
 */
public class CptConfirmBar extends FrameLayout {

    @ViewInject(R.id.itemReturn)
    private View itemReturnView;
    
    @ViewInject(R.id.itemTitle)
    private TextView titleView;
    
    @ViewInject(R.id.itemConfirm)
    private View confirmView;

    public CptConfirmBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public CptConfirmBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CptConfirmBar(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * Inflation and injection must run before the attribute step, because the setters below write
     * to the injected views. With no XML attributes, as from the one-argument constructor, title
     * and confirm visibility stay as the layout defines them.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_confirm_bar, this);
        ViewUtils.inject(this);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CptConfirmBar);
            // index 0: title text, index 1: whether the confirm button is shown
            setConfirmTitle(a.getString(0));
            // A missing attribute yields false, so the confirm button is hidden unless the XML
            // asks for it.
            setConfirmRequired(a.getBoolean(1, false));
            a.recycle();
        }
    }
    
    private static void bindClickListener(View view, OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
    
    public void setConfirmRequired(boolean required) {
        if (confirmView != null) {
            confirmView.setVisibility(required ? View.VISIBLE : View.GONE);
        }
    }

    public void setConfirmTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        bindClickListener(itemReturnView, onClickListener);
        bindClickListener(confirmView, onClickListener);
    }
    
}
