/*
 * Shows a plugin card: a header with a title, an add action and its icon, above a
 * sideways-scrolling grid of plugin items, with the footer hidden. init sets up the header and an
 * empty grid adapter, updateList replaces the grid's data, and setOnClickListener shares one
 * listener between the header and the grid items. Without a recycler from the base no adapter
 * exists, so both public methods then leave the grid alone.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.bundle.workbench.adapter.WorkbenchPluginRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardPlugin extends CardRecyclerGroup {

    private WorkbenchPluginRecyclerAdapter pluginAdapter;

    private CardEntity headerEntity;

    public CardPlugin(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPlugin(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);

        headerEntity = new CardEntity(R.string.card_plugin_more, R.string.card_plugin_add, R.drawable.card_add_to_selector);
        if (mHeader != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(View.GONE);
        }

        if (mFooter != null) {
            // The whole footer is hidden, so setOnClickListener below forwards nothing to it.
            mFooter.setVisibility(View.GONE);
        }

        if (mRecycler != null) {
            // Four rows per column in this horizontal grid; extra items open new columns to the
            // right.
            GridLayoutManager manager = new WrapGridLayoutManager(getContext(), 4, GridLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(manager);

            pluginAdapter = new WorkbenchPluginRecyclerAdapter(null);
            mRecycler.setAdapter(pluginAdapter);
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (pluginAdapter != null) {
            // The raw cast passes the list on as given, with no element check.
            pluginAdapter.replaceData((List) list);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mHeader != null) {
            mHeader.setOnClickListener(listener);
        }

        if (pluginAdapter != null) {
            pluginAdapter.setOnClickListener(listener);
        }
    }

}
