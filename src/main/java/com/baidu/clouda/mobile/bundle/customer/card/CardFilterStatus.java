/*
 * Filter card that lays a header and a three-row, horizontally scrolling grid of filter items. The
 * header title comes from a resource id read from the CardView styleable when the view is inflated
 * from XML; init hides the footer, sets margins on the recycler and attaches a
 * CustomerFilterAdapter. updateList resets the span count and hands the list to the adapter, and
 * one click listener is shared by header, footer and grid items.
 */
package com.baidu.clouda.mobile.bundle.customer.card;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.clouda.mobile.bundle.customer.adapter.CustomerFilterAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardFilterStatus extends CardRecyclerGroup {
    /**
     * With HORIZONTAL orientation these spans are rows: 7 items fill columns of 3, 3 and 1 laid
     * left to right.
     */
    private static final int SPAN_COUNT = 3;
    
    private CustomerFilterAdapter adapter;
    private GridLayoutManager layoutManager;
    private CardEntity headerEntity;
    /**
     * -1 when the XML sets no title attribute; stays 0 when the card is built with only a Context,
     * since no attributes are read then.
     */
    private int headerResId;

    public CardFilterStatus(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readStyleAttributes(context, attrs);
    }

    public CardFilterStatus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context, attrs);
    }

    public CardFilterStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
    }

    public CardFilterStatus(Context context) {
        super(context);
    }
    
    /**
     * Runs after the super constructor, so the header is rebuilt here with the styled id.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CardView);
        // index of the card title attribute in R.styleable.CardView
        headerResId = a.getResourceId(11, -1);
        // Re-runs refreshHeader now that headerResId holds the styled value, so the header uses it
        // rather than whatever id it had when refreshHeader last ran.
        refreshHeader();
        a.recycle();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);
        // Sets the first child's background to white.
        if (getChildCount() > 0) {
            getChildAt(0).setBackgroundColor(Color.WHITE);
        }
        
        refreshHeader();
        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }
        if (mRecycler != null) {
            // The same margin goes on left, right and bottom; the top keeps whatever the layout
            // gave it.
            Resources resources = context.getResources();
            int margin = resources
                    .getDimensionPixelOffset(R.dimen.customer_filter_item_margin);
            // Assumes the recycler sits in a LinearLayout; other parent params would throw
            // ClassCastException here.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecycler
                    .getLayoutParams();
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.leftMargin = margin;
            mRecycler.setLayoutParams(layoutParams);
            layoutManager = new WrapGridLayoutManager(context,
                            SPAN_COUNT,
                            GridLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(layoutManager);
            adapter = new CustomerFilterAdapter(context, null);
            mRecycler.setAdapter(adapter);
        }
    }

    private void refreshHeader() {
        // Built anew on each call so it always reflects the current headerResId.
        headerEntity = new CardEntity(headerResId, 0, 0);
        if (mHeader != null && headerEntity != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(GONE);
            mHeader.setBottomLineVisibility(GONE);
        }
    }
    
    @Override
    public void updateList(List<?> list) {
        if (adapter != null) {
            // Resets the span count to three before the new list is drawn.
            layoutManager.setSpanCount(SPAN_COUNT);
            adapter.replaceDataList((List) list);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if(mHeader != null){
            mHeader.setOnClickListener(l);
        }
        if(mFooter != null){
            mFooter.setOnClickListener(l);
        }
        if(adapter != null){
            adapter.setOnClickListener(l);
        }
    }
}
