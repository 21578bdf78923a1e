/*
 * Card showing a titled distribution-detail list: init sets a header titled from
 * R.string.card_distribute_detail with no top line, hides the footer and attaches a
 * CustomerDistributeRecyclerAdapter to the recycler. Data reaches that adapter in one of two ways:
 * updateList replaces it with a whole list, while updateData passes a single BaseEntity for the
 * adapter to replace its data from.
 */
package com.baidu.clouda.mobile.bundle.customer.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.bundle.customer.adapter.CustomerDistributeRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.order.manager.WrapLinearLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardDataDetail extends CardRecyclerGroup {

    private CardEntity headerEntity;
    private CustomerDistributeRecyclerAdapter distributeAdapter;

    public CardDataDetail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardDataDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardDataDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardDataDetail(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);
        // The header entity carries only a title string; the two zeros leave its other fields
        // empty.
        headerEntity = new CardEntity(R.string.card_distribute_detail, 0, 0);
        if (mHeader != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(GONE);
        }
        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }
        if (mRecycler != null) {
            // Wrap layout manager from the order package, created with the context handed to init.
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(context);
            mRecycler.setLayoutManager(layoutManager);
            // Starts with no data; content arrives through updateList or updateData.
            distributeAdapter = new CustomerDistributeRecyclerAdapter(context, null);
            mRecycler.setAdapter(distributeAdapter);
        }
    }

    private void refreshHeader() {
        if (mHeader != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(GONE);
        }
        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (distributeAdapter != null) {
            // Raw cast, so element types are not checked here.
            distributeAdapter.replaceDataList((List) list);
        }
    }

    public void updateData(BaseEntity entity) {
        if (distributeAdapter != null) {
            distributeAdapter.replaceData(entity);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (l != null) {
            distributeAdapter.setOnClickListener(l);
        }
    }

}
