/*
 * Puts the XML child inside a ScrollView and allows a pull only when the ScrollView's scroll
 * offset is 0.
 */
package com.baidu.clouda.mobile.mdui.pulltorefresh.handmark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Pull-to-refresh round a ScrollView (its single XML child goes into the ScrollView). A pull may
 * start when the ScrollView is at its top.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // Stretches short content to the ScrollView's height so the whole area still takes drags.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }
}
