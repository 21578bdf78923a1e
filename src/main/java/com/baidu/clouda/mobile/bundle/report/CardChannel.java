/*
 * Report card that lists channels. init fills the base header with the card_report_channel title
 * and hides its top line, hides the footer, and attaches a wrapping linear layout manager and a
 * ChannelRecyclerAdapter to the recycler. updateList then replaces the adapter's data; if init
 * created no adapter, it does nothing.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.bundle.report.adapter.ChannelRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapLinearLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardChannel extends CardRecyclerGroup {

    private CardEntity entity;
    private ChannelRecyclerAdapter adapter;

    public CardChannel(Context context, AttributeSet attrs, int defStyle, int layoutResId) {
        super(context, attrs, defStyle, layoutResId);
    }

    public CardChannel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardChannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardChannel(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        ViewUtils.inject(this, this, true);
        // Kept in a field after being passed to the header; of its arguments, only the title is a
        // resource id, and the other two are 0.
        entity = new CardEntity(R.string.card_report_channel, 0, 0);

        if (mHeader != null) {
            mHeader.updateData(entity);
            mHeader.setTopLineVisibility(View.GONE);
        }

        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }

        if (mRecycler != null) {
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
            mRecycler.setLayoutManager(layoutManager);
            // Created empty, so rows arrive only through updateList.
            adapter = new ChannelRecyclerAdapter(null);
            mRecycler.setAdapter(adapter);
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (adapter != null) {
            // The raw cast passes the list through unchecked, so its elements must be of the type
            // the adapter expects.
            adapter.replaceData((List) list);
        }
    }
}
