/*
 * Marker shown at a highlighted chart point. Two text views hold the same label so that either the
 * normal or the reversed layout can display it. refreshContent builds the label from the entry,
 * and showReverseView chooses which tag is visible. getYOffset reads that choice to shift the
 * marker so the point drawable's centre sits on the value. Line entries carry a ChartEntity as
 * their data: its type picks money, proportion or integer text, and its date forms a second line.
 */
package com.baidu.clouda.mobile.bundle.report.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.report.entity.ChartEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

public class CardMarkerView extends MarkerView {

    /**
     * Used only for its intrinsic height when offsetting the marker.
     */
    private Drawable markerDrawable;

    private TextView contentView;
    private TextView reverseContentView;

    private View normalTag;
    private View reverseTag;

    /**
     * Views are found by id in the inflated layout. getYOffset and showReverseView assume
     * normalTag and reverseTag exist.
     */
    public CardMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        markerDrawable = context.getResources().getDrawable(R.drawable.chart_marker_point);

        contentView = (TextView) findViewById(R.id.tvContent);
        reverseContentView = (TextView) findViewById(R.id.tvReverseContent);
        normalTag = findViewById(R.id.normalTag);
        reverseTag = findViewById(R.id.reverseTag);
    }

    /**
     * Both tags start visible here; only showReverseView hides one of them.
     */
    @Override
    public void refreshContent(Entry entry, int dataSetIndex) {
        if (normalTag != null) {
            normalTag.setVisibility(View.VISIBLE);
        }
        if (reverseTag != null) {
            reverseTag.setVisibility(View.VISIBLE);
        }
        // Candle entries show only the high value, truncated to an int, e.g. a high of 18.7 shows
        // "18".
        if (entry instanceof CandleEntry) {
            final CandleEntry ce = (CandleEntry) entry;
            float v = ce.getHigh();
            String content = String.valueOf((int) v);
            contentView.setText(content);
            reverseContentView.setText(content);
        } else {
            String content = null;
            // The cast throws ClassCastException if the entry's data is not a ChartEntity.
            final ChartEntity entryData = (ChartEntity) entry.getData();
            if (entryData != null) {
                switch (entryData.type) {
                    case 1:
                        content =
                                CommonUtils.formatMoneyEx(String.valueOf(entry.getVal()), WidgetUtils.getMoneyUnits(getContext()));
                        break;
                    case 2:
                        content = CommonUtils.formatProportion(String.valueOf(entry.getVal()), false);
                        break;
                    default:
                        content = String.valueOf((int) entry.getVal());
                        break;
                }
            }

            // The value goes on the first line and the date on the second, separated by CR LF.
            content = String.valueOf(content + "\r\n" + entryData.date);

            contentView.setText(content);
            reverseContentView.setText(content);
        }
    }

    /**
     * Centres the marker horizontally on the point.
     */
    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    /**
     * Normal layout: the marker sits above the point, with its bottom half a drawable height below
     * the value. Reversed layout: it hangs below, with its top half a drawable height above.
     * Example: a height of 80 and a drawable height of 20 give -70 normal and -10 reversed.
     */
    @Override
    public int getYOffset() {
        if (normalTag.getVisibility() == View.VISIBLE) {
            return -getHeight() + markerDrawable.getIntrinsicHeight() / 2;
        } else {
            return -markerDrawable.getIntrinsicHeight() / 2;
        }
    }

    /**
     * getYOffset depends on normalTag's visibility set here, so this must run before the offset is
     * read.
     */
    @Override
    public void showReverseView(boolean isReverse) {
        if (isReverse) {
            reverseTag.setVisibility(View.VISIBLE);
            normalTag.setVisibility(View.GONE);
        } else {
            reverseTag.setVisibility(View.GONE);
            normalTag.setVisibility(View.VISIBLE);
        }
    }

}
