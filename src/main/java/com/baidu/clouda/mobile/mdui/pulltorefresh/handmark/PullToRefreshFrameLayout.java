/*
 * Wraps XML children in a plain FrameLayout and allows a pull only when no visible view, from that
 * FrameLayout down to three levels below it, can still scroll up. A nested list or scroll view at
 * its top therefore lets the pull start.
 */
package com.baidu.clouda.mobile.mdui.pulltorefresh.handmark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh round a FrameLayout. A pull may start when nothing inside (a RecyclerView, a
 * list, a scroll view, up to three levels down) can scroll further up.
 */
public class PullToRefreshFrameLayout extends PullToRefreshBase<FrameLayout> {

    public PullToRefreshFrameLayout(Context context) {
        super(context);
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected FrameLayout createRefreshableView(Context context, AttributeSet attrs) {
        return new FrameLayout(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Depth 3 checks the FrameLayout, its children, its grandchildren and its
        // great-grandchildren.
        return !canScrollUp(getRefreshableView(), 3);
    }
}
