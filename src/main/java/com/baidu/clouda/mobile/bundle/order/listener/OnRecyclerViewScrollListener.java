/*
 * Callback pair that mirrors RecyclerView's scroll-state change and scroll-offset events,
 * including the dx and dy deltas.
 */
package com.baidu.clouda.mobile.bundle.order.listener;

import android.support.v7.widget.RecyclerView;

public interface OnRecyclerViewScrollListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);
    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
