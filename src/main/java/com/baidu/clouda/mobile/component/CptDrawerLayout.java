/*
 * Extends DrawerLayout so the back key is handled once per press: held-down repeats are refused,
 * and a back key release reaches DrawerLayout only when its press was tracked.
 */
package com.baidu.clouda.mobile.component;

import android.content.Context;
import android.support.v4.view.KeyEventCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class CptDrawerLayout extends DrawerLayout {

    public CptDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CptDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CptDrawerLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0) {
            // Ignore repeated events while the back key is held down.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Tracking comes from the matching down event, so a release whose press was not tracked
        // returns false and is left for other handlers instead of being consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!KeyEventCompat.isTracking(event)) {
                return false;
            }
            return super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
