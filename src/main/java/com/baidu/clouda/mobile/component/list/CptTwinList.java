/*
 * A two-pane list: the parent pane shows top-level items and the child pane shows the children of
 * whichever parent is selected. updateList fills the parent pane, selects its first item and shows
 * that item's children. Both adapters share one forwarding listener that reads the tapped row's
 * tag. A parent item switches the child pane and the highlight, while any other item goes to the
 * client's listener.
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
 * 父子两级配置列表
 */
public class CptTwinList extends FrameLayout {

    @ViewInject(R.id.parentList)
    private RecyclerView parentListView;

    @ViewInject(R.id.childList)
    private RecyclerView childListView;

    private CptListAdapter parentAdapter;
    private CptListAdapter childAdapter;

    private OnClickListener itemClickListener;

    /**
     * Parent taps are handled here and never reach the client's listener; child or normal items
     * are passed on only when a listener is set. Example: tapping parent B, whose children are b1
     * and b2, replaces the child pane with b1 and b2 and moves the highlight from A to B. A row
     * without a CptListItem tag is ignored.
     */
    private OnClickListener forwardingClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            Object object = view.getTag();
            if (object != null && object instanceof CptListItem) {
                CptListItem item = (CptListItem) object;
                if (item.getItemType() == CptListAdapter.VIEW_TYPE_PARENT) {
                    if (childAdapter != null) {
                        childAdapter.replaceData(item.getChildList());
                    }
                    if (parentAdapter != null) {
                        parentAdapter.setSelection(item, true);
                    }
                } else if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
            }
        }
    };

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public CptTwinList(Context context) {
        super(context);
        initView(context);
    }

    public CptTwinList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CptTwinList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Each pane is set up only if its view was found in the inflated layout. A missing pane leaves
     * its adapter null, and the null checks elsewhere skip it.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_twin_list, this);
        ViewUtils.inject(this);
        if (parentListView != null) {
            setupParentList();
        }
        if (childListView != null) {
            setupChildList();
        }
    }

    private void setupParentList() {
        if (parentListView != null) {
            Context context = getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            parentListView.setLayoutManager(layoutManager);
            LineItemDecoration decoration = new LineItemDecoration(context, LinearLayoutManager.VERTICAL);
            parentListView.addItemDecoration(decoration);
            parentAdapter = new CptListAdapter(null);
            parentAdapter.setOnClickListener(forwardingClickListener);
            parentListView.setAdapter(parentAdapter);
        }
    }

    private void setupChildList() {
        if (childListView != null) {
            Context context = getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            childListView.setLayoutManager(layoutManager);
            LineItemDecoration decoration = new LineItemDecoration(context, LinearLayoutManager.VERTICAL);
            childListView.addItemDecoration(decoration);
            childAdapter = new CptListAdapter(null);
            childAdapter.setOnClickListener(forwardingClickListener);
            childListView.setAdapter(childAdapter);
        }
    }

    /**
     * Selecting the first item with update false needs no second refresh, because replaceData has
     * just asked the parent adapter to rebind its rows. Example: [A, B] with A holding a1 and a2
     * gives parents A and B with A highlighted, and children a1 and a2. A first item whose child
     * list is null leaves the child pane empty. An empty or null list clears both panes without
     * calling setSelection.
     */
    public void updateList(List<CptListItem> summaryList) {
        if (parentAdapter != null) {
            parentAdapter.replaceData(summaryList);
        }

        List<CptListItem> detailItems = null;
        if (summaryList != null && summaryList.size() > 0) {
            CptListItem firstItem = summaryList.get(0);
            if (parentAdapter != null) {
                parentAdapter.setSelection(firstItem, false);
            }
            detailItems = firstItem.getChildList();
        }
        if (childAdapter != null) {
            childAdapter.replaceData(detailItems);
        }
    }

}
