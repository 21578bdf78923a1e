/*
 * Registers one RecyclerView.OnScrollListener per view and fans its events out to a shared list of
 * listeners. When a view goes idle, it asks mLocation whether that view is at the top or bottom
 * and tells mLocationListener. All registered views share the listener list and the single
 * mScrolling flag, so isScrolling reflects whichever view changed state last. Both location
 * setters must be called before any edge checks run.
 */
package com.baidu.clouda.mobile.bundle.order.manager;

import android.support.v7.widget.RecyclerView;

import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView滚动管理：把滚动事件分发给加入的监听，停止滚动时判断是否到顶或到底（翻页由此触发）
 */
public class RecyclerViewScrollManager {

    /**
     * 判断列表是否在顶部、底部
     */
    public interface OnScrollManagerLocation {
        boolean isTop(RecyclerView contentView);

        boolean isBottom(RecyclerView contentView);
    }

    /**
     * Every listener here receives events from every registered view.
     */
    private final List<OnRecyclerViewScrollListener> mScrollListeners = new ArrayList<OnRecyclerViewScrollListener>();
    private final List<RecyclerView> mRegisteredViews = new ArrayList<RecyclerView>();
    private OnRecyclerViewScrollLocationListener mLocationListener;
    private OnScrollManagerLocation mLocation;
    private boolean mScrolling;

    public void setOnRecyclerViewScrollLocationListener(OnRecyclerViewScrollLocationListener listener) {
        mLocationListener = listener;
    }

    public void setOnScrollManagerLocation(OnScrollManagerLocation location) {
        mLocation = location;
    }

    public void addScrollListener(RecyclerView view, OnRecyclerViewScrollListener listener) {
        // Duplicate listeners are ignored, and a null listener still registers the view.
        if (listener != null && !mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
        registerScrollListener(view);
    }

    /**
     * 每个RecyclerView只注册一次
     */
    public void registerScrollListener(RecyclerView view) {
        if (view == null || mRegisteredViews.contains(view)) {
            return;
        }
        mRegisteredViews.add(view);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state other than idle, dragging or settling, counts as scrolling.
                mScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                // Dispatches over a copy, so a listener may add listeners during a callback.
                for (OnRecyclerViewScrollListener listener : new ArrayList<OnRecyclerViewScrollListener>(mScrollListeners)) {
                    listener.onScrollStateChanged(recyclerView, newState);
                }
                // Runs after the listeners have seen the idle state. Top and bottom are checked
                // separately, so a list short enough to fit on screen can report both in one idle
                // event.
                if (!mScrolling && mLocation != null && mLocationListener != null) {
                    if (mLocation.isTop(recyclerView)) {
                        mLocationListener.onTopWhenScrollIdle(recyclerView);
                    }
                    if (mLocation.isBottom(recyclerView)) {
                        mLocationListener.onBottomWhenScrollIdle(recyclerView);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (OnRecyclerViewScrollListener listener : new ArrayList<OnRecyclerViewScrollListener>(mScrollListeners)) {
                    listener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    /**
     * Stays false until some registered view reports a non-idle state.
     */
    public boolean isScrolling() {
        return mScrolling;
    }
}
