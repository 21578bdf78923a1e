/*
 * Fragment that lists report rows passed in through its launch intent, with a label row and a
 * waiting row placed above them. buildSelfContent inflates the layout, reads the category, title
 * resource id and parcelable row list from the intent, and sets up a vertical RecyclerView with a
 * ReportDetailRecyclerAdapter. onCreate, and refreshList in the same way, then builds the row list
 * and a SparseBooleanArray of visible columns from the category and hands both to the adapter.
 * Both rely on category, titleId and adapter having already been set by buildSelfContent.
 */
package com.baidu.clouda.mobile.bundle.report.deprecated;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;

import com.baidu.clouda.mobile.bundle.report.adapter.ReportDetailRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.WaitingEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList.ReportCategory;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList.ReportType;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailFragment extends FrwFragment {

    @ViewInject(R.id.generalRecycler)
    private RecyclerView recyclerView;

    private ReportDetailRecyclerAdapter adapter;
    /**
     * Chosen report category. Once an intent has been read it is not null, because a null
     * conversion result falls back to CATEGORY_SUMMARY.
     */
    private ReportCategory category;
    /**
     * Created lazily by getWaitingEntity and then reused, so its message keeps the titleText that
     * was current on the first call.
     */
    private WaitingEntity waitingEntity;
    private String titleText = "";
    /**
     * String resource id of the title, read from the extra_date extra. It is -1 until an intent is
     * read and 0 when the extra is missing, and only values above 0 are resolved to text.
     */
    private int titleId = -1;
    private int dataType = -1;
    /**
     * Data rows taken from the raw Intent's extra_list. When this is null, only the label and
     * waiting rows are shown.
     */
    private ArrayList<ZhiDaReportList.ZhiDaReportEntity> entities;

    @Override
    public void buildSelfContent() {

        Context context = getContext();

        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_report_detail_list, null);
        ViewUtils.inject(this, mFragmentView);

        FrwIntent intent = getFrwContext().getIntent();
        if (intent != null) {
            // The extra holds the category as a string. If converting it to the enum yields null,
            // the summary category is used.
            String categoryStr = intent.getString("extra_category_id");
            category = FrwUtils.convertStringToEnum(ReportCategory.class,
                    categoryStr);
            if (category == null) {
                category = ReportCategory.CATEGORY_SUMMARY;
            }

            titleId = intent.getInt("extra_date", 0);
            dataType = intent.getInt("extra_type", 0);

            // The parcelable list is read from the wrapped Android Intent rather than through
            // FrwIntent.
            Intent src = intent.getIntentSrc();
            entities = src.getParcelableArrayListExtra("extra_list");
        }

        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ReportDetailRecyclerAdapter(context, null);
            recyclerView.setAdapter(adapter);
        }

        // Example: titleId 0 from a missing extra gives an empty title, while a valid resource id
        // gives its string.
        titleText = titleId > 0 ? context.getString(titleId) : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Context context = getContext();

        // Column visibility keyed by ReportType ordinal. Only the columns put here as true are
        // passed to the adapter as shown.
        final SparseBooleanArray fields = new SparseBooleanArray();

        final List<BaseEntity> objs = new ArrayList<>();

        if (entities != null) {
            objs.addAll(entities);
        }

        // Label row whose fields carry column titles instead of values, so it reads as a header
        // above the data rows.
        ZhiDaReportList.ZhiDaReportEntity entity = new ZhiDaReportList.ZhiDaReportEntity();

        switch (category) {
            case CATEGORY_SUMMARY:
                entity.date = context.getString(R.string.report_type_date);
                entity.pv = context.getString(R.string.report_type_pv);
                entity.uv = context.getString(R.string.report_type_uv);

                fields.put(ReportType.TYPE_DATE.ordinal(),true);
                fields.put(ReportType.TYPE_PV.ordinal(), true);
                fields.put(ReportType.TYPE_UV.ordinal(), true);


                // The added-customer and total-customer columns are only included when
                // ReportSummaryFragment.isHourId returns false for titleId.
                if(!ReportSummaryFragment.isHourId(titleId)) {
                    entity.addCustomer = context.getString(R.string.report_type_add_customer);
                    entity.totalCustomer = context.getString(R.string.report_type_total_customer);

                    fields.put(ReportType.TYPE_ADD_CUSTOMER.ordinal(), true);
                    fields.put(ReportType.TYPE_TOTAL_CUSTOMER.ordinal(), true);
                }

                break;
            // This category adds a pv rate column to date, pv and uv, and never the customer
            // columns.
            case CATEGORY_AT_ZHIDA:
                entity.date = context.getString(R.string.report_type_date);
                entity.pv = context.getString(R.string.report_type_pv);
                entity.uv = context.getString(R.string.report_type_uv);
                entity.pvRate = context.getString(R.string.report_type_pv_rate);

                fields.put(ReportType.TYPE_DATE.ordinal(), true);
                fields.put(ReportType.TYPE_PV.ordinal(), true);
                fields.put(ReportType.TYPE_UV.ordinal(), true);
                fields.put(ReportType.TYPE_PV_RATE.ordinal(), true);
            default:
                break;
        }

        // Inserting at index 0 twice gives the order waiting row, label row, data rows. For
        // example, two entities yield [waiting, label, e1, e2].
        objs.add(0, entity);
        objs.add(0, getWaitingEntity());

        // adapter stays null when the layout has no generalRecycler; the rows are then built but
        // not shown.
        if(adapter != null){
            adapter.replaceData(objs);
            adapter.replaseDisplayFields(fields);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the same instance on every call. Its message is fixed when it is first created, so a
     * call made before buildSelfContent sets titleText keeps the empty initial string.
     */
    private WaitingEntity getWaitingEntity() {

        if (waitingEntity == null) {
            waitingEntity = new WaitingEntity();
            waitingEntity.waitingMsg = titleText;
        }

        return waitingEntity;
    }

    /**
     * Rebuilds the same rows and column set as onCreate from the current entities, category and
     * titleId, and replaces the adapter's data while reusing the cached waiting row.
     */
    private void refreshList() {

        Context context = getContext();
        final SparseBooleanArray fields = new SparseBooleanArray();

        final List<BaseEntity> objs = new ArrayList<>();

        if (entities != null) {
            objs.addAll(entities);
        }

        ZhiDaReportList.ZhiDaReportEntity entity = new ZhiDaReportList.ZhiDaReportEntity();

        switch (category) {
            case CATEGORY_SUMMARY:
                entity.date = context.getString(R.string.report_type_date);
                entity.pv = context.getString(R.string.report_type_pv);
                entity.uv = context.getString(R.string.report_type_uv);

                fields.put(ReportType.TYPE_DATE.ordinal(),true);
                fields.put(ReportType.TYPE_PV.ordinal(), true);
                fields.put(ReportType.TYPE_UV.ordinal(), true);


                if(!ReportSummaryFragment.isHourId(titleId)) {
                    entity.addCustomer = context.getString(R.string.report_type_add_customer);
                    entity.totalCustomer = context.getString(R.string.report_type_total_customer);

                    fields.put(ReportType.TYPE_ADD_CUSTOMER.ordinal(), true);
                    fields.put(ReportType.TYPE_TOTAL_CUSTOMER.ordinal(), true);
                }

                break;
            case CATEGORY_AT_ZHIDA:
                entity.date = context.getString(R.string.report_type_date);
                entity.pv = context.getString(R.string.report_type_pv);
                entity.uv = context.getString(R.string.report_type_uv);
                entity.pvRate = context.getString(R.string.report_type_pv_rate);

                fields.put(ReportType.TYPE_DATE.ordinal(), true);
                fields.put(ReportType.TYPE_PV.ordinal(), true);
                fields.put(ReportType.TYPE_UV.ordinal(), true);
                fields.put(ReportType.TYPE_PV_RATE.ordinal(), true);
            default:
                break;
        }

        objs.add(0, entity);
        objs.add(0, getWaitingEntity());

        if(adapter != null){
            adapter.replaceData(objs);
            adapter.replaseDisplayFields(fields);
        }

    }
}
