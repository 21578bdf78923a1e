/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown by the superclass. The
 * stack trace is printed and the event is reported as not handled (onTouchEvent) or not
 * intercepted (onInterceptTouchEvent), so the exception never leaves touch dispatch.
 */
package com.baidu.clouda.mobile.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {


    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ViewPagerFixed(Context context) {
        super(context);

    }


    public boolean onTouchEvent(MotionEvent event) {
        try {
            boolean flag = super.onTouchEvent(event);
            return flag;

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
            return false;

        }
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;

        }
    }
}
