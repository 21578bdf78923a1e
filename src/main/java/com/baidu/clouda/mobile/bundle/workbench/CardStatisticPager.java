/*
 * Shows statistics as swipeable pages: each page is a three-row horizontal grid of at most six
 * items, and a circle indicator marks the current page when there is more than one. updateList
 * cuts the list into pages, builds a RecyclerView with its own adapter and divider lines for each,
 * and installs a new pager adapter over those views. createPagerAdapter repeats that building for
 * a typed list and returns the adapter instead of installing it, and createRecyclerView builds a
 * single page. Only the header receives the click listener.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.clouda.mobile.bundle.workbench.adapter.WorkbenchStatisticsPagerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.adapter.WorkbenchStatisticsRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardViewPager;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CardStatisticPager extends CardViewPager {

    private CardEntity headerEntity;

    /**
     * Six items per page in three rows make two columns per page; a list of 14 items gives pages
     * of 6, 6 and 2.
     */
    private final static int pageSize = 6;
    /**
     * Passed as the grid's span count, which in horizontal orientation counts rows, not columns.
     */
    private static final int columnCount = 3;

    public CardStatisticPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardStatisticPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardStatisticPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardStatisticPager(Context context) {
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

        if (mIndicator != null) {
            // The indicator colors are read from resources once, at init.
            mIndicator.setFillColor(context.getResources().getColor(R.color.default_circle_indicator_fill_color));
            mIndicator.setStrokeColor(context.getResources().getColor(R.color.default_circle_indicator_stroke_color));
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (mViewPager != null) {
            WorkbenchStatisticsPagerAdapter pagerAdapter = null;
            Context context = getContext();
            // A null or empty list, or a missing context, skips page building and ends with the
            // empty adapter below.
            if (context != null && list != null && list.size() > 0) {
                ArrayList<View> viewList = new ArrayList<>();
                for (int i = 0; i < list.size(); i += pageSize) {
                    // Math.min clamps the last page: for 14 items, i takes 0, 6 and 12, giving
                    // ranges 0 to 6, 6 to 12 and 12 to 14. Each subList is a view backed by the
                    // caller's list, so later structural changes to that list leave the pages'
                    // data undefined.
                    List<?> subList = list.subList(i, Math.min(list.size(), i + pageSize));
                    RecyclerView subRecyclerView = null;
                    if (context != null && subList != null && subList.size() > 0) {
                        // Inflated with no parent, so the layout root's own layout parameters are
                        // not applied.
                        subRecyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.widget_general_list, null);
                        if (subRecyclerView != null) {
                            GridLayoutManager manager = new WrapGridLayoutManager(getContext(),
                                    columnCount, GridLayoutManager.HORIZONTAL);
                            subRecyclerView.setLayoutManager(manager);

                            LineItemDecoration decoration = new LineItemDecoration(context, 10);
                            decoration.setLineColor(context.getResources().getColor(R.color.workbench_statistics_line_color));
                            // Each page gets its own decoration instance, drawing lines in the
                            // statistics line color.
                            subRecyclerView.addItemDecoration(decoration);

                            WorkbenchStatisticsRecyclerAdapter subAdapter = null;
                            // Unchecked cast: the elements are assumed to be DataEntity objects.
                            subAdapter = new WorkbenchStatisticsRecyclerAdapter(context, (List<DataEntity>) subList);
                            subRecyclerView.setAdapter(subAdapter);
                        }
                    }
                    if (subRecyclerView != null) {
                        viewList.add(subRecyclerView);
                    }
                }

                if (viewList.size() > 0) {
                    pagerAdapter = new WorkbenchStatisticsPagerAdapter(viewList);
                }
            }
            // Falling back to an empty adapter means an empty or null list clears the old pages
            // instead of leaving them on screen.
            if (pagerAdapter == null) {
                LogUtils.e1("context == null or list == null or list.size() <= 0, result is null!");
                pagerAdapter = new WorkbenchStatisticsPagerAdapter();
            }
            mViewPager.setAdapter(pagerAdapter);
            if (mIndicator != null) {
                mIndicator.setViewPager(mViewPager);
                // With one page or none the indicator is hidden, since there is nothing to switch
                // between.
                mIndicator.setVisibility(pagerAdapter == null || pagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
                mIndicator.setCurrentItem(mIndicator.getCurrentPage());
            }
        }
    }

    /**
     * Same page building as updateList, but for a typed list and returning the adapter; it never
     * returns null, because a failed build yields an empty adapter.
     */
    private WorkbenchStatisticsPagerAdapter createPagerAdapter(List<DataEntity> list) {
        Context context = getContext();
        WorkbenchStatisticsPagerAdapter pagerAdapter = null;
        if (context != null && list != null && list.size() > 0) {
            ArrayList<View> viewList = new ArrayList<>();
            for (int i = 0; i < list.size(); i += pageSize) {
                // Pages cover ranges of pageSize items, the last one possibly shorter, all backed
                // by the given list.
                List<DataEntity> subList = list.subList(i, Math.min(list.size(), i + pageSize));
                RecyclerView subRecyclerView = null;
                if (context != null && subList != null && subList.size() > 0) {
                    subRecyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.widget_general_list, null);
                    if (subRecyclerView != null) {
                        GridLayoutManager manager = new WrapGridLayoutManager(getContext(),
                                columnCount, GridLayoutManager.HORIZONTAL);
                        subRecyclerView.setLayoutManager(manager);

                        LineItemDecoration decoration = new LineItemDecoration(context, 10);
                        decoration.setLineColor(context.getResources().getColor(R.color.workbench_statistics_line_color));
                        subRecyclerView.addItemDecoration(decoration);

                        WorkbenchStatisticsRecyclerAdapter subAdapter = null;
                        subAdapter = new WorkbenchStatisticsRecyclerAdapter(context, subList);
                        subRecyclerView.setAdapter(subAdapter);
                    }
                }
                if (subRecyclerView != null) {
                    viewList.add(subRecyclerView);
                }
            }

            if (viewList.size() > 0) {
                pagerAdapter = new WorkbenchStatisticsPagerAdapter(viewList);
            }
        }
        if (pagerAdapter == null) {
            LogUtils.e1("context == null or list == null or list.size() <= 0, result is null!");
            pagerAdapter = new WorkbenchStatisticsPagerAdapter();
        }
        return pagerAdapter;
    }

    /**
     * Builds one page grid for the given items, or returns null when the context is null or the
     * list is null or empty.
     */
    private RecyclerView createRecyclerView(Context context, List<DataEntity> list) {
        RecyclerView recyclerView = null;
        if (context != null && list != null && list.size() > 0) {
            recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.widget_general_list, null);
            if (recyclerView != null) {
                GridLayoutManager manager = new WrapGridLayoutManager(getContext(),
                        columnCount, GridLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(manager);

                LineItemDecoration decoration = new LineItemDecoration(context, 10);
                decoration.setLineColor(context.getResources().getColor(R.color.workbench_statistics_line_color));
                recyclerView.addItemDecoration(decoration);

                WorkbenchStatisticsRecyclerAdapter subAdapter = null;
                subAdapter = new WorkbenchStatisticsRecyclerAdapter(context, list);
                recyclerView.setAdapter(subAdapter);
            }
        }
        return recyclerView;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mHeader != null) {
            mHeader.setOnClickListener(listener);
        }
    }
}
