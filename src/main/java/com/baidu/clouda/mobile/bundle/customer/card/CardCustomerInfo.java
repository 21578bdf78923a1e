/*
 * Card that lists customer info rows in a RecyclerView with the header and footer hidden. init
 * builds the list and a CustomerInfoRecyclerAdapter, and the click and list-update overrides
 * forward to that adapter, so both do nothing until init has set it up.
 */
package com.baidu.clouda.mobile.bundle.customer.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.bundle.customer.adapter.CustomerInfoRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapLinearLayoutManager;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardCustomerInfo extends CardRecyclerGroup {
    private CustomerInfoRecyclerAdapter customerInfoAdapter;

    public CardCustomerInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardCustomerInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardCustomerInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardCustomerInfo(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Binds this view's annotated fields before the header, footer and recycler are read
        // below.
        ViewUtils.inject(this, this, true);
        if (mHeader != null) {
            mHeader.setVisibility(GONE);
        }

        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }

        if (mRecycler != null) {
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
            mRecycler.setLayoutManager(layoutManager);
            // Draws a divider between rows, built with 1 as its second argument.
            LineItemDecoration lineItemDecoration = new LineItemDecoration(context, 1);
            mRecycler.addItemDecoration(lineItemDecoration);
            // Starts empty; rows arrive later through updateList.
            customerInfoAdapter = new CustomerInfoRecyclerAdapter(null);
            mRecycler.setAdapter(customerInfoAdapter);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (customerInfoAdapter != null) {
            customerInfoAdapter.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (customerInfoAdapter != null) {
            // Raw cast, so element types are not checked here; a wrong element type fails only
            // when the adapter uses it.
            customerInfoAdapter.replaceData((List) list);
        }
    }
}
