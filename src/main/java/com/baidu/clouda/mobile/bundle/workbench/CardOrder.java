/*
 * Shows an order section as a card: a header with a title, a footer with a label and icon, and a
 * sideways-scrolling grid of order items between them. init fills the header and footer from fixed
 * resource entities and gives the grid an empty adapter, and updateList then swaps in the order
 * data. setOnClickListener hands one listener to the header, the footer and the grid items. When
 * the base provides no recycler, no adapter exists, and both public methods leave the grid alone.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.bundle.workbench.adapter.WorkbenchOrderRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardOrder extends CardRecyclerGroup {

    private WorkbenchOrderRecyclerAdapter orderAdapter;

    private CardEntity headerEntity;
    private CardEntity footerEntity;

    public CardOrder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardOrder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardOrder(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);

        headerEntity = new CardEntity(R.string.card_order_manager);
        if (mHeader != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(View.GONE);
        }

        footerEntity = new CardEntity(0, R.string.card_order_step_to, R.drawable.card_step_to_selector);
        if (mFooter != null) {
            mFooter.updateData(footerEntity);
            mFooter.setBottomLineVisibility(View.GONE);
        }

        if (mRecycler != null) {
            // In horizontal orientation the span count is the number of rows, so items fill
            // columns of five from top to bottom and the grid scrolls sideways.
            GridLayoutManager manager = new WrapGridLayoutManager(getContext(), 5, GridLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(manager);

            // Starts with no data; content arrives only through updateList.
            orderAdapter = new WorkbenchOrderRecyclerAdapter(null);
            mRecycler.setAdapter(orderAdapter);
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (orderAdapter != null) {
            // The raw cast lets any list reach the adapter; element types are not checked here.
            orderAdapter.replaceData((List) list);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mHeader != null) {
            mHeader.setOnClickListener(listener);
        }

        if (mFooter != null) {
            mFooter.setOnClickListener(listener);
        }

        if (orderAdapter != null) {
            orderAdapter.setOnClickListener(listener);
        }
    }

}
