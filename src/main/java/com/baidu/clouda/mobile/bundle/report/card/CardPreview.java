/*
 * Report preview card for one of three report kinds, chosen by a string resource id read from the
 * layout's CardView attributes. The header shows that kind's title with a detail subtitle. The
 * body is a horizontal grid recycler that shows a list through updateList in three rows, or a
 * single DataEntity through updateData in one row. Click listeners go to both header and footer,
 * even though init hides the footer.
 */
package com.baidu.clouda.mobile.bundle.report.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.bundle.report.adapter.ReportRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardPreview extends CardRecyclerGroup {

    private CardEntity headerEntity;

    private ReportRecyclerAdapter adapter;

    /**
     * Kept alongside the adapter so updateList and updateData can switch its span count.
     */
    private GridLayoutManager layoutManager;

    /**
     * With HORIZONTAL orientation, spans are rows, so a list is laid out three rows tall and
     * scrolls sideways.
     */
    private static final int SPAN_COUNT = 3;
    /**
     * Used by updateData so the single entity fills one row.
     */
    private static final int SINGLE_SPAN = 1;

    /**
     * Holds a string resource id compared against R.string values, not an ordinal. It is -1 when
     * the attribute is missing. The Context-only constructor never reads attributes, so there it
     * stays 0 and no header entity is set.
     */
    private int cardType;

    public CardPreview(Context context) {
        super(context);
    }

    public CardPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CardPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public CardPreview(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CardView);
        // Attribute read by index into the CardView styleable as a resource id, with -1 as the
        // default.
        cardType = ta.getResourceId(11, -1);

        // Refreshes the header now that cardType is known.
        updateHeader();

        // Returns the TypedArray to the pool; ta must not be used after this.
        ta.recycle();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);

        // Also called from readAttributes. Whichever call runs while cardType holds one of the
        // handled ids fills the header.
        updateHeader();

        if (mHeader != null) {
            mHeader.setSubTitleColor(getResources().getColor(R.color.card_header_sub_title_text_normal));
        }

        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }

        if (mRecycler != null) {
            layoutManager = new WrapGridLayoutManager(context, SPAN_COUNT, GridLayoutManager.HORIZONTAL);
            mRecycler.setLayoutManager(layoutManager);
            adapter = new ReportRecyclerAdapter(context, null);
            mRecycler.setAdapter(adapter);
        }
    }

    private void updateHeader() {
        // Unknown ids, including -1 and 0, leave headerEntity as it was.
        switch (cardType) {
            case R.string.card_report_visit:
                headerEntity = new CardEntity(R.string.card_report_visit,
                        R.string.card_report_detail,
                        R.drawable.card_step_to_selector);
                break;
            case R.string.card_report_order:
                headerEntity = new CardEntity(R.string.card_report_order,
                        R.string.card_report_detail,
                        R.drawable.card_step_to_selector);
                break;
            case R.string.card_report_coupon:
                headerEntity = new CardEntity(R.string.card_report_coupon,
                        R.string.card_report_detail,
                        R.drawable.card_step_to_selector);
                break;
        }

        // Skips when the header view or entity is not yet available, leaving a later call to fill
        // it in.
        if (mHeader != null && headerEntity != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(View.GONE);
        }
    }

    @Override
    public void updateList(List<?> list) {
        if (adapter != null) {
            // layoutManager is set together with adapter in init, so it is non-null whenever
            // adapter is.
            layoutManager.setSpanCount(SPAN_COUNT);
            adapter.replaceDataList((List) list);
        }
    }

    public void updateData(DataEntity data) {
        if (adapter != null) {
            layoutManager.setSpanCount(SINGLE_SPAN);
            // One span lays the single entity out in one row; updateList restores three.
            adapter.replaceData(data);
        }
    }

    /**
     * The same listener goes on header and footer. super is not called, so the card root itself
     * gets no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mHeader != null) {
            mHeader.setOnClickListener(listener);
        }

        if (mFooter != null) {
            mFooter.setOnClickListener(listener);
        }
    }

}
