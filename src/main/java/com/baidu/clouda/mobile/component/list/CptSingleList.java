/*
 * A single vertical list component: it inflates a layout holding a RecyclerView and gives it a
 * vertical linear layout manager, line dividers and a CptListAdapter that starts empty. It then
 * takes data through updateList. Row clicks go from the adapter to a fixed forwarding listener,
 * which passes them on to whatever item listener is set at that moment.
 */
package com.baidu.clouda.mobile.component.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 单列配置列表
 */
public class CptSingleList extends FrameLayout {

    @ViewInject(R.id.singleList)
    private RecyclerView listView;

    private CptListAdapter adapter;

    private OnClickListener itemClickListener;

    /**
     * The adapter hands its listener to each view holder when the holder is created, so the
     * adapter gets this fixed object instead of the caller's listener. setOnItemClickListener can
     * then be called at any time, before or after rows exist, and a null listener just drops
     * clicks.
     */
    private OnClickListener forwardingClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }
    };

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public CptSingleList(Context context) {
        super(context);
        initView(context);
    }

    public CptSingleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CptSingleList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_single_list, this);
        ViewUtils.inject(this);
        if (listView != null) {
            setupRecyclerView();
        }
    }    
    
    private void setupRecyclerView() {
        if (listView != null) {
            Context context = getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            LineItemDecoration decoration = new LineItemDecoration(context, LinearLayoutManager.VERTICAL);
            listView.addItemDecoration(decoration);
            adapter = new CptListAdapter(null);
            adapter.setOnClickListener(forwardingClickListener);
            listView.setAdapter(adapter);
        }
    }
    
    /**
     * The list is copied into the adapter and null clears it. Nothing happens if the layout had no
     * list view.
     */
    public void updateList(List<CptListItem> summaryList) {
        if (adapter != null) {
            adapter.replaceData(summaryList);
        }
    }
    
    public void scrollToPosition(int position) {
        if (listView != null) {
            listView.scrollToPosition(position);
        }
    }

}
