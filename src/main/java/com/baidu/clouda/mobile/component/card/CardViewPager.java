/*
 * A card layout holding a header, a footer, a ViewPager and a CirclePageIndicator, bound through
 * xUtils ViewInject to views of widget_card_view_pager. The updateData, updateList and
 * setOnClickListener bodies are empty, so nothing passed to them reaches the pager or the
 * indicator. This class gives the pager no adapter or page data.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.indicator.CirclePageIndicator;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 带指示器的分页卡片
 */
public class CardViewPager extends CardBaser {

    @ViewInject(R.id.header)
    protected CardHeader mHeader;

    @ViewInject(R.id.footer)
    protected CardFooter mFooter;

    @ViewInject(R.id.pager)
    protected ViewPager mViewPager;

    @ViewInject(R.id.indicator)
    protected CirclePageIndicator mIndicator;

    public CardViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardViewPager(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_view_pager;
    }

    @Override
    public void updateData(Object object) {
    }

    @Override
    public void updateList(List<?> images) {
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {

    }

}
