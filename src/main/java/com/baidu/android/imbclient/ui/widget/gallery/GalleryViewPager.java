/*
 * ViewPager whose touch paging can be switched off: while locked it neither intercepts nor handles
 * touch events, so swipes do not change pages.
 */
package com.baidu.android.imbclient.ui.widget.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

    private boolean locked = false;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        
        if (!locked) {
            // An IllegalArgumentException from the base intercept is caught and printed, and that
            // event is then not intercepted.
            try {
                result = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } 
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return locked ? false : super.onTouchEvent(ev);
    }
    
    public void toggleLock() {
        // Flips the current state, so two calls in a row leave the lock as it was.
        locked = !locked;
    }
    
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    public boolean isLocked() {
        return locked;
    }
}
