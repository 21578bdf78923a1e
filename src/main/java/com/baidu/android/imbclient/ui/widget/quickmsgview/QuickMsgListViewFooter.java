/*
 * A footer view that inflates its layout into itself, keeps the inflated root and its hint
 * TextView, and lets callers set the hint state and the footer's bottom margin. Both constructors
 * run initView, so hintView and footerView are set before any public method can be called.
 * setBottomMargin and getBottomMargin read and write the margin on the inflated root, not on this
 * LinearLayout.
 */
package com.baidu.android.imbclient.ui.widget.quickmsgview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;

/**
 * QuickMsgListView尾布局
 *
 */
public class QuickMsgListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    private TextView hintView;
    private View footerView;
    private Context context;

    /**
     * @param context 上下文
     */
    public QuickMsgListViewFooter(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with a null root gives the view no layout params, so they are set explicitly
        // below.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.bd_im_quickmsg_listview_footer, null);
        addView(moreView);
        footerView = moreView;
        // Inside this class LayoutParams means LinearLayout.LayoutParams, which is what the margin
        // methods later cast to.
        moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        hintView = (TextView) moreView.findViewById(R.id.bd_im_quickmsg_listview_footer_hint_textview);
    }

    /**
     * @param context 上下文
     * @param attrs 定义
     */
    public QuickMsgListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * @param state 参数
     */
    public void setState(int state) {
        // Only STATE_NORMAL is handled; any other value leaves the hint unchanged.
        if (state == STATE_NORMAL) {
            hintView.setVisibility(VISIBLE);
            hintView.setText(R.string.bd_im_quickmsg_listview_footer_hint_normal);
        }
    }

    /**
     *
     * @param height 参数
     */
    public void setBottomMargin(int height) {
        // A negative height is ignored and the margin keeps its previous value.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
        lp.bottomMargin = height;
        // Setting the params again triggers a new layout, so the changed margin takes effect.
        footerView.setLayoutParams(lp);
    }

    /**
     * @return  lp.bottomMargin
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
        return lp.bottomMargin;
    }
}
