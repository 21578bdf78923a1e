/*
 * Shows a report card whose body is a vertical list of channel rows. init sets the header title,
 * hides the header's top line and the whole footer, and wires the recycler with a wrapping linear
 * layout manager, a divider decoration and an adapter that starts with no data. updateList later
 * pushes a new row list into that adapter. It takes effect only after init has created the
 * adapter; when the recycler is missing, updates are silently ignored.
 */
package com.baidu.clouda.mobile.bundle.report.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.clouda.mobile.bundle.report.adapter.ChannelRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapLinearLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardChannel extends CardRecyclerGroup {

    /**
     * Created in init only when mRecycler exists. Otherwise it stays null and updateList does
     * nothing.
     */
    private ChannelRecyclerAdapter adapter;
    private CardEntity titleEntity;

    public CardChannel(Context context) {
        super(context);
    }

    public CardChannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardChannel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardChannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Binds this object's xUtils-annotated members against this view before the header, footer
        // and recycler are configured below.
        ViewUtils.inject(this, this, true);

        // Only the title resource is given; the other two arguments are 0.
        titleEntity = new CardEntity(R.string.card_report_channel, 0, 0);

        if (mHeader != null) {
            mHeader.updateData(titleEntity);
            mHeader.setTopLineVisibility(View.GONE);
        }

        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }

        if (mRecycler != null) {
            WrapLinearLayoutManager manager = new WrapLinearLayoutManager(getContext());
            mRecycler.setLayoutManager(manager);
            // Divider lines between rows, vertical to match the linear layout manager, coloured
            // from workbench_line_color.
            LineItemDecoration decoration =
                    new LineItemDecoration(context, LinearLayout.VERTICAL);
            decoration.setLineColor(context.getResources().getColor(R.color.workbench_line_color));
            mRecycler.addItemDecoration(decoration);
            // Starts with null data; rows arrive only through updateList.
            adapter = new ChannelRecyclerAdapter(null);
            mRecycler.setAdapter(adapter);
        }

    }

    @Override
    public void updateList(List<?> list) {
        if (adapter != null) {
            // The raw cast passes the wildcard list straight to the adapter, so the element type
            // is not checked here.
            adapter.replaceData((List) list);
        }
    }
}
