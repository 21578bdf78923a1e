/*
 * Chart marker popup that shows the value of the touched chart entry. Candle entries show their
 * high as an integer, and other entries are formatted with either the time or the person string
 * resource, chosen through setUnitType. The constructor loads both format strings and the point
 * drawable, whose intrinsic height getYOffset uses to place the marker above the point.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

public class ReportMarkerView extends MarkerView {
    private TextView contentView;
    private String personFormat;
    private String timeFormat;
    private Drawable pointDrawable;

    private String unitFormat;

    public ReportMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        personFormat = context.getString(R.string.report_marker_person_text_format);
        timeFormat = context.getString(R.string.report_marker_time_text_format);
        pointDrawable = context.getResources().getDrawable(R.drawable.chart_marker_point);
        contentView = (TextView) findViewById(R.id.tvContent);

        // Defaults to the time format, so unitFormat is never null when refreshContent runs, even
        // if setUnitType is never called.
        setUnitType(true);
    }

    public void setUnitType(boolean showTime) {
        unitFormat = showTime ? timeFormat : personFormat;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentView.setText(String.valueOf((int) ce.getHigh()));
        } else {
            // The value is cut to an int before formatting, so the format resource must take an
            // integer argument; for example, 12.9 shows as 12.
            String s = String.format(unitFormat, (int) e.getVal());
            contentView.setText(s);
        }
    }

    /**
     * Half the width, negated, shifts the marker left so it sits centered over the entry; integer
     * division rounds odd widths toward zero, so a 101px-wide view gives -50.
     */
    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    /**
     * Lifts the marker by its full height, then lowers it by half the point drawable's height; a
     * 100px-high view with a 20px-high point gives -100 + 10 = -90.
     */
    @Override
    public int getYOffset() {
        // this will position the marker-view point
        return -getHeight() + pointDrawable.getIntrinsicHeight() / 2;
    }

    @Override
    public void showReverseView(boolean flag) {

    }

}
