/*
 * A card whose layout holds a header and a footer, bound through xUtils ViewInject to views of
 * widget_card_simple_group. updateData, updateList and setOnClickListener all have empty bodies,
 * so data or listeners passed to this card change nothing.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 简单的一组列表数据 头部 + 列表数据 + 底部
 */
public class CardSimpleGroup extends CardBaser {

    @ViewInject(R.id.header)
    protected CardHeader mHeader;

    @ViewInject(R.id.footer)
    protected CardFooter mFooter;

    public CardSimpleGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardSimpleGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardSimpleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSimpleGroup(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_simple_group;
    }

    @Override
    public void updateData(Object object) {
    }

    @Override
    public void updateList(List<?> entities) {
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {}

}
