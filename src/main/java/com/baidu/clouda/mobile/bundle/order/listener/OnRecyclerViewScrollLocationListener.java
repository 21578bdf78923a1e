/*
 * Declares callbacks for a RecyclerView that reaches its top or its bottom once scrolling goes
 * idle.
 */
package com.baidu.clouda.mobile.bundle.order.listener;

import android.support.v7.widget.RecyclerView;

public interface OnRecyclerViewScrollLocationListener {
    void onTopWhenScrollIdle(RecyclerView recyclerView);

    void onBottomWhenScrollIdle(RecyclerView recyclerView);
}
