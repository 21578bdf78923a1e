/*
 * Card that shows customer information as a plain list. It hides the header and footer of the
 * CardRecyclerGroup base and gives the recycler a wrapping linear layout manager, a one-unit
 * divider line and a CustomerInfoRecyclerAdapter. init creates the adapter, and setOnClickListener
 * and updateList both forward to it, so both do nothing if init found no recycler.
 */
package com.baidu.clouda.mobile.bundle.customer;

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

    private CustomerInfoRecyclerAdapter adapter;

    public CardCustomerInfo(Context context, AttributeSet attrs, int defStyle, int layoutResId) {
        super(context, attrs, defStyle, layoutResId);
    }

    public CardCustomerInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

        ViewUtils.inject(this, this, true);

        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }

        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }

        if (mRecycler != null) {
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
            mRecycler.setLayoutManager(layoutManager);
            LineItemDecoration line = new LineItemDecoration(context, 1);
            mRecycler.addItemDecoration(line);
            // Created with no data, so the list stays empty until updateList supplies rows.
            adapter = new CustomerInfoRecyclerAdapter(null);
            mRecycler.setAdapter(adapter);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (null != adapter) {
            adapter.setOnClickListener(l);
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (adapter != null) {
            // The raw cast lets a list of any element type reach the adapter; its elements are not
            // checked here.
            adapter.replaceData((List) list);
        }
    }
}
