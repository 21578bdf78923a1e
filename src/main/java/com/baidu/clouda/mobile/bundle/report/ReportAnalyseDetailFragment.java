/*
 * Shows a table of per-coupon analysis rows in a vertical RecyclerView. The rows come either from
 * a list passed in the launching intent or from a request built from an app id passed in the
 * intent. buildSelfContent inflates and injects the views, reads the intent extras and creates the
 * adapter. onCreate then uses those fields to pick a path: a non-empty app id issues the request,
 * otherwise the intent list is shown directly. A single response entity is parsed on an AsyncTask
 * into a header row plus one row per titled item, and showReportData then replaces the adapter
 * data and toggles the empty warning.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.report.adapter.ChannelRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.report.entity.ReportEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerCouponSingleList;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据分析明细页
 */
public class ReportAnalyseDetailFragment extends FrwFragment {

    /**
     * When non-empty, this selects the request path in onCreate and is sent as the app_id
     * parameter.
     */
    private String appId;

    /**
     * Sent as the type parameter of the request and may be null when the intent has no
     * "extra_type".
     */
    private String reportType;

    /**
     * Rows from the "extra_list" extra, shown as-is when appId is empty.
     */
    private ArrayList<ReportEntity> entityList;
    /**
     * Made visible by updateEmptyView whenever the adapter holds no items.
     */
    @ViewInject(R.id.empty_warning_layout)
    private View emptyWarningLayout;
    @ViewInject(R.id.generalRecycler)
    private RecyclerView recyclerView;

    /**
     * Stays null if recyclerView was not injected, in which case showReportData skips it and
     * updateEmptyView treats the list as empty.
     */
    private ChannelRecyclerAdapter adapter;

    /**
     * A string resource id doubles as the request id so that it is a compile-time constant usable
     * as the case label that matches the response.
     */
    private static final int ID_REPORT_COUPON_SINGLE_ANALYSE = R.string.report_coupon_single_analyse;

    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataComplete(int id, List<?> dataList) {
            try {
                LogUtils.d1("id=" + id + ",dataList=" + dataList);

                switch (id) {
                    case ID_REPORT_COUPON_SINGLE_ANALYSE:
                        // Only a list of exactly one entity is handled; any other size changes no
                        // view and just falls through to hiding the dialog.
                        if (dataList != null && dataList.size() == 1) {
                            ZhiDaEntity zData = (ZhiDaEntity) dataList.get(0);

                            // A null entity or an error response takes this branch and shows the
                            // empty warning over whatever the adapter currently holds.
                            if (zData == null || ZhiDaProtocol.isErrorResponse(zData)) {
                                ZhiDaHelper.checkUserValid(getContext(), zData);
                                LogUtils.d1("id=" + id + "error_code=" + zData.errorCode + ",error_msg=" + zData.errorMsg);
                                updateEmptyView();

                            } else {
                                analyseEntity(zData);
                            }
                        }
                        // Reached after both the error and success branches, so the dialog shown
                        // by loadCouponData is closed once the response is handed off.
                        ZhiDaHelper.hideWaitingDialog();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions, for example a ClassCastException when the element is not a
                // ZhiDaEntity, are logged and not rethrown to the data manager.
                LogUtils.e1("e=" + e);
            }
        }

        @Override
        public void onLoadDataError(int id, DataManager.DataError error) {
            LogUtils.d1("id=" + id + ",error=" + error);
            updateEmptyView();
            ZhiDaHelper.hideWaitingDialog();
        }
    };

    /**
     * Returns null when appId is empty, and loadCouponData then sends nothing. Otherwise it asks
     * for a non-array hummer_coupon_single result parsed into ZhiDaHummerCouponSingleList, with pn
     * 1, ps 500 and reportType as type, and passes the built param to
     * BaiduAppSSOJni.appendHashParam before returning it.
     */
    private DataParam buildDataParam() {
        DataParam param = null;

        //请求参数
        if (!TextUtils.isEmpty(appId)) {
            param = new DataParam.Builder()
                    .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                    .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.hummer_coupon_single)
                    .setOnLoadDataListener(loadDataListener)
                    .setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
                    .setInt(ZhiDaProtocol.ZhiDaParam.pn, 1)
                    .setInt(ZhiDaProtocol.ZhiDaParam.ps, 500)
                    .setString(ZhiDaProtocol.ZhiDaParam.type, reportType)
                    .setClass(ZhiDaHummerCouponSingleList.class)
                    .build();

            BaiduAppSSOJni.appendHashParam(getContext(),param);
        }

        return param;
    }

    /**
     * Leaves all three fields unchanged if the framework context or its intent is missing. When a
     * source Intent exists, all three fields are overwritten, with null for any missing extra.
     */
    private void readIntentExtras() {
        if (getFrwContext() == null || getFrwContext().getIntent() == null) {
            return;
        }

        Intent intent = getFrwContext().getIntent().getIntentSrc();

        if (intent != null) {
            String apid = intent.getStringExtra("extra_appid");
            String type = intent.getStringExtra("extra_type");
            ArrayList<ReportEntity> res= intent.getParcelableArrayListExtra("extra_list");

            appId = apid;
            reportType = type;
            entityList = res;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void buildSelfContent() {
        Context context = getContext();
        // The layout is inflated without a parent, hence the lint suppression. Injection must
        // follow inflation so the @ViewInject fields resolve, and setupRecycler must follow
        // injection because it needs recyclerView.
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_report_detail_list, null);
        ViewUtils.inject(this, mFragmentView);
        readIntentExtras();

        setupRecycler(context);
    }

    private void setupRecycler(Context context) {

        if(recyclerView != null){
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            // The adapter starts with no data and is filled later through replaceData.
            adapter = new ChannelRecyclerAdapter(null);
            recyclerView.setAdapter(adapter);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The choice depends on appId and entityList, which are set by readIntentExtras inside
        // buildSelfContent. If those fields are still null here, the intent-list path runs with
        // null and the empty warning is shown.
        if(!TextUtils.isEmpty(appId)){
            loadCouponData();
        }else{
            showReportData(entityList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The rows are copied into a List<BaseEntity> because that is the adapter's element type. A
     * null input becomes an empty list, so replaceData clears the table and updateEmptyView then
     * shows the warning.
     */
    private void showReportData(List<ReportEntity> data) {
        List<BaseEntity> list = new ArrayList<>();
        if(data != null){
            list.addAll(data);
        }
        if(adapter != null){
            adapter.replaceData(list);
        }
        updateEmptyView();
    }

    private void loadCouponData() {
        Context context = getContext();
        //请求参数
        DataParam param = buildDataParam();

        //发送请求
        if (param != null && getFrwContext() != null) {
            if (getFrwContext().getDataManager() != null) {
                getFrwContext().getDataManager().loadData(ID_REPORT_COUPON_SINGLE_ANALYSE, param, 2);
                ZhiDaHelper.showWaitingDialog(context, context.getString(R.string.loading_more));
            }
        }
    }

    /**
     * Parses the response off the main thread and hands the rows back to showReportData on the
     * main thread through onPostExecute.
     */
    private void analyseEntity(ZhiDaEntity zData) {
        new AsyncTask<ZhiDaEntity, Integer, List<ReportEntity>>() {

            @Override
            protected List<ReportEntity> doInBackground(ZhiDaEntity... params) {
                List<ReportEntity> value = null;
                try {
                    ZhiDaEntity zData = (params != null && params.length > 0) ? params[0] : null;
                    if (zData != null && zData instanceof ZhiDaHummerCouponSingleList) {
                        value = buildReportsFromList((ZhiDaHummerCouponSingleList) zData);
                    }
                } catch (Exception e) {
                    LogUtils.e1("e=" + e);
                }
                return value;
            }

            @Override
            protected void onPostExecute(List<ReportEntity> result) {
                showResult(result);
            }

            private List<ReportEntity> buildReports(ZhiDaEntity... params) {
                List<ReportEntity> value = null;
                try {
                    ZhiDaEntity zData = (params != null && params.length > 0) ? params[0] : null;
                    if (zData != null && zData instanceof ZhiDaHummerCouponSingleList) {
                        ZhiDaHummerCouponSingleList cData = (ZhiDaHummerCouponSingleList) zData;

                        Context context = getContext();
                        if (context != null && cData != null) {
                            value = new ArrayList<>();

                            //添加表头
                            value.add(ReportEntity.newEntity(5,
                                    0,
                                    context.getString(R.string.report_field_coupon_title),
                                    context.getString(R.string.wheel_item_coupon_pv),
                                    context.getString(R.string.wheel_item_coupon_recv_num),
                                    context.getString(R.string.wheel_item_coupon_used_num)));

                            //构造数据
                            if (cData.list != null && cData.list.length > 0) {
                                final int size = cData.list.length;
                                for (int j = 0; j < size; j++) {
                                    ZhiDaHummerCouponSingleList.ZhiDaHummerCouponSingleEntity item = cData.list[j];
                                    String title = item.getValue(ZhiDaHummerCouponSingleList.HummerCouponSingleType.TYPE_TITLE);
                                    if (!TextUtils.isEmpty(title)) {

                                        value.add(ReportEntity.newEntity(6,
                                                0,
                                                title,
                                                item.getValue(ZhiDaHummerCouponSingleList.HummerCouponSingleType.TYPE_PV),
                                                item.getValue(ZhiDaHummerCouponSingleList.HummerCouponSingleType.TYPE_RECV_NUM),
                                                item.getValue(ZhiDaHummerCouponSingleList.HummerCouponSingleType.TYPE_USED_NUM)));
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    LogUtils.e1("e=" + e);
                }
                return value;
            }

            // Builds a type-5 header row from four label strings, then one type-6 row per item
            // with a non-empty title, carrying that item's pv, received and used values. Items
            // with empty titles are dropped. For example, three items where one has an empty title
            // yield one header row plus two data rows, three entries in total. It returns null
            // when the context or data is missing.
            private List<ReportEntity> buildReportsFromList(ZhiDaHummerCouponSingleList cData) {
                List<ReportEntity> value = null;

                // getContext is read on the background thread, and a null context here makes the
                // whole result null.
                Context context = getContext();
                if (context != null && cData != null) {
                    value = new ArrayList<>();

                    //添加表头
                    value.add(ReportEntity.newEntity(5,
                            0,
                            context.getString(R.string.report_field_coupon_title),
                            context.getString(R.string.wheel_item_coupon_pv),
                            context.getString(R.string.wheel_item_coupon_recv_num),
                            context.getString(R.string.wheel_item_coupon_used_num)));

                    //构造数据
                    if (cData.list != null && cData.list.length > 0) {
                        final int size = cData.list.length;
                        for (int j = 0; j < size; j++) {
                            ZhiDaHummerCouponSingleList.ZhiDaHummerCouponSingleEntity item = cData.list[j];
                            String title = item.getValue(ZhiDaHummerCouponSingleList.HummerCouponSingleType.TYPE_TITLE);
                            if (!TextUtils.isEmpty(title)) {

                                value.add(ReportEntity.newEntity(6,
                                        0,
                                        title,
                                        item.getValue(ZhiDaHummerCouponSingleList.HummerCouponSingleType.TYPE_PV),
                                        item.getValue(ZhiDaHummerCouponSingleList.HummerCouponSingleType.TYPE_RECV_NUM),
                                        item.getValue(ZhiDaHummerCouponSingleList.HummerCouponSingleType.TYPE_USED_NUM)));
                            }
                        }
                    }
                }
                return value;

            }

            // Logs the row count, with 0 for null, and then delegates to showReportData.
            private void showResult(List<ReportEntity> result) {
                LogUtils.v1("value=" + result + "," + (result != null ? result.size() : 0));

                showReportData(result);
            }
        }.execute(zData);//执行异步解析
    }
    /**
     * Any item hides the warning, and that includes the header row. A successful response with
     * zero titled items still yields one entry, so the warning stays hidden and only the header is
     * shown. The message text is reset on every call.
     */
    private void updateEmptyView() {
        boolean found = adapter != null && adapter.getItemCount() > 0;

        TextView tvMsg = null;
        if(emptyWarningLayout != null){
            tvMsg = (TextView) emptyWarningLayout.findViewById(R.id.tv_msg);
            if(tvMsg != null){
                tvMsg.setText(R.string.general_empty_data);
            }
            emptyWarningLayout.setVisibility(found?View.GONE:View.VISIBLE);
        }
    }
}
