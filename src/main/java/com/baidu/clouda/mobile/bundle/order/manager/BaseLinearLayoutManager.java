/*
 * LinearLayoutManager that answers the top and bottom checks for a RecyclerViewScrollManager,
 * which it creates lazily. setOnRecyclerViewScrollLocationListener passes the listener and this
 * manager to that scroll manager and registers the scroll manager on the given view. isTop and
 * isBottom read visible positions from the layout, and isScrolling is delegated to the scroll
 * manager.
 */
package com.baidu.clouda.mobile.bundle.order.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;

public class BaseLinearLayoutManager extends LinearLayoutManager
        implements RecyclerViewScrollManager.OnScrollManagerLocation{

    private RecyclerViewScrollManager scrollManager;

    public RecyclerViewScrollManager getRecyclerViewScrollManager() {
        if (scrollManager == null) {
            scrollManager = new RecyclerViewScrollManager();
        }
        return scrollManager;
    }

    public void setOnRecyclerViewScrollLocationListener(RecyclerView view, OnRecyclerViewScrollLocationListener listener) {
        // This lazy creation matches getRecyclerViewScrollManager, so either entry point leaves
        // the same single instance in place.
        if (scrollManager == null) {
            scrollManager = new RecyclerViewScrollManager();
        }
        scrollManager.setOnRecyclerViewScrollLocationListener(listener);
        scrollManager.setOnScrollManagerLocation(this);
        scrollManager.registerScrollListener(view);
    }

    /**
     * 默认为垂直方向
     *
     * @param context
     */
    public BaseLinearLayoutManager(Context context) {
        super(context);
    }

    public BaseLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);

    }

    public boolean isScrolling() {
        // Returns false until a scroll manager has been created, through either
        // getRecyclerViewScrollManager or the listener setter.
        return scrollManager != null ? scrollManager.isScrolling() : false;
    }

    @Override
    public boolean isTop(RecyclerView contentView) {
        // Top only needs the first item to be partly visible, so a list scrolled slightly down
        // still counts as at the top.
        return findFirstVisibleItemPosition() == 0 ? true : false;
    }

    @Override
    public boolean isBottom(RecyclerView contentView) {
        // Bottom needs the last item to be fully visible: with 10 items, this is true only when
        // position 9 is shown completely. An empty adapter compares -1 with -1, which counts as
        // the bottom.
        return findLastCompletelyVisibleItemPosition() == contentView.getAdapter().getItemCount() - 1 ?true : false;
    }
}
