/*
 * A card widget whose layout is widget_card_chart_group. The header, LineChart and footer fields
 * are bound to the ids header, lineChart and footer through xUtils @ViewInject. The data and click
 * overrides have empty bodies, so calling updateData, updateList or setOnClickListener changes
 * nothing on this card.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.github.mikephil.charting.charts.LineChart;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardChartGroup extends CardBaser {

    @ViewInject(R.id.header)
    protected CardHeader mHeader;

    @ViewInject(R.id.lineChart)
    protected LineChart mLineChart;

    @ViewInject(R.id.footer)
    protected CardFooter mFooter;

    public CardChartGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardChartGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardChartGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CardChartGroup(Context context) {
        super(context);
    }

    /**
     * The base class gets the layout through this id, and the ids injected above must exist in
     * that layout.
     */
    @Override
    protected int layoutId() {
        return R.layout.widget_card_chart_group;
    }

    @Override
    public void updateData(Object o) {

    }

    @Override
    public void updateList(List<?> list) {

    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {

    }
}
