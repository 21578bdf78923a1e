/*
 * Turns the parent card's pie chart into a chart-only card: init hides the header and footer,
 * callers push names and entries through updateChartData, and they may then call animatePieChart.
 * Every public method checks mPieChart for null first, so a card without a chart view ignores
 * these calls.
 */
package com.baidu.clouda.mobile.bundle.customer.card;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.clouda.mobile.crm.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户分布的饼图卡片：只显示饼图，头部和底部隐藏。没有数据时饼图显示 setNoDataText 的文字。
 */
public class CardPieChart extends CardPieGroup {

    /**
     * Only these four colors are set on the data set, however many slices the entries produce.
     */
    private static final int[] COLOR_RES_IDS = {R.color.customer_pie_color_1, R.color.customer_pie_color_2,
            R.color.customer_pie_color_3, R.color.customer_pie_color_4};

    public CardPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // mPieChart、mHeader、mFooter 声明在父类里
        ViewUtils.inject(this, this, true);
        // Each view is hidden only if it exists, so a layout without a header or footer still
        // initialises.
        if (mHeader != null) {
            mHeader.setVisibility(GONE);
        }
        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }
    }

    public void setNoDataText(CharSequence text) {
        if (mPieChart != null) {
            mPieChart.setNoDataText(String.valueOf(text));
            // Redraws at once, so the new text shows on a chart that is already empty.
            mPieChart.invalidate();
        }
    }

    /**
     * names 与 values 一一对应；调用方之后会清空自己的列表，所以这里复制一份。values 为空时清除数据。
     */
    public void updateChartData(List<String> names, List<Entry> values) {
        if (mPieChart == null) {
            return;
        }
        if (values == null || values.isEmpty()) {
            // Clearing drops the previous slices, so an empty update never leaves old data on
            // screen.
            mPieChart.clear();
            return;
        }
        PieDataSet dataSet = new PieDataSet(new ArrayList<Entry>(values), "");
        int[] colors = new int[COLOR_RES_IDS.length];
        for (int i = 0; i < colors.length; i++) {
            // Colors are resolved from resources on every update, not cached.
            colors[i] = getResources().getColor(COLOR_RES_IDS[i]);
        }
        dataSet.setColors(colors);
        // Names and entries are matched by position. Lists of different lengths, for example three
        // names with two entries, are not checked here.
        mPieChart.setData(new PieData(new ArrayList<String>(names), dataSet));
    }

    public void animatePieChart(int durationMs) {
        if (mPieChart != null) {
            mPieChart.animateY(durationMs);
        }
    }
}
