/*
 * Stand-in for MPAndroidChart's Chart: a plain view that keeps the data it is given, the no-data
 * text, the description, the legend settings, the highlighted entries and the marker view. With
 * no data (or no entries) it draws the no-data text; subclasses draw the data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T mData;
    protected String mNoDataText = "No chart data available.";
    protected String mDescription = "";
    protected final Legend mLegend = new Legend();
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightEnabled = true;
    protected MarkerView mMarkerView;
    protected Highlight[] mIndicesToHighlight;
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(dp(12f));
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** True without data or without entries; the no-data text is drawn then. */
    public boolean isEmpty() {
        return mData == null || mData.getYValCount() <= 0;
    }

    public int getValueCount() {
        return mData == null ? 0 : mData.getYValCount();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    /**
     * The description is only stored and is never drawn here, unlike MPAndroidChart, which draws
     * the description text in a corner of the chart.
     */
    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    /**
     * The legend settings are kept, but this stub never draws a legend, unlike MPAndroidChart,
     * which draws an enabled legend beside the chart.
     */
    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public MarkerView getMarkerView() {
        return mMarkerView;
    }

    /** Highlights the given entries; null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    /** Highlights one entry; a negative x index clears the highlight. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        if (xIndex < 0 || mData == null || mData.getDataSetByIndex(dataSetIndex) == null) {
            highlightValues(null);
        } else {
            highlightValues(new Highlight[]{new Highlight(xIndex, dataSetIndex)});
        }
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0
                && mIndicesToHighlight[0] != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            if (mNoDataText != null) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        drawData(canvas);
    }

    /** Draws the data; only called when there is some. */
    protected abstract void drawData(Canvas canvas);
}
