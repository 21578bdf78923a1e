/*
 * A ScrollView whose drag scrolling is turned off by one flag that both touch hooks read.
 * computeScrollDelta works out the remaining downward distance from the first child's height, the
 * view's inner height and the current scrollY.
 */
package com.baidu.clouda.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling can be switched off (scrolling from code still works), and
 * which tells how far it can still scroll down.
 */
public class CptScrollView extends ScrollView {

    private boolean scrollDisabled;

    public CptScrollView(Context context) {
        super(context);
    }

    public CptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** true: the user's drags no longer scroll; children still get their touches. */
    public void setScrollDisabled(boolean disabled) {
        scrollDisabled = disabled;
    }

    public boolean isScrollDisabled() {
        return scrollDisabled;
    }

    /** Pixels left to scroll down before the bottom of the content is on screen (0 or more). */
    public int computeScrollDelta() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        // range is how far the content extends past the visible area. For example, a child 1500
        // high in a view 1000 high with 20 px padding at top and bottom gives 1500 - 960 = 540; at
        // scrollY 200, 340 remain.
        int range = child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
        return Math.max(0, range - getScrollY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting while disabled leaves move events with the children, so their taps
        // and their own scrolling still work.
        return !scrollDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollDisabled) {
            // Returning false refuses the event, so touches that reach the view itself neither
            // scroll nor fling it.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
