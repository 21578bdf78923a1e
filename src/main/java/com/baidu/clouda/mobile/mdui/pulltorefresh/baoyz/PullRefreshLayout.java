/*
 * Lays out one content child at full size and a fixed-size RotateProgress ring centred at the top.
 * The pull is kept as a single offset, which setOffset turns into the content's translationY and
 * the ring's position and rotation. A gesture becomes a pull only when the content cannot scroll
 * further up and no refresh is running. Moves set the offset to half the finger distance. On
 * release the layout either starts refreshing at the trigger distance or springs back to 0. The
 * refreshing flag blocks new pulls and makes repeated setRefreshing calls do nothing.
 */
package com.baidu.clouda.mobile.mdui.pulltorefresh.baoyz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;

/**
 * Material-style pull-to-refresh round one content child (a list). Pulling the content down from
 * its top shows a turning ring; releasing past the trigger distance refreshes and calls
 * {@link OnRefreshListener#onRefresh()}. setRefreshing(true, true) does the same from code;
 * setRefreshing(false) ends it. setRefreshStyle picks the ring colour (0 blue, 1 green, 2 red,
 * 3 orange).
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int[] STYLE_COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFF44336, 0xFFFF9800};
    /**
     * The content moves half as far as the finger, so a 200 px pull gives an offset of 100.
     */
    private static final float DRAG_RATE = 0.5f;

    /**
     * Added in the constructor before any content, so target() must skip it to find the content.
     */
    private final RotateProgress ring;
    private final int ringSize;
    /**
     * A release at or beyond this offset, 64 dp, starts a refresh; the content also rests at this
     * offset while refreshing.
     */
    private final int triggerDistance;
    private final int touchSlop;

    /**
     * Found on first use and cached; the first child that is not the ring is used, and later
     * changes to the children do not reset it.
     */
    private View target;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    /** How far the content is pulled down, in pixels. */
    private int offset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringSize = (int) (32 * density);
        triggerDistance = (int) (64 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ring = new RotateProgress(context);
        ring.setVisibility(View.GONE);
        addView(ring);
        setRefreshStyle(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshStyle(int type) {
        // Any int maps onto the four colours: 5 picks index 1 and -2 picks index 2.
        ring.setProgressColor(STYLE_COLORS[Math.abs(type) % STYLE_COLORS.length]);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /** notify: also call onRefresh when starting. */
    public void setRefreshing(boolean refreshing, boolean notify) {
        // Repeated calls are ignored, so onRefresh fires at most once each time refreshing is
        // switched on.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            // Holds the content at the trigger distance so the ring stays fully shown above it.
            setOffset(triggerDistance);
            ring.setVisibility(View.VISIBLE);
            ring.start();
            if (notify && listener != null) {
                // Called after the state and the ring are set, so the listener may call
                // setRefreshing(false) at once.
                listener.onRefresh();
            }
        } else {
            ring.stop();
            ring.setVisibility(View.GONE);
            setOffset(0);
        }
    }

    private View target() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != ring) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    private void setOffset(int value) {
        // Negative values are clamped to 0, so pushing up past the start never lifts the content
        // above its place.
        offset = Math.max(0, value);
        View content = target();
        if (content != null) {
            content.setTranslationY(offset);
        }
        // The ring starts ringSize above its laid-out spot and moves down with the pull, stopping
        // at triggerDistance; at density 3, offset 60 puts it at 60 - 96 = -36, and any offset of
        // 192 or more puts it at 96. Its rotation in degrees equals the offset in pixels, so it
        // turns as the pull grows.
        ring.setTranslationY(Math.min(offset, triggerDistance) - ringSize);
        ring.setRotation(offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // This view takes the size offered by the specs, then measures the content exactly to that
        // size less padding.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        View content = target();
        if (content != null) {
            content.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        ring.measure(MeasureSpec.makeMeasureSpec(ringSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(ringSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = target();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + content.getMeasuredWidth(),
                    getPaddingTop() + content.getMeasuredHeight());
        }
        int left = (getWidth() - ringSize) / 2;
        ring.layout(left, getPaddingTop(), left + ringSize, getPaddingTop() + ringSize);
        // Keeps the ring drawn above the content, which it overlaps during a pull.
        ring.bringToFront();
    }

    private boolean canPull() {
        View content = target();
        // canScrollVertically(-1) is false when the content is at its top, so a downward pull
        // refreshes instead of scrolling.
        return isEnabled() && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past touchSlop takes over; initialY is reset to that point
                // so the offset grows from 0 instead of jumping by the slop.
                if (canPull() && ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                    initialY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                // Reached when no child took the down; it returns true only if a pull could start,
                // so that the following moves arrive here.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && canPull() && ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                    initialY = ev.getY();
                }
                if (beingDragged) {
                    ring.setVisibility(View.VISIBLE);
                    setOffset((int) ((ev.getY() - initialY) * DRAG_RATE));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A cancel never starts a refresh, even past the trigger distance; a short or
                    // cancelled pull jumps back to 0 without animation.
                    if (offset >= triggerDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing(true, true);
                    } else {
                        ring.setVisibility(View.GONE);
                        setOffset(0);
                    }
                    return true;
                }
                return false;
            default:
                return beingDragged;
        }
    }
}
