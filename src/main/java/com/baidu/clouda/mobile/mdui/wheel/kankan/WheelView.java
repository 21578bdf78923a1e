/*
 * Renders a vertical picker by building a few rows around the current one into an off-screen
 * LinearLayout and drawing it shifted by scrollingOffset. Drags from the GestureDetector call
 * doScroll directly; flings and animated moves run the Scroller, stepped by the scrollStep
 * runnable, and each step also feeds doScroll. doScroll turns whole rows of offset into changes of
 * currentItem, which marks the rows dirty so ensureItems rebuilds them before the next draw. When
 * a fling or animated move ends, snap() animates the leftover offset back to 0.
 */
package com.baidu.clouda.mobile.mdui.wheel.kankan;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Scroller;

import com.baidu.clouda.mobile.mdui.wheel.kankan.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of rows from a {@link WheelViewAdapter}. The current row sits in the middle,
 * under the optional foreground drawable. Dragging and flinging turn the wheel; when it stops it
 * snaps to the nearest row. Every change of the current row (also while turning) reaches the
 * {@link OnWheelChangedListener}s. A cyclic wheel wraps round; a plain one stops at its ends.
 *
 * <p>The rows are kept in a LinearLayout that is drawn, not attached. Subclasses may supply their
 * own LinearLayout ({@link #createItemsLayout()}) and hear the scroll offset before each draw
 * ({@link #onDrawItems(LinearLayout, int)}).
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /** Rows built beyond the visible ones at each end, so a turning wheel has no gaps. */
    private static final int EXTRA_ITEMS = 1;
    /**
     * Durations of the snap back to rest and of an animated setCurrentItem.
     */
    private static final int SNAP_MILLIS = 250;
    private static final int SET_ITEM_MILLIS = 400;

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private Drawable foreground;

    private LinearLayout itemsLayout;
    /**
     * Set by anything that changes which rows, or how many, must be built; ensureItems clears it
     * after rebuilding.
     */
    private boolean itemsDirty = true;
    /**
     * Taken as the layout's height divided by its row count, so rows of unequal height yield an
     * average.
     */
    private int itemHeight;
    /** How far the rows are moved down from their resting place, in pixels. */
    private int scrollingOffset;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * Last Scroller y seen by scrollStep; each step scrolls by the difference, so it must be reset
     * to 0 before every fling or startScroll, all of which begin at y 0.
     */
    private int lastScrollerY;
    private boolean dragging;
    /**
     * True while a fling or an animated setCurrentItem runs; when it ends, scrollStep snaps the
     * remainder, and a lift during it does not snap early.
     */
    private boolean flinging;

    /**
     * Any data change pulls the current row into the new count and rebuilds the rows.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onAdapterChanged();
        }

        @Override
        public void onInvalidated() {
            onAdapterChanged();
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // The step reposts itself until the Scroller finishes; only a fling or animated move
            // snaps afterwards, and snap() clears flinging, so a snap's own end starts no further
            // snap.
            if (more && !scroller.isFinished()) {
                postOnAnimationCompat(this);
            } else if (flinging) {
                flinging = false;
                snap();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                stopScroller();
                dragging = true;
                // distanceY is the previous y minus the new one, so its negation is how far the
                // finger went down: dragging down gives a positive delta and turns the wheel
                // toward lower rows.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                stopScroller();
                lastScrollerY = 0;
                flinging = true;
                // The fling starts at y 0 with very wide limits; the wheel's end limits are kept
                // by doScroll, not by the Scroller.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
                postOnAnimationCompat(scrollStep);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    // ---------------------------------------------------------------- hooks for subclasses

    /** Makes the LinearLayout holding the rows. Called once, when first needed. */
    protected LinearLayout createItemsLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        return layout;
    }

    /**
     * Rows built beyond the visible ones at each end, so a turning wheel shows no gap at its
     * edges. 1 by default.
     */
    protected int getExtraItems() {
        return EXTRA_ITEMS;
    }

    /** Called before the rows are drawn with the current scroll offset (rows moved down by it). */
    protected void onDrawItems(LinearLayout layout, int offset) {
    }

    protected final LinearLayout getItemsLayout() {
        if (itemsLayout == null) {
            // Made on first use rather than in the constructor, so an overriding createItemsLayout
            // sees the subclass's fields already set.
            itemsLayout = createItemsLayout();
        }
        return itemsLayout;
    }

    // ---------------------------------------------------------------- public API

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter drops any running scroll and leftover offset, and the current row is
        // pulled into the new count.
        stopScroller();
        scrollingOffset = 0;
        clampCurrentItem();
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears a change once.
        if (listener != null && !changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        itemsDirty = true;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    /** Drawable laid over the middle row (the selection frame). */
    public void setWheelForeground(int resource) {
        foreground = resource != 0 ? getResources().getDrawable(resource) : null;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current row. With animated, a wheel on screen turns to it; the listeners hear
     * each row passed. An index out of range wraps on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps both ways on a cyclic wheel: with 10 rows, -1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Nothing to do when already on the row and at rest; with a leftover offset the call still
        // settles the wheel.
        if (index == currentItem && scrollingOffset == 0) {
            return;
        }
        // Animating needs a measured row height and a wheel that is attached and shown; otherwise
        // the row changes at once.
        if (animated && itemHeight > 0 && getWindowToken() != null && isShown()) {
            int steps = index - currentItem;
            if (cyclic) {
                // A cyclic wheel takes the shorter way: with 10 rows, going from 1 to 9 is 8 steps
                // forward or 2 back, so steps becomes -2.
                int other = steps > 0 ? steps - count : steps + count;
                if (Math.abs(other) < Math.abs(steps)) {
                    steps = other;
                }
            }
            stopScroller();
            lastScrollerY = 0;
            flinging = true;
            // The distance covers the rows and cancels the current offset: from offset 0 with 40
            // px rows, 2 rows forward scrolls by -80, which doScroll turns into two row changes.
            scroller.startScroll(0, 0, 0, -steps * itemHeight - scrollingOffset, SET_ITEM_MILLIS);
            postOnAnimationCompat(scrollStep);
        } else {
            stopScroller();
            scrollingOffset = 0;
            changeCurrent(index);
            invalidate();
        }
    }

    /** Height of one row in pixels (0 before the first measure). */
    public int getItemHeight() {
        // Builds the rows on demand so callers can ask before the first draw; it stays 0 while no
        // row can be built.
        if (itemHeight == 0) {
            ensureItems(getWidth() > 0 ? getWidth() : 0);
        }
        return itemHeight;
    }

    // ---------------------------------------------------------------- internals

    private int itemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    private void clampCurrentItem() {
        int count = itemsCount();
        if (count == 0) {
            currentItem = 0;
        } else if (currentItem >= count) {
            currentItem = count - 1;
        } else if (currentItem < 0) {
            currentItem = 0;
        }
    }

    private void onAdapterChanged() {
        clampCurrentItem();
        itemsDirty = true;
        invalidate();
    }

    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        // Every change of the current row forces a rebuild, because the rows are built around it.
        itemsDirty = true;
        if (old != index) {
            // Listeners are called on a copy, so one may add or remove listeners while being told.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private void doScroll(int delta) {
        if (itemHeight <= 0 || itemsCount() == 0) {
            return;
        }
        int count = itemsCount();
        scrollingOffset += delta;
        // Rounds the offset to whole rows with half a row as the turning point: with 40 px rows,
        // 19 gives 0 steps, 20 gives 1 and -21 gives -1.
        int steps = (int) Math.floor((scrollingOffset + itemHeight / 2f) / itemHeight);
        int pos = currentItem - steps;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        // Removing the whole rows again keeps the offset within about half a row of the new
        // current row.
        scrollingOffset -= steps * itemHeight;
        if (!cyclic) {
            // At the ends the wheel turns at most half a row further.
            int limit = itemHeight / 2;
            if (pos == 0 && scrollingOffset > limit) {
                scrollingOffset = limit;
            } else if (pos == count - 1 && scrollingOffset < -limit) {
                scrollingOffset = -limit;
            }
        }
        if (pos != currentItem) {
            changeCurrent(pos);
        }
        invalidate();
    }

    private void snap() {
        if (scrollingOffset == 0) {
            return;
        }
        stopScroller();
        lastScrollerY = 0;
        // Scrolls by minus the leftover offset so the wheel ends exactly at rest: an offset of 15
        // scrolls 15 px up.
        scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_MILLIS);
        postOnAnimationCompat(scrollStep);
    }

    private void stopScroller() {
        // The pending step is removed first so it cannot run against a finished or restarted
        // Scroller.
        removeCallbacks(scrollStep);
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        flinging = false;
    }

    private void postOnAnimationCompat(Runnable runnable) {
        postDelayed(runnable, 16);
    }

    /** Builds the rows round the current one and measures them for the given width. */
    private void ensureItems(int width) {
        LinearLayout layout = getItemsLayout();
        if (itemsDirty) {
            itemsDirty = false;
            layout.removeAllViews();
            int count = itemsCount();
            if (count > 0) {
                // Builds visibleItems/2 plus the extra rows on each side: 5 visible and 1 extra
                // give 3 per side, 7 rows in all; 4 visible also builds 7, as an even count rounds
                // up to the next odd one.
                int half = visibleItems / 2 + getExtraItems();
                for (int i = currentItem - half; i <= currentItem + half; i++) {
                    View row;
                    if (cyclic) {
                        // A cyclic wheel wraps the index; a plain one fills places past its ends
                        // with empty rows so the current row stays in the middle.
                        row = adapter.getItem(((i % count) + count) % count, null, layout);
                    } else if (i >= 0 && i < count) {
                        row = adapter.getItem(i, null, layout);
                    } else {
                        row = adapter.getEmptyItem(null, layout);
                    }
                    if (row == null) {
                        row = adapter.getEmptyItem(null, layout);
                    }
                    if (row instanceof TextView) {
                        // The rows are never attached, so a horizontally scrolling (singleLine)
                        // TextView would never scroll its text into view and would show nothing.
                        ((TextView) row).setHorizontallyScrolling(false);
                    }
                    if (row != null) {
                        // A row the adapter reused may still sit in another parent, and a view can
                        // have only one, so it is detached first.
                        if (row.getParent() instanceof ViewGroup) {
                            ((ViewGroup) row.getParent()).removeView(row);
                        }
                        layout.addView(row);
                    }
                }
            }
        }
        // Without a known width the rows take their own width; their height is always unbounded.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The layout is positioned by hand because it is never attached and gets no layout pass
        // otherwise.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        int rows = layout.getChildCount();
        if (rows > 0) {
            // Example: 7 rows measuring 280 px in total give a row height of 40.
            itemHeight = layout.getMeasuredHeight() / rows;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Forces a rebuild so the rows are measured against the width just given.
        itemsDirty = true;
        ensureItems(widthMode == MeasureSpec.EXACTLY ? widthSize : 0);
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getItemsLayout().getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Wraps to the visible rows only: 5 rows of 40 px ask for 200 px plus padding, and the
            // extra rows are clipped away.
            height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemsDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        // Rows are rebuilt when dirty or when the padded width differs from the width they were
        // laid out at.
        if (itemsDirty || getItemsLayout().getWidth() != width) {
            ensureItems(width);
        }
        LinearLayout layout = getItemsLayout();
        if (layout.getChildCount() > 0) {
            int save = canvas.save();
            // Only the top and bottom are cut: rows bent sideways (DateTimeWheelView) may reach
            // past the sides when the parent lets children draw outside (clipChildren false).
            canvas.clipRect(-getWidth(), getPaddingTop(), 2 * getWidth(), getHeight() - getPaddingBottom());
            // Centres the row column vertically, then shifts it by the scroll offset; with an odd
            // row count the middle row, the current one, lands at the centre.
            float top = (getHeight() - layout.getHeight()) / 2f + scrollingOffset;
            canvas.translate(getPaddingLeft(), top);
            onDrawItems(layout, scrollingOffset);
            layout.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (foreground != null && itemHeight > 0) {
            int center = getHeight() / 2;
            // The foreground spans the full width and one row height around the centre, over the
            // current row.
            foreground.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeping the parent from intercepting stops a scrolling container from taking over
            // the wheel's drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A lift during a fling is left alone; scrollStep snaps when the fling ends.
            if (!flinging) {
                if (!dragging && action == MotionEvent.ACTION_UP && itemHeight > 0) {
                    // A tap above or below the middle turns the wheel to the tapped row.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // Example: with 40 px rows, a tap 90 px below the centre rounds to 2 and turns
                    // the wheel two rows forward.
                    if (rows != 0) {
                        setCurrentItem(currentItem + rows, true);
                    }
                } else {
                    // A drag that ends between rows snaps to the nearest one; after a cancel
                    // without a drag the snap does nothing at rest.
                    snap();
                }
            }
            dragging = false;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops any animation and its pending step; a leftover offset is cleared and the
        // rows rebuilt so the wheel returns at rest.
        stopScroller();
        if (scrollingOffset != 0) {
            scrollingOffset = 0;
            itemsDirty = true;
        }
        super.onDetachedFromWindow();
    }
}
