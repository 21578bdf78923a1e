/*
 * Stand-in for MPAndroidChart's LineChart: keeps the line data it is given and draws it simply
 * (border, grid, y labels through the left axis' formatter, every n-th x label, the lines, the
 * highlight line and the marker view at the highlighted entry). A tap highlights the nearest
 * entry. Zoom and pan are kept as a matrix (ViewPortHandler); gestures do not change them.
 * setDrawBorderTopRight, setHighlightIndicatorEnabled, setHighlightLineWidth and
 * setMinYAxisMaximum were in the app's own copy of the library: borders on all four sides, the
 * vertical line at the highlighted entry, its width, and a floor for the top of the y axis.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends Chart<LineData> {

    private static final int Y_LABEL_COUNT = 5;

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private boolean mDrawBorders;
    private int mBorderColor = 0xFF000000;
    private float mBorderWidth = 1f;
    private boolean mDrawBorderTopRight;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mDrawGridBackground = true;
    private boolean mHighlightIndicatorEnabled = true;
    private float mHighlightLineWidth = 1f;
    private float mMinYAxisMaximum;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * An enabled right axis only widens the right margin in contentRight; its labels and grid
     * lines are never drawn here, unlike MPAndroidChart, which draws an enabled right axis.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /** In dp. */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    public void setDrawBorderTopRight(boolean enabled) {
        mDrawBorderTopRight = enabled;
    }

    /**
     * Only stored: nothing in this stub reads the flag, unlike MPAndroidChart, where it turns
     * zooming by double tap on or off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /**
     * Only stored: nothing here reads it, unlike MPAndroidChart, where it allows dragging the
     * zoomed chart with a finger.
     */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * Only stored: nothing here reads it, unlike MPAndroidChart, where it allows pinch zooming on
     * both axes.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        mHighlightIndicatorEnabled = enabled;
    }

    /** In dp. */
    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }

    public void setMinYAxisMaximum(float max) {
        mMinYAxisMaximum = max;
        invalidate();
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        mViewPortHandler.setMinimumScaleX(scaleX);
        mViewPortHandler.setMinimumScaleY(scaleY);
        mViewPortHandler.refresh(mViewPortHandler.getMatrixTouch(), this, true);
    }

    /** Scrolls so the x index is at the left edge. */
    public void moveViewToX(float xIndex) {
        float[] values = new float[9];
        android.graphics.Matrix m = new android.graphics.Matrix(mViewPortHandler.getMatrixTouch());
        m.getValues(values);
        values[android.graphics.Matrix.MTRANS_X] = -xIndex * stepX() * values[android.graphics.Matrix.MSCALE_X];
        m.setValues(values);
        mViewPortHandler.refresh(m, this, true);
    }

    /** The horizontal zoom of the chart's viewport (1 = not zoomed). */
    @Override
    public float getScaleX() {
        return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleX();
    }

    /** The top of the y axis: the largest value, at least the floor set by setMinYAxisMaximum. */
    public float getYChartMax() {
        float max = mData == null ? 0f : mData.getYMax();
        return Math.max(max, mMinYAxisMaximum);
    }

    public float getYChartMin() {
        float min = mData == null ? 0f : mData.getYMin();
        return mAxisLeft.isStartAtZeroEnabled() ? Math.min(0f, min) : min;
    }

    private float contentLeft() {
        return mAxisLeft.isEnabled() ? dp(44f) : dp(8f);
    }

    private float contentRight() {
        return getWidth() - dp(mAxisRight.isEnabled() ? 44f : 12f);
    }

    private float contentTop() {
        return dp(12f);
    }

    private float contentBottom() {
        return getHeight() - dp(20f);
    }

    private float stepX() {
        int count = mData == null ? 0 : Math.max(mData.getXValCount(), maxEntryIndex() + 1);
        return count > 1 ? (contentRight() - contentLeft()) / (count - 1) : 0f;
    }

    private int maxEntryIndex() {
        int max = 0;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getXIndex());
            }
        }
        return max;
    }

    private float xPos(int xIndex) {
        return contentLeft() + xIndex * stepX() * getScaleX() + mViewPortHandler.getTransX();
    }

    private float yPos(float value) {
        float min = getYChartMin();
        float max = getYChartMax();
        float range = max - min <= 0f ? 1f : max - min;
        return contentBottom() - (value - min) / range * (contentBottom() - contentTop());
    }

    @Override
    protected void drawData(Canvas canvas) {
        float left = contentLeft();
        float right = contentRight();
        float top = contentTop();
        float bottom = contentBottom();

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFF0F0F0);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        // y grid and labels
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float min = getYChartMin();
        float max = getYChartMax();
        for (int i = 0; i <= Y_LABEL_COUNT; i++) {
            float value = min + (max - min) * i / Y_LABEL_COUNT;
            float y = yPos(value);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mAxisLeft.getGridColor());
                canvas.drawLine(left, y, right, y, mPaint);
            }
            if (mAxisLeft.isEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mAxisLeft.getTextColor());
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mAxisLeft.getFormattedLabel(value), left - dp(4f), y + dp(3f), mPaint);
            }
        }

        // x grid and labels: every mAxisLabelModulus-th one
        List<String> xVals = mData.getXVals();
        int modulus = Math.max(1, mXAxis.mAxisLabelModulus);
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0, drawn = 0; i < xVals.size(); i++) {
            if (i % modulus != 0) {
                continue;
            }
            float x = xPos(i);
            if (x < left - 1f || x > right + 1f) {
                continue;
            }
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, top, x, bottom, mPaint);
            }
            if (mXAxis.isEnabled()) {
                boolean major = mXAxis.getMajorLabelModulus() > 0 && drawn % mXAxis.getMajorLabelModulus() == 0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(major ? mXAxis.getMajorLabelTextColor() : mXAxis.getTextColor());
                canvas.drawText(xVals.get(i), x, bottom + dp(14f), mPaint);
            }
            drawn++;
        }

        // lines
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                } else {
                    path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(xPos(entries.get(entries.size() - 1).getXIndex()), bottom);
                fill.lineTo(xPos(entries.get(0).getXIndex()), bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()) / 2f);
            canvas.drawPath(path, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (Entry e : entries) {
                    canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), dp(3f), mPaint);
                }
            }
        }
        canvas.restore();

        // borders
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(dp(mBorderWidth));
            canvas.drawLine(left, bottom, right, bottom, mPaint);
            canvas.drawLine(left, top, left, bottom, mPaint);
            if (mDrawBorderTopRight) {
                canvas.drawLine(left, top, right, top, mPaint);
                canvas.drawLine(right, top, right, bottom, mPaint);
            }
        }

        drawHighlight(canvas);
    }

    private void drawHighlight(Canvas canvas) {
        if (!mHighlightEnabled || !valuesToHighlight()) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            LineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
            if (e == null) {
                continue;
            }
            float x = xPos(e.getXIndex());
            float y = yPos(e.getVal());
            if (mHighlightIndicatorEnabled) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(set.getHighLightColor());
                mPaint.setStrokeWidth(dp(mHighlightLineWidth) / 2f);
                canvas.drawLine(x, contentTop(), x, contentBottom(), mPaint);
            }
            if (mMarkerView != null) {
                mMarkerView.refreshContent(e, h.getDataSetIndex());
                mMarkerView.showReverseView(false);
                mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                if (y + mMarkerView.getYOffset() < 0) {
                    mMarkerView.showReverseView(true);
                }
                mMarkerView.draw(canvas, x, y);
            }
        }
    }

    /** The x index nearest to a horizontal position, or -1 without entries. */
    public int getXIndexAt(float x) {
        if (isEmpty()) {
            return -1;
        }
        float step = stepX() * getScaleX();
        int index = step <= 0f ? 0 : Math.round((x - contentLeft() - mViewPortHandler.getTransX()) / step);
        return Math.max(0, Math.min(index, maxEntryIndex()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mHighlightEnabled) {
            int xIndex = getXIndexAt(event.getX());
            Highlight[] current = mIndicesToHighlight;
            if (current != null && current.length > 0 && current[0] != null
                    && current[0].getXIndex() == xIndex) {
                // a second tap on the same entry hides the marker
                highlightValues(null);
            } else {
                highlightValue(xIndex, 0);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
