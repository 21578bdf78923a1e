/*
 * Shows a statistics card: a header with a title, an add action and an icon, above a horizontal
 * grid of statistic items in three rows, with the footer hidden. A span lookup lets some items
 * fill a whole column, depending on the adapter's view type for each position. updateList replaces
 * the adapter's data, and only the header receives the click listener.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.bundle.workbench.adapter.WorkbenchStatisticsRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardStatistic extends CardRecyclerGroup {

    private WorkbenchStatisticsRecyclerAdapter statisticsAdapter;

    private CardEntity headerEntity;

    /**
     * Used both as the number of rows in the horizontal grid and as the span size of a full-height
     * item.
     */
    private static final int spanCount = 3;

    public CardStatistic(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardStatistic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardStatistic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardStatistic(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);

        headerEntity = new CardEntity(R.string.card_statistic_manager, R.string.card_statistic_add, R.drawable.card_add_to_selector);
        if (mHeader != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(View.GONE);
        }

        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }

        if (mRecycler != null) {
            GridLayoutManager manager = new WrapGridLayoutManager(getContext(), spanCount, GridLayoutManager.HORIZONTAL);
            // For example, view types 0, 0, 1 put the first two items in rows one and two of the
            // first column; the third needs all three spans, does not fit in the one left, and
            // starts the next column.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Stays 0 while the adapter field is unset; the lookup reads the field at
                    // layout time, so assigning the adapter after the manager still works.
                    int spanSize = 0;

                    if (statisticsAdapter != null) {
                        // view type 0 takes one cell, view type 1 the whole row
                        switch (statisticsAdapter.getItemViewType(position)) {
                            case 0: {
                                spanSize = 1;
                            }   break;

                            case 1: {
                                spanSize = spanCount;
                            }   break;

                            default:
                                spanSize = -1;
                                break;
                        }
                    }

                    return spanSize;
                }
            });
            mRecycler.setLayoutManager(manager);

            statisticsAdapter = new WorkbenchStatisticsRecyclerAdapter(context, null);
            mRecycler.setAdapter(statisticsAdapter);
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (statisticsAdapter != null) {
            // The raw cast passes the list through unchecked.
            statisticsAdapter.replaceData((List) list);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mHeader != null) {
            mHeader.setOnClickListener(listener);
        }
    }
}
