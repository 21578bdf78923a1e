/*
 * Shows a report screen for one of three report kinds (visits, orders or coupons) over a date
 * range taken from intent extras and a date selector card. loadData builds a DataParam for the
 * current kind and date and hands it to the DataManager, using the date's string id as the request
 * tag. loadListener drops replies whose tag no longer matches reportDate, stores a good reply in
 * currentEntity and passes it to AsyncTaskEx, which sums the rows off the main thread and then
 * refreshes the summary card, line chart and channel list on it. selectedItemId, the metric picked
 * in the chart popup, is shared by the chart, the channel list and the detail page builders. The
 * visit report for yesterday adds a second day-level request whose reply fills the summary and
 * channel cards directly.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.report.card.CardChannel;
import com.baidu.clouda.mobile.bundle.report.card.CardCouponList;
import com.baidu.clouda.mobile.bundle.report.card.CardLineChart;
import com.baidu.clouda.mobile.bundle.report.card.CardSummary;
import com.baidu.clouda.mobile.bundle.report.entity.ChartEntity;
import com.baidu.clouda.mobile.bundle.report.entity.ReportEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.CptScrollView;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardSelecter;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.DataErrorEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.data.DataParam.DataParamType;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol.ZhiDaParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol.ZhiDaType;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerCouponList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerCouponList.HummerCouponType;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerCouponList.ZhiDaHummerCouponEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerOrderList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerOrderList.HummerOrderType;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerOrderList.ZhiDaHummerOrderEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList.ReportType;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList.ZhiDaReportEntity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.github.mikephil.charting.data.Entry;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于展示数据汇总的Fragment，需要外部透传参数
 */
public class ReportAnalyseFragment extends FrwFragment implements
        View.OnClickListener {

    /**
     * Current site entity from ZhiDaHelper. Its app_id goes into every request, and while it is
     * null loadData sends nothing.
     */
    private SimpleZhiDaEntity zhiDaEntity;
    /**
     * Report kind as a string resource id: card_report_visit, card_report_order or
     * card_report_coupon. The "extra_type" intent extra replaces it, and most switches below
     * branch on it.
     */
    private int reportType = R.string.card_report_visit;
    /**
     * Date range as a string resource id such as wheel_item_yesterday. It is also the DataManager
     * tag of the main request, so a reply is applied only while this field still equals that tag.
     * Date card clicks change it.
     */
    private int reportDate = R.string.wheel_item_yesterday;

    // 数据汇总
    @ViewInject(R.id.scrollview)
    private CptScrollView scrollView;

    /**
     * Shown while the network is down; setNetErrorVisible hides it when passed true.
     */
    @ViewInject(R.id.netError)
    private View netErrorView;
    /**
     * Date selector card. initCardSelector fills it with the four date ranges, and its clicks come
     * back through onClick.
     */
    @ViewInject(R.id.cardSelecter)
    private CardSelecter cardSelector;
    /**
     * Summary card. It gets totals from AsyncTaskEx.updateView, or from the extra day-level reply
     * when the report is visits for yesterday.
     */
    @ViewInject(R.id.cardSummary)
    private CardSummary cardSummary;
    // 频道来源
    @ViewInject(R.id.cardChannel)
    private CardChannel cardChannel;
    // 折线图
    @ViewInject(R.id.cardLineChart)
    private CardLineChart cardLineChart;
    /**
     * Coupon list card, visible only for the coupon report. Its clicks are routed through onClick
     * like those of the other cards.
     */
    @ViewInject(R.id.cardCouponList)
    private CardCouponList cardCouponList;

    /**
     * Last successful main reply. The chart, channel and detail builders cast it to
     * ZhiDaReportList, ZhiDaHummerOrderList or ZhiDaHummerCouponList. showNoDataText sets it to
     * null when the server reports an error code.
     */
    private ZhiDaEntity currentEntity;
    /**
     * Day-level reply from the extra yesterday visit request. buildVisitEntities reads it instead
     * of currentEntity when reportDate is yesterday.
     */
    private ZhiDaEntity yesterdayEntity;

    /**
     * Maps every id in ReportHelper.ALL_IDS to its display text. initIdMaps fills it, and
     * toStrings reads it to build the popup items.
     */
    private SparseArray<String> idStrings;
    /**
     * Reverse of idStrings: turns the popup text handed back by the chart into a metric id. If two
     * ids share one text, the id that comes later in ALL_IDS wins.
     */
    private Map<String, Integer> nameToIdMap;
    /**
     * Metric currently shown. refreshCharts resets it to the first menu id and the popup listener
     * changes it. Its text goes into detail titles, and its value picks the enum type read from
     * each row.
     */
    private int selectedItemId = R.string.wheel_item_pv;

    @Override
    public void buildSelfContent() {
        final Context context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(
                R.layout.fragment_analyse_summary, null);

        // The layout root is the CptScrollView, so the field is assigned from mFragmentView
        // itself.
        scrollView = (CptScrollView) mFragmentView;

        // Fills every @ViewInject field and binds the @OnClick method to its listed ids.
        ViewUtils.inject(this, mFragmentView);

        readIntentExtras();
        zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        // The argument is true when connected, which hides the error view.
        setNetErrorVisible(CrmApplication.isNetworkConnected());

        updateScrollState();
        // Needs the context for getString; refreshCharts two lines below relies on the maps built
        // here.
        initIdMaps(context);
        initCardSelector();
        refreshCharts();
        updateChannelVisibility();
        updateCouponVisibility();
    }

    /**
     * The channel card is hidden for coupons and shown for the other kinds; updateChannelList also
     * builds no data for coupons.
     */
    private void updateChannelVisibility() {
        if (cardChannel != null) {
            cardChannel.setVisibility(reportType == R.string.card_report_coupon ? View.GONE
                    : View.VISIBLE);
        }
    }

    /**
     * The reverse of updateChannelVisibility: only the coupon report shows the coupon list card.
     * The click listener is set even when the card is hidden.
     */
    private void updateCouponVisibility() {
        if (cardCouponList != null) {
            cardCouponList.setVisibility(reportType == R.string.card_report_coupon ? View.VISIBLE
                    : View.GONE);
            cardCouponList.setOnClickListener(this);
        }
    }

    /**
     * A missing context or intent keeps the field defaults, which are the visit report for
     * yesterday.
     */
    private void readIntentExtras() {
        if (getFrwContext() != null && getFrwContext().getIntent() != null) {
            final FrwIntent intent = getFrwContext().getIntent();
            reportType = intent.getInt("extra_type", R.string.card_report_visit);
            reportDate = intent.getInt("extra_date", R.string.wheel_item_yesterday);
        }
        LogUtils.d1("mReportTagId=" + reportType + ",mReportDateId=" + reportDate);
    }

    /**
     * Picks the metric id array for the current kind and date. An unrecognised kind keeps the
     * visit-yesterday array, and any date other than yesterday takes the kind's OTHER array.
     */
    private int[] currentIds() {
        int[] ids = ReportHelper.VISIT_YESTERDAY_IDS;
        switch (reportType) {
            case R.string.card_report_visit:
                switch (reportDate) {
                    case R.string.wheel_item_yesterday:
                        ids = ReportHelper.VISIT_YESTERDAY_IDS;
                        break;
                    default:
                        ids = ReportHelper.VISIT_OTHER_IDS;
                        break;
                }
                break;
            case R.string.card_report_order:
                switch (reportDate) {
                    case R.string.wheel_item_yesterday:
                        ids = ReportHelper.ORDER_YESTERDAY_IDS;
                        break;
                    default:
                        ids = ReportHelper.ORDER_OTHER_IDS;
                        break;
                }
                break;
            case R.string.card_report_coupon:
                switch (reportDate) {
                    case R.string.wheel_item_yesterday:
                        ids = ReportHelper.COUPON_YESTERDAY_IDS;
                        break;
                    default:
                        ids = ReportHelper.COUPON_OTHER_IDS;
                        break;
                }
                break;
        }
        return ids;
    }

    /**
     * Rebuilds the chart's metric popup for the current kind and date, and resets selectedItemId
     * to the first entry. Callers that change reportDate must therefore call this before loading
     * data. Example: the order report for the last seven days takes ORDER_OTHER_IDS, and that
     * array's first id becomes the selected metric.
     */
    private void refreshCharts() {
        // 不同的表格，菜单是不一样的
        int[] ids = ReportHelper.VISIT_YESTERDAY_IDS;
        switch (reportType) {
            case R.string.card_report_visit:
                switch (reportDate) {
                    case R.string.wheel_item_yesterday:
                        ids = ReportHelper.VISIT_YESTERDAY_IDS;
                        break;
                    default:
                        ids = ReportHelper.VISIT_OTHER_IDS;
                        break;
                }
                break;
            case R.string.card_report_order:
                switch (reportDate) {
                    case R.string.wheel_item_yesterday:
                        ids = ReportHelper.ORDER_YESTERDAY_IDS;
                        break;
                    default:
                        ids = ReportHelper.ORDER_OTHER_IDS;
                        break;
                }
                break;
            case R.string.card_report_coupon:
                switch (reportDate) {
                    case R.string.wheel_item_yesterday:
                        ids = ReportHelper.COUPON_YESTERDAY_IDS;
                        break;
                    default:
                        ids = ReportHelper.COUPON_OTHER_IDS;
                        break;
                }
                break;
            default:
                break;
        }
        // A null or empty array leaves the popup, its listeners and selectedItemId as they were.
        if (cardLineChart != null && ids != null && ids.length > 0) {
            selectedItemId = ids[0];
            cardLineChart.updatePopupAdapter(toStrings(ids));
            cardLineChart.setOnPopupItemChangedListener(popupItemListener);
            cardLineChart.setOnClickListener(this);
        }
        if (cardLineChart != null) {
            // The footer is hidden only for the order report on yesterday; fillOrderChart adds no
            // points in that same case.
            final boolean hiddenFooter = (reportType == R.string.card_report_order)
                    && (reportDate == R.string.wheel_item_yesterday);
            cardLineChart
                    .setFooterVisibility(hiddenFooter ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Scrolling is enabled only for the coupon report, the one that shows the coupon list card
     * below the chart.
     */
    private void updateScrollState() {
        if (scrollView != null) {
            scrollView.setScrollDisabled(reportType != R.string.card_report_coupon);
        }
    }

    private void reload() {
        loadData();
    }

    /**
     * xUtils binds this method to the listed ids, and the date selector, chart and coupon list
     * cards also register this fragment as their listener. The error reload button opens the
     * settings UI through ActivityUtils instead of reloading. A reload happens when the network
     * subscriber reports a connection.
     */
    @OnClick({ R.id.errorReload, R.id.cardSelecter, R.id.cardLineChart })
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(getContext());
                break;
            default:
                // Card views carry a CardEntity in their tag; clicks on views without one are
                // ignored.
                final Object o = v.getTag();
                if (o != null && (o instanceof CardEntity)) {
                    onCardItemClick(v.getId(), (CardEntity) o);
                }
                break;
        }
    }

    /**
     * Dispatches on the card's subtitle id. The data-detail subtitle opens the detail page for the
     * current kind, the detail subtitle opens the coupon list page, and any other card is taken as
     * a date choice. In that last case the clicked view's id becomes the new reportDate, so date
     * views must use the date string ids as their view ids. refreshCharts runs before loadData so
     * that the new menu's first metric is selected before the reply is drawn.
     */
    private void onCardItemClick(int id, CardEntity cardEntity) {
        if (cardEntity != null) {
            switch (cardEntity.subTitleId) {
                case R.string.card_report_data_detail:
                    openDetailPage(reportType);
                    break;
                case R.string.card_report_detail:
                    openDetailPage(R.string.card_coupon_list);
                    break;
                default:
                    reportDate = id;
                    refreshCharts();
                    loadData();
                    break;
            }
        }
    }

    /**
     * Builds the detail rows from currentEntity and starts the detail screen. tagId is either a
     * report kind or card_coupon_list. For card_coupon_list no rows are built; the intent instead
     * carries the app id, the coupon type ReportHelper derives from reportDate, and a title. The
     * casts expect currentEntity to be the list class that the kind requests; a null passes
     * through, and the builders then return null.
     */
    private void openDetailPage(int tagId) {
        final Context context = getContext();
        ArrayList<ReportEntity> list = null;
        switch (tagId) {
            case R.string.card_report_visit:
                list = buildReportDetails(context, (ZhiDaReportList) currentEntity);
                break;
            case R.string.card_report_order:
                list = buildOrderDetails(context, (ZhiDaHummerOrderList) currentEntity);
                break;
            case R.string.card_report_coupon:
                list = buildCouponDetails(context, (ZhiDaHummerCouponList) currentEntity);
                break;
        }
        // Exceptions while building the intent or starting the activity are caught and only
        // logged.
        if (context != null) {
            try {
                final Intent intent = new Intent();
                if (tagId == R.string.card_coupon_list) {
                    String type = ReportHelper.getCouponTypeFromId(reportDate);
                    intent.putExtra("extra_appid", ZhiDaHelper.getZhiDaId(zhiDaEntity));
                    intent.putExtra("extra_type", type);
                    intent.putExtra("user_name", context.getString(R.string.card_coupon_list));
                } else {
                    intent.putParcelableArrayListExtra("extra_list", list);
                }
                ActivityUtils.startSlidrThirdActivity(
                        context,
                        ActivityUtils.FrwBusType.raw_slidr_plugin_report_analyse_detail, null,
                        intent);
            } catch (final Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
    }

    /**
     * Produces the rows the detail page shows: a type-2 title row, a type-3 header row with the
     * time and metric labels, then one type-4 row per data item. Example: reportDate yesterday and
     * metric PV give a title made of the yesterday text followed by the PV text. An item dated
     * "20151111_10" then becomes a row labelled "10:00" with that item's PV value. The method
     * returns null when context or entity is null, and only the two heading rows when the list is
     * empty.
     */
    private ArrayList<ReportEntity> buildReportDetails(final Context context,
                                                       final ZhiDaReportList entity) {
        ArrayList<ReportEntity> list = null;
        if (context != null && entity != null) {
            list = new ArrayList<ReportEntity>();
            // 报表id，标题，表头
            list.add(ReportEntity.newEntity(2,
                    selectedItemId, context.getString(reportDate) + context.getString(selectedItemId)));
            list.add(ReportEntity.newEntity(3,
                    selectedItemId, context.getString(R.string.report_field_time), context.getString(selectedItemId)));
            // 详情信息
            if (entity.list != null && entity.list.length > 0) {
                final ReportType type = toReportType(selectedItemId);
                for (int i = 0; i < entity.list.length; i++) {
                    ZhiDaReportEntity e = entity.list[i];
                    list.add(ReportEntity.newEntity(4,
                            selectedItemId, formatTimeLabel(e.date), e.getValue(type)));
                }
            }
        }
        return list;
    }

    /**
     * Uses the same row layout as buildReportDetails, but formats values by metric. Total amount
     * goes through formatMoneyEx with the app's money units, conversion through formatProportion,
     * and the rest are shown as received.
     */
    private ArrayList<ReportEntity> buildOrderDetails(final Context context,
                                                      final ZhiDaHummerOrderList entity) {
        ArrayList<ReportEntity> list = null;
        if (context != null && entity != null) {
            list = new ArrayList<ReportEntity>();
            // 报表id，标题，表头
            list.add(ReportEntity.newEntity(2,
                    selectedItemId, context.getString(reportDate) + context.getString(selectedItemId)));
            list.add(ReportEntity.newEntity(3,
                    selectedItemId, context.getString(R.string.report_field_time), context.getString(selectedItemId)));
            // 详情信息
            if (entity.list != null && entity.list.length > 0) {
                final HummerOrderType orderType = toOrderType(selectedItemId);
                for (int i = 0; i < entity.list.length; i++) {
                    ZhiDaHummerOrderEntity e = entity.list[i];
                    String amount;
                    // toOrderType always returns one of its constants, so orderType is not null
                    // here.
                    switch (orderType) {
                        case TYPE_TOTAL_AMOUNT:
                            amount = CommonUtils.formatMoneyEx(e.getValue(orderType),
                                    WidgetUtils.getMoneyUnits(context));
                            break;
                        case TYPE_CONVERSION:
                            amount = CommonUtils.formatProportion(e.getValue(orderType), true);
                            break;
                        default:
                            amount = e.getValue(orderType);
                            break;
                    }
                    list.add(ReportEntity.newEntity(4,
                            selectedItemId, formatTimeLabel(e.date), amount));
                }
            }
        }
        return list;
    }

    /**
     * Uses the same layout again. Only the received and used rates go through formatProportion;
     * the counts are shown as received.
     */
    private ArrayList<ReportEntity> buildCouponDetails(final Context context,
                                                       final ZhiDaHummerCouponList entity) {
        ArrayList<ReportEntity> list = null;
        if (context != null && entity != null) {
            list = new ArrayList<ReportEntity>();
            // 报表id，标题，表头
            list.add(ReportEntity.newEntity(2,
                    selectedItemId, context.getString(reportDate) + context.getString(selectedItemId)));
            list.add(ReportEntity.newEntity(3,
                    selectedItemId, context.getString(R.string.report_field_time), context.getString(selectedItemId)));
            // 详情信息
            if (entity.list != null && entity.list.length > 0) {
                final HummerCouponType type = toCouponType(selectedItemId);
                for (int i = 0; i < entity.list.length; i++) {
                    ZhiDaHummerCouponEntity e = entity.list[i];
                    String value;
                    if (type == HummerCouponType.TYPE_USED_RATE
                            || type == HummerCouponType.TYPE_RECV_RATE) {
                        value = CommonUtils.formatProportion(e.getValue(type), true);
                    } else {
                        value = e.getValue(type);
                    }
                    list.add(ReportEntity.newEntity(4,
                            selectedItemId, formatTimeLabel(e.date), value));
                }
            }
        }
        return list;
    }

    /**
     * Shortens a server time label for the axis and detail rows. Examples: "20151111_10" contains
     * an underscore and gives "10:00". "2015111110" has ten characters and no underscore, and also
     * gives "10:00". "20151111" gives "11-11". Null, empty and shorter labels without an
     * underscore are returned unchanged.
     */
    private static String formatTimeLabel(final String timeLabel) {
        String str = timeLabel;
        if (!TextUtils.isEmpty(timeLabel)) {
            final int i = timeLabel.indexOf("_");
            final int len = timeLabel.length();
            if (i >= 0) {
                // 按小时统计，显示按小时，如：00，10，23
                str = timeLabel.substring(i + 1) + ":00";
            } else if (len > 8) {
                // 按小时统计，显示按小时，如：2015 11 11 00
                str = timeLabel.substring(8, 10) + ":00";
            } else if (len == 8) {
                // 按天统计，显示按月，如：2015 11 11
                str = timeLabel.substring(4, 6) + "-" + timeLabel.substring(6, 8);
            }
        }
        return str;
    }

    // 访问量折线图
    private int fillVisitChart(ArrayList<String> valuesX, ArrayList<Entry> valuesY) {
        // Fills the x labels and y points from a visit reply for the selected metric. Values that
        // do not parse become 0. Each point carries a ChartEntity holding its label and the line
        // type, which is always 0 here.
        int typeLine = 0;
        if (currentEntity != null && currentEntity instanceof ZhiDaReportList) {
            final ZhiDaReportList entity = (ZhiDaReportList) currentEntity;
            if (entity != null && entity.list != null && entity.list.length > 0) {
                final ReportType type = toReportType(selectedItemId);
                for (int i = 0; i < entity.list.length; i++) {
                    ZhiDaReportEntity e = entity.list[i];
                    valuesX.add(formatTimeLabel(e.date));
                    float value = CommonUtils.parseFloat(e.getValue(type), 0);
                    Entry y = new Entry(
                            value,
                            i,
                            (Object) ChartEntity.newEntity(valuesX.get(i),
                                    typeLine));
                    valuesY.add(y);
                }
            }
        }
        return typeLine;  // 都是整数
    }

    // 订单折线图，昨天不显示
    private int fillOrderChart(ArrayList<String> valuesX, ArrayList<Entry> valuesY) {
        // The line type encodes the order metric: 0 for count, 1 for amount, 2 for conversion. It
        // is returned so updateLineChart can pass it to setDataType. No points are added for the
        // yesterday range, which matches the footer hidden in refreshCharts.
        int typeLine = 0;
        if (currentEntity != null && currentEntity instanceof ZhiDaHummerOrderList
                && reportDate != R.string.wheel_item_yesterday) {
            final ZhiDaHummerOrderList entity = (ZhiDaHummerOrderList) currentEntity;
            if (entity != null && entity.list != null && entity.list.length > 0) {
                final HummerOrderType type = toOrderType(selectedItemId);
                switch (type) {
                    case TYPE_TOTAL_NUM:
                        typeLine = 0;
                        break;
                    case TYPE_TOTAL_AMOUNT:
                        typeLine = 1;
                        break;
                    case TYPE_CONVERSION:
                        typeLine = 2;
                        break;
                }
                for (int i = 0; i < entity.list.length; i++) {
                    ZhiDaHummerOrderEntity e = entity.list[i];
                    valuesX.add(formatTimeLabel(e.date));
                    float value = CommonUtils.parseFloat(e.getValue(type), 0);
                    // Conversion values are scaled to percent; for example, a cell "0.25" plots as
                    // 25.0.
                    if (typeLine == 2)
                        value *= 100;
                    Entry y = new Entry(
                            value,
                            i,
                            (Object) ChartEntity.newEntity(valuesX.get(i),
                                    typeLine));
                    valuesY.add(y);
                }
            }
        }
        return typeLine;
    }

    // 代金券折线图
    private int fillCouponChart(ArrayList<String> valuesX, ArrayList<Entry> valuesY) {
        // Both rate metrics use line type 2 and are scaled by 100 like the order conversion; all
        // count metrics use line type 0.
        int typeLine = 0;
        if (currentEntity != null && currentEntity instanceof ZhiDaHummerCouponList) {
            final ZhiDaHummerCouponList entity = (ZhiDaHummerCouponList) currentEntity;
            if (entity != null && entity.list != null && entity.list.length > 0) {
                final HummerCouponType type = toCouponType(selectedItemId);
                switch (type) {
                    case TYPE_RECV_RATE:
                    case TYPE_USED_RATE:
                        typeLine = 2;
                        break;
                    default:
                        typeLine = 0;
                        break;
                }
                for (int i = 0; i < entity.list.length; i++) {
                    ZhiDaHummerCouponEntity e = entity.list[i];
                    valuesX.add(formatTimeLabel(e.date));
                    float value = CommonUtils.parseFloat(e.getValue(type), 0);
                    if (typeLine == 2)
                        value *= 100;
                    Entry y = new Entry(
                            value,
                            i,
                            (Object) ChartEntity.newEntity(valuesX.get(i),
                                    typeLine));
                    valuesY.add(y);
                }
            }
        }
        return typeLine;
    }

    // 构建折线图
    private void updateLineChart() {
        // Rebuilds the chart from currentEntity for the current kind and selectedItemId. Each fill
        // method checks the entity's class, so a null reply or one of another class gives empty
        // lists to setLineChartData.
        if (cardLineChart != null) {
            final int lineId;
            final ArrayList<String> valuesX = new ArrayList<String>();
            final ArrayList<Entry> valuesY = new ArrayList<Entry>();
            switch (reportType) {
                case R.string.card_report_visit:
                    lineId = fillVisitChart(valuesX, valuesY);
                    break;
                case R.string.card_report_order:
                    lineId = fillOrderChart(valuesX, valuesY);
                    break;
                case R.string.card_report_coupon:
                    lineId = fillCouponChart(valuesX, valuesY);
                    break;
                default:
                    lineId = 0;
                    break;
            }
            cardLineChart.setDataType(lineId);
            cardLineChart.setLineChartData(valuesX, valuesY, lineChartType());
        }
    }

    /**
     * Maps the date range to the chart type passed to setLineChartData: fourteen days gives 2,
     * thirty days 5, yesterday 4, and any other range, such as seven days, 1.
     */
    private int lineChartType() {
        int type = 1;
        switch (reportDate) {
            case R.string.wheel_item_last_fourteen_day:
                type = 2; // 近14天
                break;
            case R.string.wheel_item_last_thirty_day:
                type = 5;
                break;
            case R.string.wheel_item_yesterday:
                type = 4;
                break;
            default:
                break;
        }
        return type;
    }

    // 创建访问来源列表
    private List<DataEntity> buildVisitEntities() {
        // Builds the channel breakdown: a header row, then, for the PV metric only, rows for at,
        // wise and a remainder, each with its share of total PV. Example: total PV 100, at 30 and
        // wise 50 give other 20, with shares computed by formatProportionI against 100. Yesterday
        // reads the extra day-level reply and other ranges read the main reply. Other metrics get
        // only the header, and a missing or wrong-class reply returns null.
        ZhiDaEntity entity = (reportDate == R.string.wheel_item_yesterday ? yesterdayEntity
                : currentEntity);
        if (entity != null && entity instanceof ZhiDaReportList) {
            final Context context = getContext();
            final ZhiDaReportList reportList = (ZhiDaReportList) entity;
            if (context != null && reportList != null) {
                List<DataEntity> list = new ArrayList<DataEntity>();
                list.add(ReportEntity.newEntity(
                        0, R.string.report_field_channel,
                        context.getString(R.string.report_field_number),
                        context.getString(R.string.report_field_proportion)));
                // sumReportEntity returns null only for a null or empty list, which leaves just
                // the header row.
                ZhiDaReportEntity total = sumReportEntity(reportList);
                if (total != null) {
                    switch (selectedItemId) {
                        case R.string.wheel_item_pv: {
                            int totalPv = CommonUtils.parseInt(
                                    total.getValue(ReportType.TYPE_PV), 0);
                            int atPv = CommonUtils.parseInt(
                                    total.getValue(ReportType.TYPE_AT_PV), 0);
                            int wisePv = CommonUtils.parseInt(
                                    total.getValue(ReportType.TYPE_WISE_PV), 0);
                            int otherPv = totalPv - atPv - wisePv;
                            list.add(ReportEntity.newEntity(
                                    1, R.string.report_field_at,
                                    String.valueOf(atPv), CommonUtils.formatProportionI(
                                            atPv,
                                            totalPv)));
                            list.add(ReportEntity.newEntity(
                                    1, R.string.report_field_wise,
                                    String.valueOf(wisePv), CommonUtils.formatProportionI(
                                            wisePv,
                                            totalPv)));
                            list.add(ReportEntity.newEntity(
                                    1, R.string.report_field_other,
                                    String.valueOf(otherPv), CommonUtils.formatProportionI(
                                            otherPv,
                                            totalPv)));
                        }
                            break;
                    }
                }
                return list;
            }
        }
        return null;
    }

    // 创建订单列表
    private List<DataEntity> buildOrderEntities() {
        // Builds the order breakdown in the same shape. The header's second column reads amount
        // for the amount metric and number otherwise. The count and amount metrics add paid,
        // closed, refund and remainder rows; conversion leaves only the header. Example: total 10,
        // paid 6, closed 2 and refund 1 give other 1, and each row shows formatProportionL against
        // 10.
        if (currentEntity != null && currentEntity instanceof ZhiDaHummerOrderList) {
            final Context context = getContext();
            final ZhiDaHummerOrderList orderList = (ZhiDaHummerOrderList) currentEntity;
            if (context != null && orderList != null) {
                List<DataEntity> list = new ArrayList<DataEntity>();
                if (selectedItemId == R.string.wheel_item_order_amount) {
                    list.add(ReportEntity.newEntity(
                            0, R.string.report_field_channel,
                            context.getString(R.string.report_field_amount),
                            context.getString(R.string.report_field_proportion)));
                } else {
                    list.add(ReportEntity.newEntity(
                            0, R.string.report_field_channel,
                            context.getString(R.string.report_field_number),
                            context.getString(R.string.report_field_proportion)));
                }
                ZhiDaHummerOrderEntity total = sumOrderEntity(orderList);
                if (total != null) {
                    switch (selectedItemId) {
                        case R.string.wheel_item_order_num: {
                            // 总数，已支付，已关闭，退款，others
                            long totalNum = CommonUtils.parseLong(
                                    total.getValue(HummerOrderType.TYPE_TOTAL_NUM), 0);
                            long paidNum = CommonUtils.parseLong(
                                    total.getValue(HummerOrderType.TYPE_PAID_NUM), 0);
                            long closeNum = CommonUtils.parseLong(
                                    total.getValue(HummerOrderType.TYPE_CLOSED_NUM), 0);
                            long refundNum = CommonUtils.parseLong(
                                    total.getValue(HummerOrderType.TYPE_REFUND_NUM), 0);
                            long otherNum = totalNum - paidNum - closeNum - refundNum;
                            list.add(ReportEntity.newEntity(
                                    1,
                                    R.string.report_field_paid,
                                    String.valueOf(paidNum),
                                    CommonUtils.formatProportionL(paidNum, totalNum)));
                            list.add(ReportEntity.newEntity(
                                    1,
                                    R.string.report_field_closed,
                                    String.valueOf(closeNum),
                                    CommonUtils.formatProportionL(closeNum,
                                            totalNum)));
                            list.add(ReportEntity.newEntity(
                                    1,
                                    R.string.report_field_refund,
                                    String.valueOf(refundNum),
                                    CommonUtils.formatProportionL(refundNum,
                                            totalNum)));
                            list.add(ReportEntity.newEntity(
                                    1,
                                    R.string.report_field_other,
                                    String.valueOf(otherNum),
                                    CommonUtils.formatProportionL(otherNum,
                                            totalNum)));
                        }
                            break;
                        // The totals here are strings written by formatDoubleL in sumOrderEntity
                        // and read back with parseLong, with 0 as the fallback. Each amount is
                        // then formatted with the app's money units.
                        case R.string.wheel_item_order_amount: {
                            // 总金额，已支付，已关闭，退款，others
                            long totalAmount = CommonUtils.parseLong(
                                    total.getValue(HummerOrderType.TYPE_TOTAL_AMOUNT), 0);
                            long paidAmount = CommonUtils.parseLong(
                                    total.getValue(HummerOrderType.TYPE_PAID_AMOUNT), 0);
                            long closeAmount = CommonUtils.parseLong(
                                    total.getValue(HummerOrderType.TYPE_CLOSED_AMOUNT), 0);
                            long refundAmount = CommonUtils
                                    .parseLong(total
                                                    .getValue(HummerOrderType.TYPE_REFUND_AMOUNT),
                                            0);
                            long otherAmount = totalAmount - paidAmount - closeAmount
                                    - refundAmount;
                            list.add(ReportEntity.newEntity(
                                    1,
                                    R.string.report_field_paid,
                                    CommonUtils.formatMoneyEx(
                                            String.valueOf(paidAmount),
                                            WidgetUtils.getMoneyUnits(context)),
                                    CommonUtils.formatProportionL(paidAmount, totalAmount)));
                            list.add(ReportEntity.newEntity(
                                    1,
                                    R.string.report_field_closed,
                                    CommonUtils.formatMoneyEx(
                                            String.valueOf(closeAmount),
                                            WidgetUtils.getMoneyUnits(context)),
                                    CommonUtils.formatProportionL(closeAmount,
                                            totalAmount)));
                            list.add(ReportEntity.newEntity(
                                    1,
                                    R.string.report_field_refund,
                                    CommonUtils.formatMoneyEx(
                                            String.valueOf(refundAmount),
                                            WidgetUtils.getMoneyUnits(context)),
                                    CommonUtils.formatProportionL(refundAmount,
                                            totalAmount)));
                            list.add(ReportEntity.newEntity(
                                    1,
                                    R.string.report_field_other,
                                    CommonUtils.formatMoneyEx(
                                            String.valueOf(otherAmount),
                                            WidgetUtils.getMoneyUnits(context)),
                                    CommonUtils.formatProportionL(otherAmount,
                                            totalAmount)));
                        }
                            break;
                    }
                }
                return list;
            }
        }
        return null;
    }

    // 刷新选中菜单的列表
    private void updateChannelList() {
        // Refills the channel card for the current kind. The coupon report passes null, and
        // updateChannelVisibility hides the card for that kind.
        if (cardChannel != null) {
            List<DataEntity> list = null;
            switch (reportType) {
                case R.string.card_report_visit:
                    list = buildVisitEntities();
                    break;
                case R.string.card_report_order:
                    list = buildOrderEntities();
                    break;
                case R.string.card_report_coupon:
                    break;
            }
            cardChannel.updateList(list);
        }
    }

    // 数据总和
    private static ZhiDaReportEntity sumReportEntity(ZhiDaReportList entity) {
        // Adds up every ReportType column across all rows as ints, counting cells that do not
        // parse as 0. Example: PV cells "10" and "5" give "15". Returns null for a null or empty
        // list, and callers treat that as no data.
        ZhiDaReportEntity total = null;
        if (entity != null && entity.list != null && entity.list.length > 0) {
            total = new ZhiDaReportEntity();
            for (int i = 0; i < ReportType.values().length; i++) {
                final ReportType type = ReportType.values()[i];
                int value = 0;
                for (int j = 0; j < entity.list.length; j++) {
                    value += CommonUtils
                            .parseInt(entity.list[j].getValue(type), 0);
                }
                total.setValue(type, String.valueOf(value));
            }
        }
        return total;
    }

    private static ZhiDaHummerOrderEntity sumOrderEntity(ZhiDaHummerOrderList entity) {
        // Sums each order column as a double, except TYPE_CONVERSION, which is recomputed as total
        // orders over total UV instead of summing per-row ratios. Those two totals are read back
        // from total. They therefore hold their sums only if TYPE_UV and TYPE_TOTAL_NUM are
        // declared before TYPE_CONVERSION in the enum.
        ZhiDaHummerOrderEntity total = null;
        if (entity != null && entity.list != null && entity.list.length > 0) {
            total = new ZhiDaHummerOrderEntity();
            for (int i = 0; i < HummerOrderType.values().length; i++) {
                final HummerOrderType type = HummerOrderType.values()[i];
                double value = 0.00;
                for (int j = 0; j < entity.list.length; j++) {
                    value += CommonUtils
                            .parseDouble(entity.list[j].getValue(type), 0.00);
                }
                if (type == HummerOrderType.TYPE_CONVERSION) {
                    long uv = CommonUtils
                            .parseLong(total.getValue(HummerOrderType.TYPE_UV), 0);
                    long orders = CommonUtils
                            .parseLong(total.getValue(HummerOrderType.TYPE_TOTAL_NUM), 0);
                    total.setValue(type, CommonUtils.formatProportionL(orders, uv));
                } else {
                    total.setValue(
                            type,
                            CommonUtils.formatDoubleL(value));
                }
            }
        }
        return total;
    }

    private static ZhiDaHummerCouponEntity sumCouponEntity(ZhiDaHummerCouponList entity) {
        // Sums coupon columns the same way. The received rate becomes received count over PV, and
        // the used rate becomes used count over received count. Both are read back from total, so
        // TYPE_PV, TYPE_RECV_NUM and TYPE_USED_NUM must be declared before the rate constants to
        // be summed already. Example: PV 200, received 50 and used 10 give proportions of 50 over
        // 200 and 10 over 50.
        ZhiDaHummerCouponEntity total = null;
        if (entity != null && entity.list != null && entity.list.length > 0) {
            total = new ZhiDaHummerCouponEntity();
            for (int i = 0; i < HummerCouponType.values().length; i++) {
                final HummerCouponType type = HummerCouponType.values()[i];
                double value = 0.00;
                for (int j = 0; j < entity.list.length; j++) {
                    value += CommonUtils
                            .parseDouble(entity.list[j].getValue(type), 0.00);
                }
                if (type == HummerCouponType.TYPE_RECV_RATE) {
                    long recvNum = CommonUtils
                            .parseLong(total.getValue(HummerCouponType.TYPE_RECV_NUM), 0);
                    long pv = CommonUtils
                            .parseLong(total.getValue(HummerCouponType.TYPE_PV), 0);
                    total.setValue(type, CommonUtils.formatProportionL(recvNum, pv));
                } else if (type == HummerCouponType.TYPE_USED_RATE) {
                    long recvNum = CommonUtils
                            .parseLong(total.getValue(HummerCouponType.TYPE_RECV_NUM), 0);
                    long usedNum = CommonUtils
                            .parseLong(total.getValue(HummerCouponType.TYPE_USED_NUM), 0);
                    total.setValue(type, CommonUtils.formatProportionL(usedNum, recvNum));
                } else {
                    total.setValue(
                            type,
                            CommonUtils.formatDoubleL(value));
                }
            }
        }
        return total;
    }

    /**
     * Chooses the chart's empty-data text. Orders on yesterday get the hour-specific text and
     * everything else the general text. Any nonzero error code overrides both, with
     * report_invalid_date_time when the code equals 70132 and report_invalid_data otherwise. A
     * nonzero code also clears currentEntity, so the next chart, channel and detail builds see no
     * reply. Call it with 0 after a good reply.
     */
    private void showNoDataText(int errorCode) {
        int resId = R.string.report_no_data;
        if (reportType == R.string.card_report_order && reportDate == R.string.wheel_item_yesterday) {
            // 订单暂无该时段数据|报表当日暂无数据
            resId = R.string.report_no_hour_data;
        }
        if (errorCode != 0) {
            // 日期无效|报表无效
            resId = errorCode == 70132 ? R.string.report_invalid_date_time
                    : R.string.report_invalid_data;
        }

        if (errorCode != 0)
            currentEntity = null; // 服务器返回了错误消息，将数据清空！

        if (cardLineChart != null)
            cardLineChart.setNoDataText(getContext().getString(resId));
    }

    /**
     * Maps a menu id to a visit column. Unknown ids fall back to TYPE_PV, so getValue always
     * receives a non-null type.
     */
    private static ReportType toReportType(final int itemId) {
        ReportType type = ReportType.TYPE_PV;
        switch (itemId) {
            case R.string.wheel_item_pv:
                type = ReportType.TYPE_PV; // PV
                break;
            case R.string.wheel_item_uv:
                type = ReportType.TYPE_UV; // UV
                break;
            case R.string.wheel_item_add_customer:
                type = ReportType.TYPE_ADD_CUSTOMER;
                break;
            case R.string.wheel_item_total_customer:
                type = ReportType.TYPE_TOTAL_CUSTOMER;
                break;
        }
        return type;
    }

    /**
     * Unknown ids fall back to TYPE_TOTAL_NUM, which is also line type 0 in fillOrderChart.
     */
    private static HummerOrderType toOrderType(final int itemId) {
        HummerOrderType type = HummerOrderType.TYPE_TOTAL_NUM;
        switch (itemId) {
            case R.string.wheel_item_order_num:
                type = HummerOrderType.TYPE_TOTAL_NUM;
                break;
            case R.string.wheel_item_order_amount:
                type = HummerOrderType.TYPE_TOTAL_AMOUNT;
                break;
            case R.string.wheel_item_order_conversion:
                type = HummerOrderType.TYPE_CONVERSION;
                break;
        }
        return type;
    }

    /**
     * Unknown ids fall back to TYPE_PV.
     */
    private static HummerCouponType toCouponType(final int itemId) {
        HummerCouponType type = HummerCouponType.TYPE_PV;
        switch (itemId) {
            case R.string.wheel_item_coupon_pv:
                type = HummerCouponType.TYPE_PV;
                break;
            case R.string.wheel_item_coupon_recv_num:
                type = HummerCouponType.TYPE_RECV_NUM;
                break;
            case R.string.wheel_item_coupon_recv_rate:
                type = HummerCouponType.TYPE_RECV_RATE;
                break;
            case R.string.wheel_item_coupon_used_num:
                type = HummerCouponType.TYPE_USED_NUM;
                break;
            case R.string.wheel_item_coupon_used_rate:
                type = HummerCouponType.TYPE_USED_RATE;
                break;
        }
        return type;
    }

    // TAG:加载读取数据
    private void loadData() {
        // Without a site entity no request can be built, so the current reply, possibly null, is
        // rendered again through the async task. Otherwise one request is sent for the current
        // kind. The yesterday visit report adds a day-level request under a different tag so that
        // loadListener can tell the two replies apart.
        if (zhiDaEntity == null) {
            loadAsyncData(currentEntity);
        } else {
            final Context context = getContext();
            DataParam param = null;
            DataParam yesParam = null;
            switch (reportType) {
                case R.string.card_report_visit:
                    param = buildVisitParam(reportDate, false);
                    if (reportDate == R.string.wheel_item_yesterday) {
                        // 昨天的汇总和来源另外请求
                        yesParam = buildVisitParam(R.string.wheel_item_yesterday, true);
                    }
                    break;
                case R.string.card_report_order:
                    param = buildOrderParam(reportDate);
                    break;
                case R.string.card_report_coupon:
                    param = buildCouponParam(reportDate);
                    break;
            }
            if (param != null && getFrwContext() != null
                    && getFrwContext().getDataManager() != null) {
                // The tag passed here comes back as the first argument of onLoadDataComplete and
                // onLoadDataError; the last argument is fixed at 2.
                getFrwContext().getDataManager().loadData(reportDate, param, 2);
                if (yesParam != null)
                    getFrwContext().getDataManager().loadData(R.string.wheel_item_last_three_day, yesParam, 2);
                // The listener hides this dialog only for the main request's tag, and only while
                // that tag still matches reportDate.
                ZhiDaHelper.showWaitingDialog(context,
                        context.getString(R.string.loading_more));
            }
        }
    }

    /**
     * Builds the visit request. Start and end come from getDateBefore, using the range's day
     * offset and -1. flag is 1 for ranges that ReportHelper.isHourId reports as hour ids, but the
     * extra yesterday request forces 0. The reply is parsed as ZhiDaReportList and delivered to
     * loadListener.
     */
    private DataParam buildVisitParam(final int dateId, boolean yesterday) {
        DataParam param = null;
        try {
            final int day = ReportHelper.getDiffDayFromId(dateId);
            final boolean isHour = ReportHelper.isHourId(dateId);
            int flag = isHour ? 1 : 0;
            if (yesterday) flag = 0; // 额外的请求不按小时统计
            final String startDate = CommonUtils.getDateBefore(day);
            final String endDate = CommonUtils.getDateBefore(-1);
            param = new DataParam.Builder()
                    .setBoolean(DataParamType.dpt_is_array, false)
                    .setInt(DataParamType.dpt_type,
                            ZhiDaType.status_customer_general)
                    .setOnLoadDataListener(loadListener)
                    .setString(ZhiDaParam.app_id, zhiDaEntity.app_id)
                    .setString(ZhiDaParam.start, startDate)
                    .setString(ZhiDaParam.end, endDate)
                    .setInt(ZhiDaParam.flag, flag)
                    .setInt(ZhiDaParam.pn, 1)
                    .setInt(ZhiDaParam.ps, 40)
                    .setInt(ZhiDaParam.order, 1)
                    .setClass(ZhiDaReportList.class)
                    .build();
            // Every request is extended by appendHashParam before it is sent. Any exception leaves
            // param null, and loadData then sends nothing.
            BaiduAppSSOJni.appendHashParam(getContext(), param);
        } catch (final Exception e) {
            LogUtils.d1("e=" + e);
        }
        return param;
    }

    /**
     * Builds the order request with the same date window and the ZhiDaHummerOrderList reply class.
     * Unlike the visit request, it sets no flag.
     */
    private DataParam buildOrderParam(final int dateId) {
        DataParam param = null;
        try {
            final int day = ReportHelper.getDiffDayFromId(dateId);
            final String startDate = CommonUtils.getDateBefore(day);
            final String endDate = CommonUtils.getDateBefore(-1);
            param = new DataParam.Builder()
                    .setBoolean(DataParamType.dpt_is_array, false)
                    .setInt(DataParamType.dpt_type,
                            ZhiDaType.hummer_static_order)
                    .setOnLoadDataListener(loadListener)
                    .setString(ZhiDaParam.app_id, zhiDaEntity.app_id)
                    .setString(ZhiDaParam.start, startDate)
                    .setInt(ZhiDaParam.pn, 1)
                    .setInt(ZhiDaParam.ps, 40)
                    .setString(ZhiDaParam.end, endDate)
                    .setInt(ZhiDaParam.order, 1)
                    .setClass(ZhiDaHummerOrderList.class)
                    .build();
            BaiduAppSSOJni.appendHashParam(getContext(), param);
        } catch (final Exception e) {
            LogUtils.d1("e=" + e);
        }
        return param;
    }

    /**
     * Builds the coupon request. Instead of a date window it sends the coupon type string
     * ReportHelper derives from the date id, plus an hour switch.
     */
    private DataParam buildCouponParam(final int dateId) {
        DataParam param = null;
        try {
            final String type = ReportHelper.getCouponTypeFromId(dateId);
            final boolean isHour = ReportHelper.isHourId(dateId);
            param = new DataParam.Builder()
                    .setBoolean(DataParamType.dpt_is_array, false)
                    .setInt(DataParamType.dpt_type,
                            ZhiDaType.hummer_coupon_detail)
                    .setOnLoadDataListener(loadListener)
                    .setString(ZhiDaParam.app_id, zhiDaEntity.app_id)
                    .setInt(ZhiDaParam.hour, isHour ? 1 : 0)
                    .setInt(ZhiDaParam.pn, 1)
                    .setInt(ZhiDaParam.ps, 40)
                    .setString(ZhiDaParam.type, type)
                    .setInt(ZhiDaParam.order, 1)
                    .setClass(ZhiDaHummerCouponList.class)
                    .build();
            BaiduAppSSOJni.appendHashParam(getContext(), param);
        } catch (final Exception e) {
            LogUtils.d1("e=" + e);
        }
        return param;
    }

    /**
     * Receives DataManager replies by tag. The completion handler runs inside a try, so an
     * exception while applying a reply is logged rather than thrown.
     */
    private DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int tag, List<?> dataList) {
            try {
                LogUtils.d1("id=" + tag + ",dataList=" + dataList);
                switch (tag) {
                    case R.string.wheel_item_last_three_day: {
                        // Only a single-entity reply is used; any other list is dropped in this
                        // branch.
                        if (dataList != null && dataList.size() == 1) {
                            final ZhiDaEntity entity = (ZhiDaEntity) dataList.get(0);
                            if (entity == null
                                    || ZhiDaProtocol.isErrorResponse(entity)) {
                                // The invalid-date message is shown only when the reply's error
                                // code parses to 70132.
                                boolean showDialog = entity != null && 70132 == CommonUtils.parseInt(entity.errorCode, 0);
                                ZhiDaHelper.checkUserValid(getContext(), entity);
                                notifyEmpty(showDialog);
                            } else {
                                // The extra reply is applied only while the screen still shows
                                // visits for yesterday; otherwise it is ignored. It fills the
                                // summary and channel cards directly, so handleResult leaves those
                                // cards alone in this mode unless an error entity arrives.
                                if (reportType == R.string.card_report_visit
                                        && reportDate == R.string.wheel_item_yesterday) {
                                    yesterdayEntity = entity;
                                    List<DataEntity> list = buildReportEntities((ZhiDaReportList) entity);
                                    if (cardSummary != null)
                                        cardSummary.updateList(list);
                                    // {title, text1, text2}
                                    List<DataEntity> list1 = buildVisitEntities();
                                    if (cardChannel != null)
                                        cardChannel.updateList(list1);
                                }
                            }
                        }
                    }
                    break;
                    case R.string.wheel_item_last_seven_day:
                    case R.string.wheel_item_last_fourteen_day:
                    case R.string.wheel_item_last_thirty_day:
                    case R.string.wheel_item_yesterday: {
                        // Replies for a range the user has since left are ignored, so an older
                        // request cannot overwrite the current one. Each reply for the current
                        // range, good or bad, hides the network error view and the waiting dialog.
                        if (reportDate == tag) {
                            if (dataList != null && dataList.size() == 1) {
                                final ZhiDaEntity entity = (ZhiDaEntity) dataList.get(0);
                                if (entity == null
                                        || ZhiDaProtocol.isErrorResponse(entity)) {
                                    ZhiDaHelper.checkUserValid(getContext(), entity);
                                    // The error code falls back to 3 when it does not parse, so
                                    // showNoDataText still treats the reply as an error.
                                    int errorCode = CommonUtils.parseInt(entity.errorCode, 3);
                                    showNoDataText(errorCode);
                                    notifyEmpty(errorCode == 70132);
                                } else {
                                    // The good reply is stored before loadAsyncData, because the
                                    // chart and channel builders read this field rather than the
                                    // task's argument.
                                    currentEntity = entity;
                                    showNoDataText(0);
                                    loadAsyncData(currentEntity);
                                }
                            } else {
                                notifyEmpty(false);
                            }
                            setNetErrorVisible(true);
                            ZhiDaHelper.hideWaitingDialog();
                        }
                    }
                    break;
                }
            } catch (final Exception e) {
                LogUtils.e1("e=" + e);
            }
        }

        // Handles transport failures for the current range's tag only, using the DataError's code
        // for the empty text. The extra yesterday request gets no handling here.
        @Override
        public void onLoadDataError(int tag, DataManager.DataError error) {
            LogUtils.d1("id=" + tag + ",error=" + error);
            switch (tag) {
                case R.string.wheel_item_last_seven_day:
                case R.string.wheel_item_last_fourteen_day:
                case R.string.wheel_item_last_thirty_day:
                case R.string.wheel_item_yesterday: {
                    if (reportDate == tag) {
                        ZhiDaHelper.hideWaitingDialog();
                        showNoDataText(error.getErrorCode());
                        notifyEmpty(false);
                    }
                }
                break;
            }
        }

        // Shows an empty state by sending a ListEmptyEntity through the async task, which turns it
        // into a DataErrorEntity for the summary card. The message is set only when showDialog is
        // true.
        private void notifyEmpty(boolean showDialog) {
            ListEmptyEntity entity = new ListEmptyEntity();
            if (showDialog) {
                Context context = getContext();
                if (context != null)
                    entity.mMsg = context.getString(R.string.report_invalid_date_time);
            }
            loadAsyncData(entity);
        }
    };

    /**
     * Does the summing on a background thread and applies the result on the main thread.
     * loadAsyncData creates a new task for each call, because an AsyncTask instance can run only
     * once.
     */
    private class AsyncTaskEx extends AsyncTask<ZhiDaEntity, Void, List<DataEntity>> {

        @Override
        protected List<DataEntity> doInBackground(ZhiDaEntity... params) {
            return parseEntities(params);
        }

        @Override
        protected void onPostExecute(List<DataEntity> value) {
            handleResult(value);
        }

        private List<DataEntity> parseEntities(ZhiDaEntity... params) {
            List<DataEntity> list = null;
            try {
                // Only the first argument is used. The entity's class picks the builder, and an
                // unknown class, a null entity or an exception gives null.
                ZhiDaEntity entity = (params != null && params.length > 0 ? params[0] : null);
                if (entity != null) {
                    if (entity instanceof ZhiDaReportList) {
                        list = buildReportEntities((ZhiDaReportList) entity);
                    } else if (entity instanceof ZhiDaHummerOrderList) {
                        list = buildOrderSummaryEntities((ZhiDaHummerOrderList) entity);
                    } else if (entity instanceof ZhiDaHummerCouponList) {
                        list = buildCouponSummaryEntities((ZhiDaHummerCouponList) entity);
                    } else if (entity instanceof ListEmptyEntity) {
                        list = buildEmptyEntities((ListEmptyEntity) entity);
                    }
                }
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
            return list;
        }

        /**
         * For the yesterday visit report, only error entities reach the summary card, because its
         * normal totals come from the extra day-level reply. The chart is rebuilt every time. The
         * channel list is rebuilt except in that mode, where the extra reply fills it.
         */
        private void handleResult(List<DataEntity> value) {
            LogUtils.v1("value=" + value + "," + (value != null ? value.size() : 0));
            if(reportType == R.string.card_report_visit && reportDate == R.string.wheel_item_yesterday ) {
                if(value != null && value.size() > 0 && (value.get(0) instanceof DataErrorEntity))
                    updateView(value);
            } else {
                updateView(value);
            }
            updateLineChart();
            if(reportType != R.string.card_report_visit || reportDate != R.string.wheel_item_yesterday ) {
                updateChannelList();
            }
        }

        /**
         * The first element's class decides how the card is updated: an error entity goes to
         * updateData, and anything else replaces the list. A null or empty list leaves the card
         * unchanged.
         */
        private void updateView(List<DataEntity> value) {
            if (value == null || value.isEmpty()) {
                return;
            }
            DataEntity entity = value.get(0);
            if (cardSummary != null) {
                if(entity instanceof DataErrorEntity) {
                    cardSummary.updateData(entity);
                } else {
                    cardSummary.updateList(value);
                }
            }
        }
    }

    /**
     * params may be null; the task then produces a null list, and the summary card is left as it
     * was.
     */
    private void loadAsyncData(ZhiDaEntity params) {
        new AsyncTaskEx().execute(params);
    }

    /**
     * A null entity still gives one DataErrorEntity, just without a message.
     */
    private static List<DataEntity> buildEmptyEntities(ListEmptyEntity entity) {
        List<DataEntity> list = new ArrayList<DataEntity>();
        DataErrorEntity e = new DataErrorEntity();
        if (entity != null) {
            e.mMsg = entity.mMsg;
        }
        list.add(e);
        return list;
    }

    /**
     * Builds three summary tiles: PV, UV and added customers. An empty reply puts "0" in each
     * tile.
     */
    private static List<DataEntity> buildReportEntities(ZhiDaReportList entity) {
        List<DataEntity> list = new ArrayList<DataEntity>();
        ZhiDaReportEntity total = ReportAnalyseFragment.sumReportEntity(entity);
        if (total != null) {
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_pv,
                    total.getValue(ReportType.TYPE_PV)));
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_uv,
                    total.getValue(ReportType.TYPE_UV)));
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_add_customer,
                    total.getValue(ReportType.TYPE_ADD_CUSTOMER)));
        } else {
            list.add(ReportEntity.newEntity(R.string.wheel_item_pv, "0"));
            list.add(ReportEntity.newEntity(R.string.wheel_item_uv, "0"));
            list.add(ReportEntity.newEntity(R.string.wheel_item_add_customer, "0"));
        }
        return list;
    }

    /**
     * This builder is not static because the money units come from getContext(). The amount goes
     * through formatMoneyEx, and conversion is the orders-over-UV ratio from sumOrderEntity. An
     * empty reply uses the placeholders "0", "0.00" and "0.00%".
     */
    private List<DataEntity> buildOrderSummaryEntities(ZhiDaHummerOrderList entity) {
        List<DataEntity> list = new ArrayList<DataEntity>();
        ZhiDaHummerOrderEntity total = ReportAnalyseFragment.sumOrderEntity(entity);
        if (total != null) {
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_order_num,
                    total.getValue(HummerOrderType.TYPE_TOTAL_NUM)));
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_order_amount,
                    CommonUtils.formatMoneyEx(total.getValue(HummerOrderType.TYPE_TOTAL_AMOUNT),
                            WidgetUtils.getMoneyUnits(getContext()))));
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_order_conversion,
                    total.getValue(HummerOrderType.TYPE_CONVERSION)));
        } else {
            list.add(ReportEntity.newEntity(R.string.wheel_item_order_num, "0"));
            list.add(ReportEntity.newEntity(R.string.wheel_item_order_amount, "0.00"));
            list.add(ReportEntity.newEntity(R.string.wheel_item_order_conversion, "0.00%"));
        }
        return list;
    }

    /**
     * Builds five coupon tiles in menu order. The rates come precomputed from sumCouponEntity, and
     * an empty reply uses zero placeholders.
     */
    private static List<DataEntity> buildCouponSummaryEntities(ZhiDaHummerCouponList entity) {
        List<DataEntity> list = new ArrayList<DataEntity>();
        ZhiDaHummerCouponEntity total = ReportAnalyseFragment.sumCouponEntity(entity);
        if (total != null) {
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_coupon_pv,
                    total.getValue(HummerCouponType.TYPE_PV)));
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_coupon_recv_num,
                    total.getValue(HummerCouponType.TYPE_RECV_NUM)));
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_coupon_recv_rate,
                    total.getValue(HummerCouponType.TYPE_RECV_RATE)));
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_coupon_used_num,
                    total.getValue(HummerCouponType.TYPE_USED_NUM)));
            list.add(ReportEntity.newEntity(
                    R.string.wheel_item_coupon_used_rate,
                    total.getValue(HummerCouponType.TYPE_USED_RATE)));
        } else {
            list.add(ReportEntity.newEntity(R.string.wheel_item_coupon_pv, "0"));
            list.add(ReportEntity.newEntity(R.string.wheel_item_coupon_recv_num, "0"));
            list.add(ReportEntity.newEntity(R.string.wheel_item_coupon_recv_rate, "0.00%"));
            list.add(ReportEntity.newEntity(R.string.wheel_item_coupon_used_num, "0"));
            list.add(ReportEntity.newEntity(R.string.wheel_item_coupon_used_rate, "0.00%"));
        }
        return list;
    }

    /**
     * Offers the four date ranges and marks reportDate as selected. setInitialId is called before
     * updateList receives the items.
     */
    private void initCardSelector() {
        final int[] ids = { R.string.wheel_item_yesterday,
                R.string.wheel_item_last_seven_day,
                R.string.wheel_item_last_fourteen_day,
                R.string.wheel_item_last_thirty_day };
        final List<CardEntity> list = new ArrayList<CardEntity>();
        for (int i = 0; i < ids.length; i++) {
            list.add(new CardEntity(ids[i]));
        }
        if (cardSelector != null) {
            cardSelector.setInitialId(reportDate);
            cardSelector.setOnClickListener(this);
            cardSelector.updateList(list);
        }
    }

    /**
     * Called with the text of the chosen popup item, which nameToIdMap turns back into an id.
     * Choosing the current metric again does nothing. Otherwise the chart and channel list are
     * rebuilt from the held reply without a new request.
     */
    private CardLineChart.OnPopupItemChangedListener popupItemListener = new CardLineChart.OnPopupItemChangedListener() {

        @Override
        public void onPopupItemChanged(final String item) {
            int id = nameToIdMap.get(item);
            if (id != selectedItemId) {
                selectedItemId = id;
                updateLineChart();
                updateChannelList();
            }
        }
    };

    /**
     * Builds both maps from ReportHelper.ALL_IDS in one pass, so each id's text is looked up only
     * once.
     */
    private void initIdMaps(final Context context) {
        idStrings = new SparseArray<String>();
        nameToIdMap = new HashMap<String, Integer>();
        for (int i = 0; i < ReportHelper.ALL_IDS.length; i++) {
            String s = context.getString(ReportHelper.ALL_IDS[i]);
            idStrings.put(ReportHelper.ALL_IDS[i], s);
            nameToIdMap.put(s, ReportHelper.ALL_IDS[i]);
        }
    }

    /**
     * Ids missing from idStrings become null entries, because SparseArray.get returns null for a
     * missing key.
     */
    private String[] toStrings(int[] ids) {
        String[] strs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            strs[i] = idStrings.get(ids[i]);
        }
        return strs;
    }

    /**
     * Passing true hides the error view and passing false shows it.
     */
    private void setNetErrorVisible(boolean hasNet) {
        if (netErrorView != null) {
            netErrorView.setVisibility(hasNet ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Subscribes to network events on the application context and starts the first load. loadData
     * reads zhiDaEntity, which buildSelfContent assigns. The subscription is released in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkSubscriber.subsribe(getContext().getApplicationContext());
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        networkSubscriber.unsubscribe();
    }

    /**
     * Reacts to connectivity changes. The error view follows the current state, and a regained
     * connection triggers a full reload for the current kind and date.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {

        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            handleNetworkAction(msg);
        }

        private void handleNetworkAction(final TplEventHub.OnNetworkAction action) {
            LogUtils.d1("isNetworkConnected=" + action.isNetworkConnected);
            setNetErrorVisible(action.isNetworkConnected);
            if (action.isNetworkConnected) {
                reload();
            }
        }
    };
}
