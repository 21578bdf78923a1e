/*
 * Dot indicator bound to a ViewPager. The page count is read from the pager's adapter on every
 * measure and draw, and currentPage is updated by a page-change listener registered in
 * setViewPager. Every dot gets the stroke outline, and the current dot is also filled.
 * setCurrentItem moves both the dots and the pager, clamped to the adapter's range.
 */
package com.baidu.clouda.mobile.mdui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page of a ViewPager; the current page's dot is filled. Follows the pager's
 * page changes once {@link #setViewPager(ViewPager)} is called.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private int currentPage;

    /**
     * Only page selection is handled, so the fill jumps on selection rather than following the
     * scroll.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius 3 dp and 8 dp between dots: at density 2, radius 6 px and gap 16 px.
        radius = 3 * density;
        gap = 8 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF888888);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFFCCCCCC);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again only redraws, so the listener is never added twice.
        if (viewPager == pager) {
            requestLayout();
            invalidate();
            return;
        }
        if (viewPager != null) {
            // Detaches from the previous pager so it no longer changes this view's page.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            // Starts from the pager's current page, since no selection event has arrived yet.
            currentPage = pager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Moves the pager (and the dots) to page item, kept inside the page range. */
    public void setCurrentItem(int item) {
        int count = pageCount();
        // Clamped to 0..count-1: with 5 pages, item 7 gives 4 and -1 gives 0; with no adapter or
        // no pages, 0.
        currentPage = count == 0 ? 0 : Math.max(0, Math.min(item, count - 1));
        if (viewPager != null && count > 0) {
            // When this changes the page, the pager's onPageSelected sets currentPage again to the
            // same value.
            viewPager.setCurrentItem(currentPage);
        }
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        // No pager or no adapter counts as zero pages: no dots are drawn, and only padding and
        // stroke are measured.
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Width covers each dot diameter, a gap between neighbours and the stroke at both ends: 5
        // dots at density 2 give 5*12 + 4*16 + 2*2 = 128 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * gap + 2 * strokePaint.getStrokeWidth());
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        // Nothing is drawn without pages; this also keeps (count - 1) below from going negative.
        if (count == 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // Dots are centred across the full width, ignoring padding, and x starts at the first
        // dot's centre.
        float x = (getWidth() - total) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            if (i == currentPage) {
                canvas.drawCircle(x, y, radius, fillPaint);
            }
            // The outline is drawn after the fill, so the ring sits on top of it.
            canvas.drawCircle(x, y, radius, strokePaint);
            // Centres step by one diameter plus the gap.
            x += 2 * radius + gap;
        }
    }
}
