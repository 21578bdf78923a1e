/*
 * Drives a dashboard screen that shows statistics, plugin and order cards for the currently
 * selected app, keyed by its app id. A load fetches two server responses through the data manager
 * under MSG_HUMMER_INFO and MSG_ORDER_INFO, and the shared listener feeds each successful one into
 * loadStatistics. loadStatistics merges that response with rows in the local database on a
 * background task and pushes the result to the statistics card. Plugins come from the same
 * database, seeded from a bundled JSON resource when needed. isLoading and the pull-to-refresh
 * state keep refreshes from overlapping, and event-hub subscriptions made in onCreate and dropped
 * in onDestroy trigger reloads when the network or the selected app changes.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.baidu.clouda.mobile.bundle.order.manager.OrderManagerHelper;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.PluginEntity;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.RestoreMsgEntity;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.StatisticsEntity;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.ZhiDaTodayOrderInfo;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaGetOrderAppInfo;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerGetInfo;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshScrollView;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.PluginReflect;
import com.baidu.clouda.mobile.utils.RawJsonLoader;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.baidu.sumeru.lightapp.stat.StatisticPoster;
import com.baidu.sumeru.lightapp.stat.StatisticThread;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click and pull-to-refresh listener, so the cards and the refresh view report
 * back to onClick and onRefresh.
 */
public class ZhiDaWorkbenchFragment extends FrwFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

    private static final int MSG_NONE = 0;
    /**
     * Request id for the hummer server call, passed to DataManager.loadData and matched again in
     * loadDataListener; the handler also uses it as a message code that triggers requestRefresh.
     */
    private static final int MSG_HUMMER_INFO = 0x301;
    /**
     * Message code whose object is a hummer info that the handler passes to loadStatistics.
     */
    private static final int MSG_STATISTICS_UPDATE = 0x302;
    /**
     * Request id for today's order call; its results go to loadStatistics but never end the
     * refresh.
     */
    private static final int MSG_ORDER_INFO = 0x303;
    @ViewInject(R.id.swipeRefreshLayout)
    private PullToRefreshScrollView refreshLayout;
    @ViewInject(R.id.statisticCard)
    private CardStatisticPager statisticPager;
    @ViewInject(R.id.pluginCard)
    private CardPlugin pluginCard;
    @ViewInject(R.id.orderCard)
    private CardOrder orderCard;
    @ViewInject(R.id.netError)
    private View netErrorView;
    /**
     * Set in buildSelfContent and used by every later step, including onCreate and the background
     * tasks.
     */
    private Context context;
    /**
     * True while a request started by requestRefresh is pending; finishRefresh clears it.
     */
    private boolean isLoading = false;
    /**
     * Makes the initial load in onActivityCreated run once per fragment instance.
     */
    private boolean isFirstLoad = true;

    @SuppressLint("InflateParams")
    @Override
    public void buildSelfContent() {
        context = getContext();
        // Inflated without a parent, which is why the InflateParams lint warning is suppressed.
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_zhida_workbench, null);
        ViewUtils.inject(this, mFragmentView);
        // Cached app entity; the background tasks reload it only when it is still null.
        currentZhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        // Shows the error view at once when offline; later changes arrive through
        // networkSubscriber.
        updateNetworkError(CrmApplication.isNetworkConnected());

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
        if (statisticPager != null) {
            statisticPager.setOnClickListener(this);
        }
        if (orderCard != null) {
            // The order card gets its fixed status items here, before any data arrives.
            orderCard.updateList(buildOrderList());
            orderCard.setOnClickListener(this);
        }
        if (pluginCard != null) {
            pluginCard.setOnClickListener(this);
        }
    }

    /**
     * 订单模块显示的订单状态项
     */
    private List<OrderEntity> buildOrderList() {
        Context context = this.context;
        // Each entry pairs a status label with its icon selector; the list order is the display
        // order of the five items.
        List<OrderEntity> list = new ArrayList<>();
        list.add(OrderEntity.newEntity(context, R.string.status_no_pay, R.drawable.workbench_order_icon_nopay_selector));
        list.add(OrderEntity.newEntity(context, R.string.status_successful_trade,
                R.drawable.workbench_order_icon_trade_selector));
        list.add(OrderEntity.newEntity(context, R.string.status_reservation_success,
                R.drawable.workbench_order_icon_reservation_selector));
        list.add(OrderEntity.newEntity(context, R.string.status_total_refund,
                R.drawable.workbench_order_icon_refund_selector));
        list.add(OrderEntity.newEntity(context, R.string.status_have_close,
                R.drawable.workbench_order_icon_close_selector));
        return list;
    }

    /**
     * Selected app whose id keys every server request and database query; replaced in
     * handleGlobalAction when the selection changes, and may be assigned from the background
     * tasks.
     */
    private SimpleZhiDaEntity currentZhiDaEntity;
    private StatisticsEntity statisticsPlaceholder;
    private WaitingEntity statisticsWaiting;

    private StatisticsEntity getStatisticsPlaceholder() {
        if (statisticsPlaceholder == null) {
            statisticsPlaceholder = new StatisticsEntity();
            statisticsPlaceholder.appId = null;
        }
        return statisticsPlaceholder;
    }

    private WaitingEntity getStatisticsWaiting() {
        if (statisticsWaiting == null) {
            statisticsWaiting = new WaitingEntity();
            statisticsWaiting.waitingId = R.string.workbench_data_waiting;
            statisticsWaiting.waitingMsg = context.getString(R.string.workbench_data_waiting);
        }
        return statisticsWaiting;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads cached statistics and plugins first (with no server data, values come from the
        // database or default to "0") and then starts the network refresh.
        if (isFirstLoad) {
            isFirstLoad = false;
            loadStatistics(null, null);
            loadPlugins();
            requestRefresh();
        }
    }

    private void requestRefresh() {
        // Skips when a pull gesture is already active or a request is pending, so network events
        // and app switches don't send duplicate requests.
        if (!refreshLayout.isRefreshing() && !isLoading) {
            isLoading = true;
            loadData(currentZhiDaEntity);
        }
    }

    /**
     * Ends the spinner and releases the isLoading guard; every path that ends a refresh must come
     * here, or later refreshes stay blocked.
     */
    private void finishRefresh(boolean successful) {
        if (refreshLayout != null) {
            refreshLayout.onRefreshComplete(successful);
        }
        isLoading = false;
    }

    /**
     * 从服务端拉取Order数据
     */
    private void loadOrderData(SimpleZhiDaEntity currentZhiDaEntity) {
        String appId = ZhiDaHelper.getZhiDaId(currentZhiDaEntity);
        if (!TextUtils.isEmpty(appId)) {
            CommonUtils.getDateBefore(0);
            // Builds today's order query for the app, attaches the shared listener and adds the
            // hash parameter before sending it under MSG_ORDER_INFO.
            DataParam param = OrderManagerHelper.appendListener(
                    OrderManagerHelper.buildTodayOrderParam(context, appId), loadDataListener);
            OrderManagerHelper.appendHashParam(context, param);
            getFrwContext().getDataManager()
                    .loadData(MSG_ORDER_INFO, param, 2);
        }
    }

    /**
     * 从服务端拉取数据
     */
    private void loadData(SimpleZhiDaEntity currentZhiDaEntity) {
        String appId = ZhiDaHelper.getZhiDaId(currentZhiDaEntity);
        if (!TextUtils.isEmpty(appId)) {
            // The hummer_get_info request returns one non-array ZhiDaHummerGetInfo for the app,
            // delivered to loadDataListener.
            DataParam param = new DataParam.Builder()
                    .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.hummer_get_info)
                    .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                    .setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
                    .setClass(ZhiDaHummerGetInfo.class)
                    .setOnLoadDataListener(loadDataListener)
                    .build();
            // Adds the hash parameter to the request before it is sent.
            BaiduAppSSOJni.appendHashParam(context, param);
            getFrwContext().getDataManager()
                    .loadData(MSG_HUMMER_INFO, param, 2);
            // The order request goes out right after, so the two responses may arrive in either
            // order and each is merged separately.
            loadOrderData(currentZhiDaEntity);
        } else {
            // Without an app id nothing is sent, so the refresh must be closed here to reset
            // isLoading.
            finishRefresh(false);
        }
    }

    /**
     * 查询统计数据
     */
    private void loadStatistics(final ZhiDaHummerGetInfo hummerInfo, ZhiDaGetOrderAppInfo orderAppInfo) {
        // Runs the merge off the main thread; the two arguments travel through execute and come
        // back as params.
        new AsyncTask<ZhiDaEntity, Void, List<DataEntity>>() {
            @Override
            protected List<DataEntity> doInBackground(ZhiDaEntity... params) {
                List<DataEntity> result = null;
                try {
                    Context fragmentContext = context;
                    ZhiDaHummerGetInfo hummerInfo = null;
                    ZhiDaGetOrderAppInfo orderAppInfo = null;
                    // execute always passes two slots here, so both are read; either may be null
                    // when only one server response is being merged, or none at all.
                    if (params != null && params.length > 1) {
                        hummerInfo = (ZhiDaHummerGetInfo) params[0];
                        orderAppInfo = (ZhiDaGetOrderAppInfo) params[1];
                    }
                    ZhiDaTodayOrderInfo todayOrderInfo = ZhiDaTodayOrderInfo.fromOrderInfo(orderAppInfo);
                    // Falls back to the stored selection when no app entity has been cached yet.
                    if (currentZhiDaEntity == null) {
                        currentZhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(fragmentContext);
                    }
                    String appId = ZhiDaHelper.getZhiDaId(currentZhiDaEntity);
                    LogUtils.v1("appId=" + appId + ",hummerInfo=" + hummerInfo + ",orderInfo=" + todayOrderInfo);
                    // With no app id the result stays null, which onPostExecute still forwards to
                    // the card.
                    if (!TextUtils.isEmpty(appId)) {
                        DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(fragmentContext);
                        List<DataEntity> statisticsList = mergeStatistics(hummerInfo, todayOrderInfo, appId, dbUtils);
                        RestoreMsgEntity restoreMsg = ZhiDaHelper.getSwitchObjectFromSp(fragmentContext);
                        // Statistics are shown by default when no saved switch object exists; a
                        // saved showDataStatus of false makes the card receive an empty list.
                        boolean showStatistics = restoreMsg != null ? restoreMsg.showDataStatus : true;
                        result = filterInWorkbench(statisticsList, showStatistics);
                    }
                } catch (Exception e) {
                    // Any database or cast failure is logged and yields null instead of ending the
                    // task with an exception.
                    LogUtils.e1("e=" + e);
                }
                return result;
            }

            // Keeps only entries flagged for the workbench; returns an empty, never null, list
            // when hidden or when there is nothing to filter.
            private List<DataEntity> filterInWorkbench(List<DataEntity> statisticsList, boolean showStatistics) {
                List<DataEntity> result = new ArrayList<>();
                if (statisticsList != null && showStatistics) {
                    for (DataEntity dataEntity : statisticsList) {
                        StatisticsEntity statistics = (StatisticsEntity) dataEntity;
                        if (statistics.statInWorkbench) {
                            result.add(statistics);
                        }
                    }
                }
                return result;
            }

            // Merges fresh server values into the stored rows for this app and writes the result
            // back, so values persist between loads.
            private List<DataEntity> mergeStatistics(ZhiDaHummerGetInfo hummerInfo, ZhiDaTodayOrderInfo orderInfo, String appId, DbUtils dbUtils) throws DbException {
                List<DataEntity> result;
                List<DataEntity> localList = dbUtils.findAll(Selector.from(StatisticsEntity.class)
                        .where("appId", "=", appId));
                // With stored rows, each HummerType is matched against them; otherwise
                // buildStatisticsList makes a full fresh set.
                if (localList != null && localList.size() > 0) {
                    result = new ArrayList<>();
                    // One probe entity is reused for every type; only its fields change per loop,
                    // and it is never added to the result itself.
                    StatisticsEntity statisticsEntity = new StatisticsEntity();
                    statisticsEntity.appId = appId;
                    for (ZhiDaHummerGetInfo.HummerType hummerType : ZhiDaHummerGetInfo.HummerType.values()) {
                        statisticsEntity.statType = hummerType.name();
                        statisticsEntity.statInWorkbench = true;
                        // order_count and total_amount come from today's order info; all other
                        // types come from the hummer info, with "0" when the source is null.
                        if (hummerType == ZhiDaHummerGetInfo.HummerType.order_count
                                || hummerType == ZhiDaHummerGetInfo.HummerType.total_amount) {
                            statisticsEntity.statValue = orderInfo != null ? orderInfo.getDataByType(hummerType, "0") : "0";
                        } else {
                            statisticsEntity.statValue = hummerInfo != null ? hummerInfo.getDataByType(hummerType, "0") : "0";
                        }
                        // Matching depends on StatisticsEntity's equality, which decides whether a
                        // stored row is found for this type.
                        int index = localList.indexOf(statisticsEntity);
                        if (index >= 0) {
                            StatisticsEntity localEntity = (StatisticsEntity) localList.get(index);
                            // A stored value is overwritten only when its own source was supplied.
                            // Example: a hummer response arrives with orderInfo null, so
                            // order_count keeps its stored value while the hummer types take the
                            // new ones.
                            if (hummerType == ZhiDaHummerGetInfo.HummerType.order_count
                                    || hummerType == ZhiDaHummerGetInfo.HummerType.total_amount) {
                                if (orderInfo != null) {
                                    localEntity.statValue = statisticsEntity.statValue;
                                }
                            } else {
                                if (hummerInfo != null) {
                                    localEntity.statValue = statisticsEntity.statValue;
                                }
                            }
                            result.add(localEntity);
                        } else {
                            // A type with no stored row gets a new entity, with "0" when its
                            // source is missing.
                            StatisticsEntity serverEntity = new StatisticsEntity();
                            serverEntity.appId = statisticsEntity.appId;
                            serverEntity.statType = hummerType.name();
                            serverEntity.statInWorkbench = true;
                            serverEntity.statValue = statisticsEntity.statValue;
                            result.add(serverEntity);
                        }
                    }
                    // Stored rows whose type is not a current HummerType are not in the result, so
                    // they are neither updated nor returned.
                    dbUtils.saveOrUpdateAll(result);
                } else {
                    // First load for this app: every type starts at the server value or "0" and is
                    // stored flagged for the workbench.
                    result = buildStatisticsList(appId, hummerInfo, orderInfo);
                    dbUtils.saveOrUpdateAll(result);
                }
                return result;
            }

            // Runs on the main thread and replaces the statistics card content with the list,
            // which may be null or empty.
            @Override
            protected void onPostExecute(List<DataEntity> dataEntities) {
                LogUtils.v1("value=" + dataEntities + "," + (dataEntities != null ? dataEntities.size() : 0));
                if (statisticPager != null) {
                    statisticPager.updateList(dataEntities);
                }
            }
        }.execute(hummerInfo, orderAppInfo);
    }

    /**
     * Builds one entity per HummerType in enum order, taking order_count and total_amount from
     * today's order info and the rest from hummer info; e.g. with both sources null every value is
     * "0".
     */
    private static List<DataEntity> buildStatisticsList(String appId, ZhiDaHummerGetInfo hummerInfo, ZhiDaTodayOrderInfo todayOrderInfo) {
        List<DataEntity> result = new ArrayList<>();
        for (ZhiDaHummerGetInfo.HummerType hummerType : ZhiDaHummerGetInfo.HummerType.values()) {
            StatisticsEntity entity = new StatisticsEntity();
            entity.appId = appId;
            entity.statType = hummerType.name();
            entity.statInWorkbench = true;
            if (hummerType == ZhiDaHummerGetInfo.HummerType.order_count
                    || hummerType == ZhiDaHummerGetInfo.HummerType.total_amount) {
                entity.statValue = todayOrderInfo != null ? todayOrderInfo.getDataByType(hummerType, "0") : "0";
            } else {
                entity.statValue = hummerInfo != null ? hummerInfo.getDataByType(hummerType, "0") : "0";
            }
            result.add(entity);
        }
        return result;
    }

    /**
     * 查询插件数据
     */
    private void loadPlugins() {
        // Reads the plugin rows for the current app on a background task and shows those marked
        // for the workbench.
        new AsyncTask<Void, Void, List<DataEntity>>() {
            @Override
            protected List<DataEntity> doInBackground(Void... params) {
                List<DataEntity> result = null;
                try {
                    Context fragmentContext = context;
                    if (currentZhiDaEntity == null) {
                        currentZhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(fragmentContext);
                    }
                    String appId = ZhiDaHelper.getZhiDaId(currentZhiDaEntity);
                    if (!TextUtils.isEmpty(appId)) {
                        DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(fragmentContext);
                        // The PluginShop2Map row serves as a marker that the bundled plugins were
                        // seeded for this app.
                        PluginEntity reportData = dbUtils.findFirst(Selector
                                .from(PluginEntity.class)
                                .where(WhereBuilder.b("appId", "=", appId)
                                        .and("pluginName", "=", "PluginShop2Map")));
                        LogUtils.v1("appId=" + appId + ",entity=" + reportData);
                        // When the marker is absent, all plugin rows for the app are deleted and
                        // replaced by the bundled list from R.raw.buildin_plugins, each bound to
                        // the app and flagged for the workbench; this also drops any plugin
                        // selection stored for that app.
                        if (reportData == null) {
                            dbUtils.delete(PluginEntity.class, WhereBuilder.b("appId", "=", appId));
                            List<PluginEntity> first = Arrays.asList(RawJsonLoader.load(fragmentContext, R.raw.buildin_plugins, PluginEntity[].class));
                            for (int i = 0; i < first.size(); i++) {
                                PluginEntity entity = first.get(i);
                                entity.appId = appId;
                                entity.pluginInWorkbench = true;
                            }
                            dbUtils.saveAll(first);
                        }
                        // Only rows whose pluginInWorkbench column equals "1" are returned to the
                        // card.
                        result = dbUtils.findAll(Selector
                                .from(PluginEntity.class)
                                .where("appId", "=", appId)
                                .and("pluginInWorkbench", "=", "1"));
                    }
                } catch (Exception e) {
                    // Failures are logged and leave the result null.
                    LogUtils.e1("e=" + e);
                }
                return result;
            }

            // Runs on the main thread and replaces the plugin card content.
            @Override
            protected void onPostExecute(List<DataEntity> dataEntities) {
                LogUtils.v1("value=" + dataEntities + "," + (dataEntities != null ? dataEntities.size() : 0));
                if (pluginCard != null) {
                    pluginCard.updateList(dataEntities);
                }
            }
        }.execute();
    }

    private WaitingEntity pluginWaiting;

    private WaitingEntity getPluginWaiting() {
        if (pluginWaiting == null) {
            pluginWaiting = new WaitingEntity();
            pluginWaiting.waitingId = R.string.workbench_plugin_waiting;
            pluginWaiting.waitingMsg = context.getString(R.string.workbench_plugin_waiting);
        }
        return pluginWaiting;
    }

    @OnClick({R.id.contentView, R.id.errorReload})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.errorReload: {
                // The error view's reload button opens the settings screen rather than retrying
                // the request.
                ActivityUtils.gotoSettingUi(context);
                break;
            }
            default: {
                Context clickContext = context;
                // Views carry their model in the tag, and the tag's type picks the handler; a tag
                // of any other type, or none, does nothing.
                Object entity = v.getTag();
                if (entity instanceof CardEntity) {                     //插件 统计 订单 模块的next button&添加按钮
                    CardEntity cardEntity = (CardEntity) entity;
                    handleCardEntityClick(clickContext, cardEntity);
                } else if (entity instanceof OrderEntity) {             //订单模块的订单状态项
                    OrderEntity orderEntity = (OrderEntity) entity;
                    handleOrderClick(clickContext, orderEntity);
                }else if (entity instanceof PluginEntity) {             //插件模块
                    PluginEntity pluginEntity = (PluginEntity) entity;
                    handlePluginClick(clickContext, pluginEntity);
                } else if (entity instanceof WaitingEntity) {           //插件模块的添加插件button
                    WaitingEntity waitingEntity = (WaitingEntity) entity;
                    handleWaitingClick(clickContext, waitingEntity);
                }
            }
            break;
        }
    }
    
    private void handleCardEntityClick(Context context,CardEntity cardEntity) {
        // Cards are told apart by the resource id of their subtitle text.
        switch (cardEntity.subTitleId) {
            case R.string.card_statistic_add: {         // statistic card 添加按钮
                ActivityUtils
                        .startSlidrActivity(context, ActivityUtils.FrwBusType.raw_stat_list_select, null, null);
                break;
            }
            case R.string.card_plugin_add: {            // plugin card 添加按钮
                ActivityUtils
                        .startSlidrActivity(context, ActivityUtils.FrwBusType.raw_plugin_list_select, null, null);
                break;
            }
            case R.string.card_order_step_to: {         // order card 跳转按钮
                // The order card link opens the order list with all pay statuses and the last-week
                // date range, after recording a module statistic for the app.
                String pay = context.getString(R.string.status_pay_all);
                String lastWeek = context.getString(R.string.order_last_week);
                Intent orderListIntent = new FrwIntent.Builder(context, null)
                        .setString("extra_order_pay_status", pay)
                        .setString("extra_order_date", lastWeek)
                        .build();
                String appId = ZhiDaHelper.getZhiDaId(currentZhiDaEntity);
                StatUtils.insertDataModuleInfo(this.context, appId, 5);
                ActivityUtils.startSlidrActivity(context, ActivityUtils.FrwBusType.raw_slidr_plugin_order_list, null,
                        orderListIntent);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Opens the order list filtered by the tapped status item's pay status and date, after
     * recording a module statistic.
     */
    private void handleOrderClick(Context context,OrderEntity orderEntity) {
        Intent orderListIntent = new FrwIntent.Builder(context, null)
                .setString("extra_order_pay_status", orderEntity.orderPayStatus)
                .setString("extra_order_date", orderEntity.orderDate)
                .build();
        StatUtils.insertDataModuleInfo(context, ZhiDaHelper.getZhiDaId(currentZhiDaEntity),
                6);
        ActivityUtils.startSlidrActivity(context, ActivityUtils.FrwBusType.raw_slidr_plugin_order_list, null,
                orderListIntent);
    }
    
    private void handlePluginClick(Context context, PluginEntity pluginEntity) {
        // pluginType is an ordinal into PluginType; values outside the range are ignored, e.g.
        // with three types a stored 3 fails the check, as does an empty plugin name.
        if (!TextUtils.isEmpty(pluginEntity.pluginName) && (pluginEntity.pluginType >= 0
                && pluginEntity.pluginType < PluginEntity.PluginType.values().length)) {
            PluginEntity.PluginType pluginType = PluginEntity.PluginType.values()[pluginEntity.pluginType];
            String appId = ZhiDaHelper.getZhiDaId(currentZhiDaEntity);
            switch (pluginType) {
                case TYPE_BUILTIN: {
                    // A class beginning with "@" names a slidr screen:
                    // "@raw_slidr_plugin_commodity" becomes "raw_slidr_plugin_commodity" after
                    // substring(1); the two named screens also record a module statistic first.
                    if (pluginEntity.pluginClass.startsWith("@")) {
                        if (pluginEntity.pluginClass.equalsIgnoreCase("@raw_slidr_plugin_report_summary")) {
                            StatUtils.insertDataModuleInfo(context, appId,
                                    11);
                        } else if (pluginEntity.pluginClass.equalsIgnoreCase("@raw_slidr_plugin_commodity")){
                            LogUtils.d("appId", "appid is %s", appId);
                            StatUtils.insertDataModuleInfo(context, appId,
                                    12);
                        }
                        String slidr = pluginEntity.pluginClass.substring(1);
                        ActivityUtils.startSlidrActivity(context, slidr, null, null);
                    } else {
                        // Other built-in classes start as plugin activities with no APK path.
                        ActivityUtils.startPluginActivity(context, null, pluginEntity.pluginClass);
                    }
                    break;
                }
                case TYPE_EXTERNAL: {
                    // External plugins start from the APK path derived from plugin name and
                    // version.
                    String apkPath = PluginReflect.getApkPath(context,
                            pluginEntity.pluginName, pluginEntity.pluginVersion);
                    ActivityUtils.startPluginActivity(context, apkPath, pluginEntity.pluginClass);
                    break;
                }
                case TYPE_WEBAPP: {
                    // Fast repeated taps are dropped so the web page opens once per tap burst.
                    if (!WidgetUtils.isFastClick()) {
                        StatUtils.insertDataModuleInfo(context, appId,
                                10);
                        ActivityUtils.startJssdkActivity(context, pluginEntity.pluginUrl, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    private void handleWaitingClick(Context context, WaitingEntity waitingEntity) {
        // Only the plugin waiting item acts; it opens the plugin selection list.
        if (waitingEntity.waitingId == R.string.workbench_plugin_waiting) {
            ActivityUtils.startSlidrActivity(context, ActivityUtils.FrwBusType.raw_plugin_list_select, null, null);
        }
    }


    /**
     * Shows the error view when disconnected and hides it when connected.
     */
    private void updateNetworkError(boolean isConnected) {
        if (netErrorView != null) {
            netErrorView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes with the application context; both subscriptions are released in onDestroy.
        // context must already be set here, since it is dereferenced.
        globalActionSubscriber.subsribe(context.getApplicationContext());
        networkSubscriber.subsribe(context.getApplicationContext());
        if (CrmApplication.isNetworkConnected()) {
            // Statistic data is posted on the statistic thread only when the device is online and
            // StatUtils reports a first run.
            if (StatUtils.isFirstTime(context)) {
                LogUtils.d2("debug_api", " StatisticThread : isFirstTime ");
                StatisticThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        StatisticPoster.getInstance(context).sendStatisticData();
                    }
                });
            } else {
                LogUtils.d2("debug_api", " StatisticThread : isNotFirstTime");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        globalActionSubscriber.unsubscribe();
        networkSubscriber.unsubscribe();
    }

    /**
     * A pull comes from the refresh view itself, so requestRefresh's isRefreshing check would
     * reject it; loadData is called directly without setting isLoading, and a pull while a request
     * is pending just closes the spinner.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (!isLoading) {
            loadData(currentZhiDaEntity);
        } else {
            if (refreshLayout != null) {
                refreshLayout.onRefreshComplete();
            }
        }
    }

    /**
     * Shared by both requests and dispatched by request id.
     */
    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataComplete(int id, List<?> data) {
            switch (id) {
                case MSG_HUMMER_INFO: {
                    // Only a single-element response is used; error responses check the user's
                    // validity and are logged, successful ones are merged into statistics.
                    if (data != null && data.size() == 1) {
                        ZhiDaHummerGetInfo hummerInfo = (ZhiDaHummerGetInfo) data.get(0);
                        if (ZhiDaProtocol.isErrorResponse(hummerInfo)) {
                            ZhiDaHelper.checkUserValid(context, hummerInfo);
                            LogUtils.d1("debug_api", "error_code=" + hummerInfo.errorCode + ",error_msg=" + hummerInfo.errorMsg + ",id=" + id);
                        } else {
                            loadStatistics(hummerInfo, null);
                        }
                        // Any hummer response, even an error one, shows the network works, so the
                        // error view is hidden.
                        updateNetworkError(true);
                    }
                    // Ends the refresh whenever the hummer request completes, even with unusable
                    // data; the order request never ends it.
                    finishRefresh(true);
                    break;
                }
                case MSG_ORDER_INFO: {
                    // Same handling as the hummer case, but the order info goes in the second slot
                    // of loadStatistics, and the refresh and error view are left alone.
                    if (data != null && data.size() == 1) {
                        ZhiDaGetOrderAppInfo orderAppInfo = (ZhiDaGetOrderAppInfo) data.get(0);
                        if (ZhiDaProtocol.isErrorResponse(orderAppInfo)) {
                            ZhiDaHelper.checkUserValid(context, orderAppInfo);
                            LogUtils.d1("debug_api", "error_code=" + orderAppInfo.errorCode + ",error_msg=" + orderAppInfo.errorMsg + ",id=" + id);
                        } else {
					        loadStatistics(null, orderAppInfo);
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onLoadDataError(int id, DataManager.DataError dataError) {
            switch (id) {
                case MSG_HUMMER_INFO: {
                    // Only a hummer failure closes the refresh; order failures are just logged.
                    finishRefresh(false);
                    break;
                }
            }
            LogUtils.d1("debug_api", "dataError=" + dataError.toString() + ",id=" + id);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STATISTICS_UPDATE: {
                    loadStatistics((ZhiDaHummerGetInfo) msg.obj, null);
                    break;
                }
                case MSG_HUMMER_INFO: {
                    requestRefresh();
                    break;
                }
            }
        }
    };

    /**
     * Receives network changes from the event hub.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber =
            new Subscribe<TplEventHub.OnNetworkAction>() {
                @Override
                public void onPublish(TplEventHub.OnNetworkAction msg) {
                    handleNetworkAction(msg);
                }
            };

    private void handleNetworkAction(TplEventHub.OnNetworkAction event) {
        // On reconnection a refresh starts, subject to requestRefresh's guards.
        updateNetworkError(event.isNetworkConnected);
        if (event.isNetworkConnected) {
            requestRefresh();
        }
    }

    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber =
            new Subscribe<TplEventHub.OnGlobalAction>() {
                @Override
                public void onPublish(TplEventHub.OnGlobalAction msg) {
                    handleGlobalAction(msg);
                }
            };

    private void handleGlobalAction(TplEventHub.OnGlobalAction event) {
        if (event.params == null) return;
        // The tag string is converted to a CrmParamType; unknown tags give null and are ignored.
        TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, event.params.getTag());
        if (type != null) {
            switch (type) {
                case notifyZhiDaData: {
                    SimpleZhiDaEntity newZhiDa = ZhiDaHelper.getCurrentZhiDaEntity(context);
                    // Compares references, so any different entity instance returned triggers a
                    // full reload of statistics, plugins and server data.
                    if (newZhiDa != null && newZhiDa != currentZhiDaEntity) {
                        currentZhiDaEntity = newZhiDa;
                        loadStatistics(null, null);
                        loadPlugins();
                        requestRefresh();
                    }
                    break;
                }
                case notifyStatisticsData: {
                    // Rereads statistics from the database, with no server values.
                    loadStatistics(null, null);
                    break;
                }
                case notifyPluginData: {
                    // Plugins are reloaded only when the event reports a changed selection.
                    boolean select = event.params.getBoolean(TplEventHub.CrmParamType.pluginSelectChanged, false);
                    if (select) {
                        loadPlugins();
                    }
                    break;
                }
            }
        }
    }

}
