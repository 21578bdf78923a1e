/*
 * Card whose layout holds a header, a footer and a pie chart, bound by @ViewInject. updateData and
 * updateList are both empty, so nothing here puts data into the chart or header.
 */
package com.baidu.clouda.mobile.bundle.customer.card;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardFooter;
import com.baidu.clouda.mobile.component.card.CardHeader;
import com.baidu.clouda.mobile.crm.R;
import com.github.mikephil.charting.charts.PieChart;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardPieGroup extends CardBaser {

    /**
     * Declared here rather than taken from a shared recycler card, and filled from the ids in
     * widget_card_pie_group.
     */
    @ViewInject(R.id.header)
    protected CardHeader mHeader;

    @ViewInject(R.id.footer)
    protected CardFooter mFooter;

    @ViewInject(R.id.pieChart)
    protected PieChart mPieChart;

    public CardPieGroup(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public CardPieGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardPieGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPieGroup(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        // This layout must provide views with ids header, footer and pieChart for the fields above
        // to be bound.
        return R.layout.widget_card_pie_group;
    }

    @Override
    public void updateData(Object data) {
        // 暂不填充数据
    }

    @Override
    public void updateList(List<?> list) {

    }
}
