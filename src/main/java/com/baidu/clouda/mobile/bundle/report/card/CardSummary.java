/*
 * Report summary card that shows its rows in a horizontal grid inside the header, list and footer
 * layout supplied by CardRecyclerGroup. init titles the header, hides the header's top line and
 * the footer, and wires a ReportRecyclerAdapter to a three-span grid. updateList and updateData
 * then swap the adapter's content and reset the span count to match: three for a list and one for
 * a single entity.
 */
package com.baidu.clouda.mobile.bundle.report.card;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import com.baidu.clouda.mobile.bundle.report.adapter.ReportRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardSummary extends CardRecyclerGroup {
    /**
     * Span counts for the horizontal grid. With HORIZONTAL orientation a span is a row, so six
     * list items at three spans fill three rows of two columns.
     */
    private static final int SPAN_COUNT_SINGLE = 1;
    private static final int SPAN_COUNT_LIST = 3;

    private CardEntity summaryEntity;

    private ReportRecyclerAdapter adapter;
    private GridLayoutManager layoutManager;

    public CardSummary(Context context, AttributeSet attrs, int defStyle, int layoutResId) {
        super(context, attrs, defStyle, layoutResId);
    }

    public CardSummary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSummary(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);

        summaryEntity = new CardEntity(R.string.card_report_summary, 0, 0);

        // Header, footer and recycler come from the parent layout and may be absent, so each one
        // is guarded.
        if (mHeader != null) {
            mHeader.updateData(summaryEntity);
            mHeader.setTopLineVisibility(GONE);
        }

        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }

        if (mRecycler != null) {
            layoutManager = new WrapGridLayoutManager(getContext(), SPAN_COUNT_LIST,
                    GridLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(layoutManager);

            adapter = new ReportRecyclerAdapter(context, null);
            mRecycler.setAdapter(adapter);
        }
    }

    @Override
    public void updateList(List<?> objs) {
        // layoutManager is created together with adapter in init, so a non-null adapter means
        // layoutManager is set too.
        if (adapter != null) {
            layoutManager.setSpanCount(SPAN_COUNT_LIST);
            adapter.replaceDataList((List) objs);
        }
    }

    public void updateData(DataEntity data) {
        if (adapter != null) {
            layoutManager.setSpanCount(SPAN_COUNT_SINGLE);
            adapter.replaceData(data);
        }
    }
}
