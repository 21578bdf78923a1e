/*
 * Shows one report as a vertical list of rows. buildSelfContent inflates the layout, injects the
 * views and reads the category, date and row list from the framework intent. It also creates an
 * empty adapter and turns a positive date into the waiting text. onCreate then builds the adapter
 * data from those fields: the waiting entity first, then a header row of column titles, then the
 * report rows. Alongside it builds a SparseBooleanArray of visible columns. onCreate relies on the
 * fields buildSelfContent fills, so it must run after buildSelfContent.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.content.Context;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表详情
 */
public class ReportDetailFragment extends FrwFragment {

    // CHECKSTYLE:OFF
    @ViewInject(R.id.generalRecycler)
    private RecyclerView recyclerView;
    // CHECKSTYLE:ON

    private ReportDetailRecyclerAdapter adapter;

    /**
     * Starts empty, so the waiting entity carries an empty message unless date is a positive
     * resource id.
     */
    private String waitingMessage = "";

    /**
     * Selects which header titles and column flags onCreate builds; a missing or unrecognised
     * "extra_category" value falls back to CATEGORY_SUMMARY.
     */
    private ZhiDaReportList.ReportCategory category;

    /**
     * Rows taken from the intent's "extra_list"; may stay null, in which case the list holds only
     * the waiting and header rows.
     */
    private ArrayList<ZhiDaReportList.ZhiDaReportEntity> reportEntities;

    /**
     * Created once and reused, so every rebuild puts the same waiting instance at the top of the
     * list.
     */
    private WaitingEntity waitingEntity;

    /**
     * date is used as a string resource id: a positive date gives the waiting text, and it goes to
     * isHourId. Both fields stay -1 without an intent; an intent lacking the keys gives 0.
     */
    private int date = -1;
    private int type = -1;

    @Override
    public void buildSelfContent() {
        Context context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_report_detail_list, null);
        // Fills the @ViewInject fields such as recyclerView from the inflated view; this must
        // happen before recyclerView is checked below.
        ViewUtils.inject(this, mFragmentView);

        final FrwIntent frwIntent = getFrwContext().getIntent();
        if (frwIntent != null) {
            category = FrwUtils.convertStringToEnum(ZhiDaReportList.ReportCategory.class, frwIntent.getString(
                    "extra_category"));
            if (null == category) {
                category = ZhiDaReportList.ReportCategory.CATEGORY_SUMMARY;
            }

            date = frwIntent.getInt("extra_date", 0);
            type = frwIntent.getInt("extra_type", 0);
            // The parcelable list is read from the underlying Android intent, while the other
            // extras come through the FrwIntent wrapper.
            reportEntities = frwIntent.getIntentSrc().getParcelableArrayListExtra("extra_list");
        }

        // If injection found no recycler view, adapter stays null and onCreate later skips handing
        // it any data.
        if (null != recyclerView) {
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            // 初始化Adapter
            adapter = new ReportDetailRecyclerAdapter(context, null);
            // The adapter is attached with no data; onCreate supplies the list through
            // replaceData.
            recyclerView.setAdapter(adapter);
        }

        // 等待提示文字，取自日期资源
        if (date > 0) {
            waitingMessage = context.getString(date);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Keys are ReportType ordinals and a true value marks a column to show. For example, a
        // summary with a non-hour date flags DATE, PV, UV, ADD_CUSTOMER and TOTAL_CUSTOMER, which
        // is five columns; an hour date flags only the first three.
        final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        List<BaseEntity> entities = new ArrayList<>();
        if (null != reportEntities) {
            entities.addAll(reportEntities);
        }

        // Header row: a report entity whose fields hold column titles instead of values.
        final ZhiDaReportList.ZhiDaReportEntity zhiDaReportEntity = new ZhiDaReportList.ZhiDaReportEntity();
        // category must be non-null here, because switching on a null enum throws
        // NullPointerException.
        switch (category) {
            case CATEGORY_SUMMARY:
                zhiDaReportEntity.date = context.getString(R.string.report_type_date);
                zhiDaReportEntity.pv = context.getString(R.string.report_type_pv);
                zhiDaReportEntity.uv = context.getString(R.string.report_type_uv);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_DATE.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_PV.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_UV.ordinal(), true);

                // Customer-count columns are added only when isHourId rejects the date.
                if (!ReportSummaryFragment.isHourId(date)) {
                    zhiDaReportEntity.addCustomer = context.getString(R.string.report_type_add_customer);
                    zhiDaReportEntity.totalCustomer = context.getString(R.string.report_type_total_customer);
                    sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_ADD_CUSTOMER.ordinal(), true);
                    sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_TOTAL_CUSTOMER.ordinal(), true);
                }

                break;
            // This category adds a PV-rate column in place of the customer columns.
            case CATEGORY_AT_ZHIDA:
                zhiDaReportEntity.date = context.getString(R.string.report_type_date);
                zhiDaReportEntity.pv = context.getString(R.string.report_type_pv);
                zhiDaReportEntity.uv = context.getString(R.string.report_type_uv);
                zhiDaReportEntity.pvRate = context.getString(R.string.report_type_pv_rate);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_DATE.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_PV.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_UV.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_PV_RATE.ordinal(), true);
                break;
            // Any other category leaves the header blank and flags no columns.
            default:
                break;
        }

        // Both inserts go to index 0, so the waiting entity inserted next ends up first. For
        // example, 3 report rows give [waiting, header, row1, row2, row3].
        entities.add(0, zhiDaReportEntity);

        if (null == waitingEntity) {
            waitingEntity = new WaitingEntity();
            waitingEntity.waitingMsg = waitingMessage;
        }

        entities.add(0, waitingEntity);

        if (null != adapter) {
            adapter.replaceData(entities);
            // The column flags are set after the data, so the adapter renders the new rows with
            // these flags.
            adapter.replaseDisplayFields(sparseBooleanArray);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lazily creates the shared waiting entity with the current waitingMessage. A later change to
     * waitingMessage does not reach an entity that already exists.
     */
    private WaitingEntity getWaitingEntity() {
        if (null == waitingEntity) {
            waitingEntity = new WaitingEntity();
            waitingEntity.waitingMsg = waitingMessage;
        }
        return waitingEntity;
    }

    /**
     * Rebuilds the same list and column flags as onCreate from the current fields and pushes them
     * to the adapter, so it carries the same non-null category requirement.
     */
    private void populateAdapter() {
        Context context = getContext();
        final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        List<BaseEntity> entities = new ArrayList<>();
        if (null != reportEntities) {
            entities.addAll(reportEntities);
        }

        final ZhiDaReportList.ZhiDaReportEntity zhiDaReportEntity = new ZhiDaReportList.ZhiDaReportEntity();
        switch (category) {
            case CATEGORY_SUMMARY:
                zhiDaReportEntity.date = context.getString(R.string.report_type_date);
                zhiDaReportEntity.pv = context.getString(R.string.report_type_pv);
                zhiDaReportEntity.uv = context.getString(R.string.report_type_uv);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_DATE.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_PV.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_UV.ordinal(), true);

                if (!ReportSummaryFragment.isHourId(date)) {
                    zhiDaReportEntity.addCustomer = context.getString(R.string.report_type_add_customer);
                    zhiDaReportEntity.totalCustomer = context.getString(R.string.report_type_total_customer);
                    sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_ADD_CUSTOMER.ordinal(), true);
                    sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_TOTAL_CUSTOMER.ordinal(), true);
                }

                break;
            case CATEGORY_AT_ZHIDA:
                zhiDaReportEntity.date = context.getString(R.string.report_type_date);
                zhiDaReportEntity.pv = context.getString(R.string.report_type_pv);
                zhiDaReportEntity.uv = context.getString(R.string.report_type_uv);
                zhiDaReportEntity.pvRate = context.getString(R.string.report_type_pv_rate);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_DATE.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_PV.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_UV.ordinal(), true);
                sparseBooleanArray.put(ZhiDaReportList.ReportType.TYPE_PV_RATE.ordinal(), true);
                break;
            default:
                break;
        }

        entities.add(0, zhiDaReportEntity);

        if (null == waitingEntity) {
            waitingEntity = new WaitingEntity();
            waitingEntity.waitingMsg = waitingMessage;
        }

        entities.add(0, waitingEntity);

        if (null != adapter) {
            adapter.replaceData(entities);
            adapter.replaseDisplayFields(sparseBooleanArray);
        }
    }
}
