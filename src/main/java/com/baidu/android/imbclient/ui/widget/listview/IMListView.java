/*
 * A plain ListView whose two setters record pull-load and pull-refresh switches as fields, with no
 * touch or drawing code of its own. The three constructors pass straight to ListView, and
 * IMListViewListener declares the refresh and load-more callbacks a listener would provide.
 */
package com.baidu.android.imbclient.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 会话页的消息列表。下拉加载由外层的 PullToRefreshFrameLayout 负责，这里的上拉/下拉开关只记下状态。
 */
public class IMListView extends ListView {
    private boolean pullLoadEnable;
    private boolean pullRefreshEnable;

    public IMListView(Context context) {
        super(context);
    }

    public IMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public interface IMListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
