/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (not served by any
 * registry): a plain view that keeps the data it is given and draws it as coloured slices with
 * their names, or the no-data text when it has none. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * This extends a plain View, not Chart as MPAndroidChart's PieChart does, so the Chart members are
 * absent here, such as the legend, the description and highlighting.
 */
public class PieChart extends View {
    private PieData mData;
    private String mNoDataText = "";
    private float mPhase = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /** Grows the slices from nothing to full over the duration. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = getResources().getDisplayMetrics().scaledDensity * 13;
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        PieDataSet set = mData == null ? null : mData.getDataSet();
        float sum = 0;
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            sum += Math.max(0f, set.getYVals().get(i).getVal());
        }
        if (sum <= 0) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        // No hole is cut in the centre, so the slices meet in the middle, unlike MPAndroidChart,
        // whose PieChart draws a centre hole by default.
        float radius = Math.min(getWidth(), getHeight()) / 2f - textSize;
        mOval.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        float start = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getYVals().get(i);
            float sweep = Math.max(0f, e.getVal()) / sum * 360f * mPhase;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mOval, start, sweep, true, mPaint);
            if (sweep > 0 && mData.getXVals() != null && i < mData.getXVals().size()) {
                double mid = Math.toRadians(start + sweep / 2);
                mPaint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(mData.getXVals().get(i)),
                        (float) (mOval.centerX() + Math.cos(mid) * radius * 0.6),
                        (float) (mOval.centerY() + Math.sin(mid) * radius * 0.6), mPaint);
            }
            start += sweep;
        }
    }
}
