/*
 * Shows a paged list of orders filtered by a date range, a pay status and an order type, each
 * picked from a popup button. buildSelfContent inflates and injects the views, reads the date and
 * pay-status extras, fills queryMap and positionMap from string arrays, then sets up the popups
 * and the recycler. A filter pick or a reconnect calls startRefreshing. A pull-down loads page one
 * through loadFirstPage, and an idle scroll at the bottom loads the next page. Each reply reaches
 * loadDataListener under its load-type id, which replaces or appends the rows or shows a
 * placeholder. completeRefresh then clears isLoadingData, the flag that gates further bottom
 * loads.
 */
package com.baidu.clouda.mobile.bundle.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.clouda.mobile.bundle.order.animator.adapter.AlphaInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.ScaleInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.entity.NetworkErrorEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.order.manager.OrderManagerHelper;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.popupButton.PopupAdapter;
import com.baidu.clouda.mobile.component.popupButton.PopupButton;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderList;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 订单主界面
 */
public class OrderListFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Passed to setLastPosition in resetItemAnimations so the scale-in adapter treats every row as
     * not yet shown and animates them again.
     */
    private static final int NO_POSITION = -1;

    @ViewInject(R.id.swipeRefreshLayout)
    private PullToRefreshFrameLayout refreshLayout;// 刷新部分

    @ViewInject(R.id.orderListRecycler)
    private RecyclerView recyclerView;// 显示部分采用RecyclerView方式实现

    @ViewInject(R.id.order_date_spinner)
    private PopupButton dateSpinner;// 日期状态选择spinner

    @ViewInject(R.id.order_pay_spinner)
    private PopupButton payStatusSpinner;// 支付状态选择spinner

    @ViewInject(R.id.order_type_spinner)
    private PopupButton orderTypeSpinner;// 订单类型状态选择spinner

    /**
     * Inflated on the first setNetErrorVisible call, and netErrorView keeps the result afterwards,
     * because a ViewStub can be inflated only once.
     */
    @ViewInject(R.id.netError)
    private ViewStub netErrorStub;// 网络错误显示

    private View netErrorView;

    //数据集
    private List<ZhiDaEntity> dataList;

    /**
     * Assigned from getContext in buildSelfContent; the resource lookups, toasts and requests
     * below all use it.
     */
    private Context context;

    //请求参数集灯
    private Map<String, String> queryMap;

    //记录当前选中的的item集
    private Map<String, Integer> positionMap;

    //判断是否是第一次加载数据
    private boolean isFirstLoad = true;

    //判断是否正在加载数据
    private boolean isLoadingData = true;

    //是否显示占位图(网络错误,空占位图)
    private boolean isShowingPlaceholder = false;

    //选择开始日期
    private String dateFrom = null;

    //选择结束日期
    private String dateTo = null;

    //支付状态
    private int payStatus = 0;

    //订单类型
    private int onlineType = 0;

    /**
     * Index of the selected date entry. It is package-private so OrderListPopupClickListener can
     * re-highlight it when the button is clicked, and it can also be preset from the date extra.
     */
    int dateIndex = 0;

    /**
     * Index of the selected pay-status entry, read by OrderListPopupClickListener and possibly
     * preset from the pay-status extra.
     */
    int payIndex = 0;

    /**
     * Index of the selected order-type entry, read by OrderListPopupClickListener.
     */
    int typeIndex = 0;

    /**
     * Holds the rows and sits inside an alpha adapter, which sits inside a scale adapter; changes
     * to it are announced through animationAdapter.notifyDataSetChanged.
     */
    private OrderListRecyclerAdapter listAdapter;
    private ScaleInAnimationAdapter animationAdapter;

    //布局管理器
    private BaseLinearLayoutManager layoutManager;

    /**
     * Replaced by a new instance on every showEmptyView call.
     */
    private ListEmptyEntity emptyEntity;

    /**
     * A single shared placeholder row that showNetworkError shows in place of the list.
     */
    private NetworkErrorEntity networkErrorEntity = new NetworkErrorEntity();

    /**
     * Load-type ids passed to requestData and handed back to loadDataListener, which chooses its
     * handling from them; this code only sends PAGE (first page) and MORE (next page).
     */
    private static final int LOAD_TYPE_REFRESH = 0;
    private static final int LOAD_TYPE_INIT = 1;
    private static final int LOAD_TYPE_PAGE = 2;
    private static final int LOAD_TYPE_MORE = 3;

    /**
     * 1-based number of the last requested page. loadFirstPage resets it to 1 and loadNextPage
     * advances it.
     */
    private int pageNo = 1;
    /**
     * Total order count from the last successful reply, kept as the server's string. getTotalCount
     * parses it and treats null or empty as 0.
     */
    private String totalCount = null;

    // 传入的日期筛选
    private String inputDate = null;
    // 传入的支付状态筛选
    private String inputPayStatus = null;

    /**
     * Loading row added at the end of the list while a next page is fetched.
     * clearBotttomWithoutAnim removes it only when the last row has view type 2.
     */
    private BottomEntity bottomEntity = new BottomEntity();

    /**
     * Reads the optional date and pay-status filter texts from the launching intent. Both stay
     * null when the frame context or its intent is missing.
     */
    private void readIntentParams() {
        if (getFrwContext() != null && getFrwContext().getIntent() != null) {
            FrwIntent intent = getFrwContext().getIntent();
            inputDate = intent.getString("extra_order_date");
            inputPayStatus = intent.getString("extra_order_pay_status");
        }
        LogUtils.d2("debug_api", "mInputDate=" + inputDate + ",mInputPayStatus=" + inputPayStatus);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {

        context = getContext();

        mFragmentView = LayoutInflater.from(context).inflate(R.layout.order_fragment_main_layout, null);
        // Fills the @ViewInject fields from the inflated view, and every later step in this method
        // relies on them.
        ViewUtils.inject(this, mFragmentView);

        //解析intent
        readIntentParams();

        //下拉刷新控件监听
        initPullRefresh();

        //网络错误
        bindNetworkSubscriber();

        //查询map集
        queryMap = new HashMap<String, String>();
        // positionMap maps entry texts to their list positions so the intent presets can be turned
        // into highlight indexes.
        positionMap = new HashMap<String, Integer>();

        //获取数据配置数据
        String[] dates = getStringArray2(R.array.order_array_date);
        String[] pays = getStringArray2(R.array.order_status_pay);
        String[] types = getStringArray2(R.array.order_status_type);

        // 创建查询map结构,用来搜索时传值用
        OrderManagerHelper.initQueryDate(queryMap, dates);
        OrderManagerHelper.initQueryPayStatus(queryMap, pays);
        OrderManagerHelper.initQueryTypeStatus(queryMap, types);

        //用来记录当前所在选中的字符串下标
        OrderManagerHelper.initQueryPosition(positionMap, dates);
        // Only date and pay entries get positions, because the intent extras can only preset those
        // two filters.
        OrderManagerHelper.initQueryPosition(positionMap, pays);

        //创建适配器
        initPopupAdapter(dateSpinner, dates);
        // The order of these calls matters. The first call, for the date button, runs the one-time
        // isFirstLoad block in initPopupAdapter, which reads queryMap and positionMap, so both
        // must already be filled.
        initPopupAdapter(payStatusSpinner, pays);
        initPopupAdapter(orderTypeSpinner, types);

        //RecyclerView
        initRecyclerView();

    }

    /**
     * Shows or hides the network-error banner for the current connection state, then subscribes so
     * later connectivity changes reach networkSubscriber; onDestroy unsubscribes.
     */
    private void bindNetworkSubscriber() {
        setNetErrorVisible(CommonUtils.isNetworkConnected(context));
        networkSubscriber.subsribe(context.getApplicationContext());
    }

    private void initPullRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(onRefreshListener);
            // The delay makes the first refresh run only after buildSelfContent has finished
            // creating the maps, popups and adapters that a load needs. onDestroy removes the
            // runnable if it is still pending.
            refreshLayout.postDelayed(refreshRunnable, 300);
        }
    }

    private String[] getStringArray2(int id) {
        return context.getResources().getStringArray(id);
    }

    private void initRecyclerView() {
        if (recyclerView != null) {
            initLayoutManager();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            initListAdapter();
            //Adapter
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(listAdapter);
            // The wrapping goes list adapter, then alpha, then scale, and the fragment always
            // notifies through the outer scale adapter.
            animationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            recyclerView.setAdapter(animationAdapter);
        }
    }

    private void initLayoutManager() {
        //RecyclerView
        layoutManager = new BaseLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //滑动监听
        layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
        // Two separate listeners are set here. The location listener drives bottom paging, and the
        // scroll listener turns pull-to-refresh on or off depending on whether the first row is
        // fully visible.
        layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
    }

    private void initListAdapter() {
        // On the first build dataList has not been assigned yet, so the adapter starts without
        // rows until a reply or a placeholder supplies a list.
        listAdapter = new OrderListRecyclerAdapter(dataList);
        listAdapter.replaceDataList(dataList);
        listAdapter.setOnClickListener(itemClickListener);
        listAdapter.setOnLongClickListener(itemLongClickListener);
    }

    /**
     * Casts the view tag directly to order info and returns its order number; the long-click
     * handler on the copy area calls it.
     */
    private static String getOrderNo(View view) {

        Object tag = view.getTag();
        ZhiDaOrderList.ZhiDaOrderInfo info = (ZhiDaOrderList.ZhiDaOrderInfo) tag;
        return info.orderNo;

    }

    /**
     * Opens the order detail screen. The order id is added as an extra only when it is not empty,
     * and NEW_TASK is set on the intent that is passed along.
     */
    private void startOrderDetail(Object tag) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ZhiDaOrderList.ZhiDaOrderInfo info = (ZhiDaOrderList.ZhiDaOrderInfo) tag;
        if (!TextUtils.isEmpty(info.id)) {
            intent.putExtra("extra_order_detail_id", info.id);
        }
        ActivityUtils.startSlidrContactActivity(context, ActivityUtils.FrwBusType.raw_slidr_plugin_order_detail_list, null,
                intent);
    }

    /**
     * Serializes the order info held in the view tag to JSON; failures surface as the declared
     * exceptions.
     */
    private static String getOrderInfoJson(View view) throws JSONException, IllegalAccessException {

        Object tag = view.getTag();
        ZhiDaOrderList.ZhiDaOrderInfo info = (ZhiDaOrderList.ZhiDaOrderInfo) tag;

        String json = JsonUtils.toJson(info);
        return json;

    }

    /**
     * 初始化PopupButton 
     * @param popupButton
     * @param items
     */
    @SuppressLint("InflateParams")
    public void initPopupAdapter(final PopupButton popupButton, final String[] items) {
        // Builds the popup list for one filter button. The item listener below updates the
        // matching filter fields and starts a refresh. The end of the method applies intent
        // presets and, on the first call only, sets the initial query.
        View popupView = LayoutInflater.from(context).inflate(R.layout.order_widget_popup_list_layout, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listView);

        final PopupAdapter popupAdapter = new PopupAdapter(context, R.layout.listview_order_popup_list_item, items);
        popupAdapter.setTextColorSelector(R.drawable.order_popup_text_normal_selector, R.drawable.order_popup_text_press_selector);
        popupAdapter.setConfrimSelector(R.drawable.order_popup_confrim_normal_selector, R.drawable.order_popup_confrim_press_selector);
        popupAdapter.setBackgroundSelector(R.drawable.order_popup_background_normal_selector, R.drawable.order_popup_background_press_selector);
        // Highlights the first entry by default; the presets below or OrderListPopupClickListener
        // can move the highlight later.
        popupAdapter.setPressPostion(0);

        int pressTextColor = context.getResources().getColor(R.color.orderlist_popup_text_press);

        int normalTextColor = context.getResources().getColor(R.color.orderlist_popup_text_normal);

        popupButton.setPressTextColor(pressTextColor);
        popupButton.setNormalTextColor(normalTextColor);
        popupButton.setTextColor(normalTextColor);
        // On each click, this listener re-highlights the entry at the fragment's stored index for
        // this button.
        popupButton.setOnClickListener(new OrderListPopupClickListener(this, popupButton, popupAdapter));

        listView.setAdapter(popupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupAdapter.setPressPostion(position);
                popupAdapter.notifyDataSetChanged();

                //设置显示文字
                popupButton.setText(items[position]);
                popupButton.setSelected(false);

                // The current ZhiDa id, used only as the statistics key below.
                String currentZhidaId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(context));

                // Dispatches on the button id, so one listener class serves all three filters.
                switch (popupButton.getId()) {

                case R.id.order_date_spinner:
                    // Sets dateFrom to the day reached by stepping back by the entry's queryMap
                    // value. Entry 1 then gives a single day (dateTo = dateFrom); every other
                    // entry makes the range end today.
                    dateFrom = updateDateFromPosition(parent, position);

                    if (position == 1) {
                        dateTo = dateFrom;
                    } else {
                        // 不选时间段,默认是当前天
                        dateTo = CommonUtils.getAndroidTodayString();
                    }

                    dateIndex = position;
                    // Records a statistics event whose code is the position plus one, and only for
                    // positions 0 to 3.
                    switch (dateIndex) {
                    case 0:
                        StatUtils.insertDataModuleInfo(context, currentZhidaId, 1);
                        break;
                    case 1:
                        StatUtils.insertDataModuleInfo(context, currentZhidaId, 2);
                        break;
                    case 2:
                        StatUtils.insertDataModuleInfo(context, currentZhidaId, 3);
                        break;
                    case 3:
                        StatUtils.insertDataModuleInfo(context, currentZhidaId, 4);
                        break;
                    }

                    break;
                case R.id.order_pay_spinner:

                    // Looks up the entry text in queryMap to get the status value; a value of 256
                    // leaves the status out of the query.
                    payStatus = OrderManagerHelper.hashMapToInt(getItemText(parent, position), queryMap);
                    payIndex = position;

                    // Only the first pay entry is logged, with code 5.
                    switch (payIndex) {
                    case 0:
                        StatUtils.insertDataModuleInfo(context, currentZhidaId, 5);
                        break;

                    }

                    break;
                case R.id.order_type_spinner:

                    // Uses the same lookup as pay status; the result decides whether
                    // appendIsOnlineQuery is applied.
                    onlineType = OrderManagerHelper.hashMapToInt(getItemText(parent, position), queryMap);
                    typeIndex = position;
                    break;

                }

                popupButton.hidePopup(popupButton);

                // Enters the refreshing state; nothing happens if a refresh is already showing.
                startRefreshing();
            }
        });

        popupButton.setPopupWindow(popupView);

        // Presets apply only when a pay-status extra was passed. In that case the date button also
        // takes inputDate, with its position looked up in positionMap.
        if (!TextUtils.isEmpty(inputPayStatus)) {
            if (popupButton == payStatusSpinner) {
                payIndex = OrderManagerHelper.getQueryPosition(positionMap, inputPayStatus);
                popupButton.setText(inputPayStatus);
                popupAdapter.setPressPostion(payIndex);

            } else if (popupButton == dateSpinner) {
                dateIndex = OrderManagerHelper.getQueryPosition(positionMap, inputDate);
                popupButton.setText(inputDate);
                popupAdapter.setPressPostion(dateIndex);
            }
        }

        // Runs only once, during the first call, which is for the date button; the pay and type
        // buttons have not been set up yet at that point.
        if (isFirstLoad) {
            isFirstLoad = false;
            // With a date extra, dateFrom steps back by that extra's queryMap value. dateIndex 1
            // means a single day; otherwise the range ends today. Without a date extra, the range
            // covers today only.
            if (!TextUtils.isEmpty(inputDate)) {
                dateFrom = CommonUtils.getDateBefore(OrderManagerHelper.hashMapToInt(inputDate, queryMap));

                if (dateIndex == 1) {
                    dateTo = dateFrom;
                } else {
                    // 不选时间段,默认是当前天
                    dateTo = CommonUtils.getAndroidTodayString();
                }
            } else {
                dateFrom = CommonUtils.getAndroidTodayString();
                dateTo = CommonUtils.getAndroidTodayString();
            }
            if (!TextUtils.isEmpty(inputPayStatus)) {
                payStatus = OrderManagerHelper.hashMapToInt(inputPayStatus, queryMap);
            } else {
                // 256 is the no-filter value that hasStatusFilter checks.
                payStatus = 256;
            }

            onlineType = 256;

            // The first page is requested here only when no date extra was passed; the delayed
            // refreshRunnable calls startRefreshing in both cases.
            if (TextUtils.isEmpty(inputDate)) {// 日期参数为空,直接查询
                loadFirstPage();
            }

        }
    }

    @Override
    protected void applySelfStyle() {
        super.applySelfStyle();
        FrwProp style;
        // The style comes from mFrwProp when it is set; without it, only the parent's styling
        // applies.
        if (mFrwProp != null) {
            style = mFrwProp.getSytle();
        } else {
            style = null;
        }
        if (style != null) {
            FrwUtils.applyStyleToView(mFragmentView, FrwProp.FrwPropType.backgroundColor, style);
        }
    }

    private static int getInitialPage() {
        return 1;
    }

    /**
     * True while more pages remain, with 15 orders per page. For a total of "31", 31/15 = 2, plus
     * 1 for the remainder, gives 3 pages: pageNo 2 has more, pageNo 3 does not.
     */
    private boolean hasMorePages() {
        return pageNo < (getTotalCount() / 15 + (getTotalCount() % 15 != 0 ? 1 : 0));
    }

    private int getTotalPages() {
        // Uses the same ceiling division: 30 orders give 2 pages and 0 orders give 0 pages.
        return getTotalCount() / 15 + (getTotalCount() % 15 != 0 ? 1 : 0);
    }

    private int getTotalCount() {
        // Integer.parseInt throws NumberFormatException if the reply's total is not a plain
        // integer.
        return !TextUtils.isEmpty(totalCount)
                ? Integer.parseInt(totalCount)
                : 0;
    }

    private DataParam.Builder buildQueryParam() {
        // Every request carries the date range; the status and online-type conditions are added
        // only when their value is not 256.
        DataParam.Builder builder = OrderManagerHelper.buildDefaultParam2(context);
        builder = OrderManagerHelper.appendDateQuery(builder, dateFrom, dateTo);
        if (hasStatusFilter(payStatus)) {
            builder = OrderManagerHelper.appendStatusQuery(builder, payStatus);
        }
        if (hasStatusFilter(onlineType)) {
            builder = OrderManagerHelper.appendIsOnlineQuery(builder, onlineType);
        }
        return builder;
    }

    private void loadFirstPage() {
        // Clears the placeholder flag so bottom paging can resume, resets pageNo to 1 and sends
        // the request as LOAD_TYPE_PAGE, so the reply replaces the list.
        isShowingPlaceholder = false;
        DataParam.Builder builder = buildQueryParam();

        pageNo = getInitialPage();

        DataParam dataParam = OrderManagerHelper.appendListener(OrderManagerHelper.appendPnQuery(builder, pageNo),
                loadDataListener);
        OrderManagerHelper.appendHashParam(context, dataParam);
        requestData(LOAD_TYPE_PAGE, dataParam);
    }

    private void loadNextPage() {
        // Blocks further bottom loads until completeRefresh runs for this request.
        isLoadingData = true;
        isShowingPlaceholder = false;
        DataParam.Builder builder = buildQueryParam();
        if (hasMorePages()) {
            // pageNo moves forward before the request is sent. A failed request moves it back in
            // onLoadDataError, unless a first-page load has reset it meanwhile.
            pageNo += 1;

            DataParam dataParam = OrderManagerHelper.appendListener(OrderManagerHelper.appendPnQuery(builder, pageNo),
                    loadDataListener);
            OrderManagerHelper.appendHashParam(context, dataParam);
            requestData(LOAD_TYPE_MORE, dataParam);
        } else {
            // With no pages left, nothing is requested and the loading row is removed.
            // isLoadingData stays true, so bottom loads stay blocked until a later request
            // completes.
            ToastUtils.showToast(context, R.string.order_load_more_data_tips);
            if (listAdapter != null) {
                stopBottomAnimation();//停止发寄animation
                
                listAdapter.removeBottomData(bottomEntity);
                animationAdapter.notifyDataSetChanged();
            }
        }
    }

    private String updateDateFromPosition(AdapterView<?> parent, int position) {
        // Assigns dateFrom as well as returning it.
        return dateFrom = CommonUtils.getDateBefore(OrderManagerHelper.hashMapToInt(
                getItemText(parent, position), queryMap));
    }

    /**
     * 有过滤值,则返回true
     */
    private static boolean hasStatusFilter(int filter) {
        // 256 is the no-filter value for both pay status and online type.
        return filter != 256;
    }

    private static String getItemText(AdapterView<?> parent, int position) {
        // Text of the clicked entry, used as the queryMap key.
        return parent.getItemAtPosition(position).toString();
    }

    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            startRefreshing();
        }
    };

    public void requestData(int id, DataParam dataParam) {
        // The id comes back unchanged to loadDataListener, which chooses what to do based on it.
        getFrwContext().getDataManager().loadData(id, dataParam, 2);
    }

    private int getAdapterItemCount() {
        return listAdapter != null ? listAdapter.getItemCount() : 0;
    }

    /**
     * reset true (first page) resets row animations, replaces the list with dataList and scrolls
     * to the top. reset false (next page) stops and removes the loading row, then appends
     * dataList. Both restore the normal background that a placeholder may have changed.
     */
    private void updateContentBackground(boolean reset) {
        int color = context.getResources().getColor(R.color.general_bg_color);
        refreshLayout.setBackgroundColor(color);

        // 刷新后将设置View进场动画
        if (animationAdapter != null) {
            if (reset) {
                ScaleInAnimationAdapter scaleAda = animationAdapter;
                resetItemAnimations(scaleAda);

                listAdapter.replaceDataList(dataList);
                animationAdapter.notifyDataSetChanged();
                //如果当前页，调回顶部
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            } else {
                stopBottomAnimation();//停止发寄animation
                
                listAdapter.removeBottomData(bottomEntity);
                listAdapter.addDataList(dataList);
                animationAdapter.notifyDataSetChanged();
            }
        }
    }

    private void stopBottomAnimation() {
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.stopAnimation();
        }
    }

    /**
     * If no list exists yet, the list becomes just the error row. If the first row is already the
     * error row, it is replaced again. Otherwise the rows stay as they are, but
     * isShowingPlaceholder is still set, which stops bottom paging until loadFirstPage clears it.
     */
    private void showNetworkError() {

        if (dataList == null) {

            dataList = new ArrayList<ZhiDaEntity>();
            dataList.add(networkErrorEntity);

            listAdapter.replaceDataList(dataList);

            setEmptyBackground();
        } else if (dataList != null && dataList.size() > 0) {
            ZhiDaEntity zhiDaEntity = dataList.get(0);
            if (zhiDaEntity instanceof NetworkErrorEntity) {// 网络错误
                listAdapter.replaceData(networkErrorEntity);
                setEmptyBackground();
            }
        }

        isShowingPlaceholder = true;
        animationAdapter.notifyDataSetChanged();
    }

    private void setEmptyBackground() {
        int color = context.getResources().getColor(R.color.system_empty_layout_bg_color);
        refreshLayout.setBackgroundColor(color);
    }

    private void showEmptyView() {

        emptyEntity = new ListEmptyEntity();

        // A null dataList means nothing has loaded yet, so a one-row list is created. Otherwise
        // the adapter replaces its content with the empty row.
        if (dataList == null) {// 首次加载
            dataList = new ArrayList<ZhiDaEntity>();
            dataList.add(emptyEntity);
            
            listAdapter.replaceDataList(dataList);
        } else {
            listAdapter.replaceData(emptyEntity);
        }

        isShowingPlaceholder = true;

        int color = context.getResources().getColor(R.color.white);
        refreshLayout.setBackgroundColor(color);

        animationAdapter.notifyDataSetChanged();

    }

    /**
     * Clears the animation state of each cached view and sets the last animated position to
     * NO_POSITION, so rows scale in again after a reload.
     */
    private void resetItemAnimations(ScaleInAnimationAdapter scaleAdapter) {
        SparseArray<View> sparseArrayView = listAdapter.getSparseArrayView();
        if (sparseArrayView != null) {
            for (int i = 0; i < sparseArrayView.size(); i++) {
                View view = sparseArrayView.get(i);

                scaleAdapter.resetViewAnimation(view);
            }
        }

        scaleAdapter.setLastPosition(NO_POSITION);
    }

    private void startRefreshing() {
        // Does nothing while a refresh is already running. Otherwise it re-enables pulling from
        // the top, which the scroll listener may have turned off, and then enters the refreshing
        // state.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshLayout.setRefreshing(true);
        }
    }

    private void completeRefresh(boolean success) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete(success);
        }

        // Runs for every reply, success or error, and clearing this flag reopens bottom paging.
        isLoadingData = false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }
        
        // Drops a still-pending first refresh and the connectivity subscription so neither reaches
        // a destroyed fragment.
        refreshLayout.removeCallbacks(refreshRunnable);
        networkSubscriber.unsubscribe();
    }

    private void clearBottomAnimation() {
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }
    }

    /**
     * The banner is visible when disconnected and hidden when connected.
     */
    private void setNetErrorVisible(boolean isNetworkConnected) {
        if (netErrorStub != null) {
            if (netErrorView == null) {
                netErrorView = netErrorStub.inflate();
                netErrorView.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
            } else {
                netErrorView.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
            }
        }
    }

    @OnClick({
        R.id.errorReload
    })
    @Override
    public void onClick(View v) {
        // The banner's reload button opens a settings screen through ActivityUtils; it does not
        // retry the load.
        switch (v.getId()) {
        case R.id.errorReload:
            ActivityUtils.gotoSettingUi(context);
            break;
        }
    }

    private final DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int id, List<?> resultList) {
            // A null or empty result list skips all handling except completeRefresh.
            if (resultList != null && resultList.size() > 0) {
                Object object = resultList.get(0);
                ZhiDaOrderList obj = (ZhiDaOrderList) object;
                // For a protocol-level error reply, the user check runs, the list changes to the
                // empty placeholder and any loading row is removed.
                if (ZhiDaProtocol.isErrorResponse(obj)) {

                    ZhiDaHelper.checkUserValid(context, obj);
                    showEmptyView();
                    clearBotttomWithoutAnim();

                    ZhiDaHelper.showErrorToast(context, obj, "id=" + id);
                } else {
                    totalCount = obj.total;

                    // 显示空占位图时不再更新数据集
                    boolean updateList = true;
                    // An empty first page always shows the empty placeholder. An empty next page
                    // shows it only when the adapter's single row has a non-zero view type.
                    // Otherwise updateList stays true, and the empty page only removes the loading
                    // row through updateContentBackground(false).
                    if (obj.resultList.length <= 0) {
                        switch (id) {
                        case OrderListFragment.LOAD_TYPE_PAGE:
                            if (obj.resultList.length == 0) {
                                
                                //首次加载数据为空
                                showEmptyView();
                                updateList = false;
                            }
                            break;

                        case OrderListFragment.LOAD_TYPE_MORE:
                            boolean isFirstItem = (listAdapter.getItemViewType(0) != 0);
                            if (getAdapterItemCount() == 1 && isFirstItem) {
                                                                
                                //到底部数据加载为空
                                showEmptyView();
                                updateList = false;
                            }
                            break;
                        }
                    }

                    if (updateList) {
                        // dataList now holds only the new page; for a next page, the adapter
                        // appends it to the rows it already shows.
                        dataList = new ArrayList<ZhiDaEntity>();
                        dataList.addAll(Arrays.asList(obj.resultList));
                        switch (id) {

                        case LOAD_TYPE_PAGE:
                            updateContentBackground(true);
                            break;
                        case LOAD_TYPE_MORE:

                            updateContentBackground(false);
                            break;
                        case LOAD_TYPE_INIT:
                            break;
                        case LOAD_TYPE_REFRESH:
                        default:
                            break;
                        }
                    }

                }
            }

            completeRefresh(true);
        }

        private void clearBotttomWithoutAnim() {
            // 停止加载 不带动画
            if (getAdapterItemCount() != 0) {
                // A last row of view type 2 is treated as the loading row.
                boolean isLastItem = (listAdapter.getItemViewType(getAdapterItemCount() - 1) == 2);
                if (isLastItem) {
                    listAdapter.removeBottomData(bottomEntity);
                    animationAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoadDataError(int id, DataManager.DataError dataError) {
            // A failed first page shows the network placeholder; a failed next page removes the
            // loading row.
            switch (id) {
            case LOAD_TYPE_PAGE:
                showNetworkError();

                break;
            case LOAD_TYPE_MORE:
                if (pageNo > getInitialPage()) {
                    pageNo -= 1;
                }
                clearBotttomWithoutAnim();

                break;
            case LOAD_TYPE_INIT:
                break;

            case LOAD_TYPE_REFRESH:
            default:
                break;
            }
            ZhiDaHelper.showErrorToast(context, dataError, "id=" + id);
            completeRefresh(false);
        }
    };

    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            TplEventHub.OnNetworkAction action = (TplEventHub.OnNetworkAction) msg;
            setNetErrorVisible(action.isNetworkConnected);
            // Only a reconnect calls startRefreshing; a disconnect just shows the banner.
            if (action.isNetworkConnected) {
                startRefreshing();
            }

        }
    };

    // 下拉回调
    private final PullToRefreshBase.OnRefreshListener<FrameLayout> onRefreshListener = new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

        @Override
        public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
            // Every pull-down reloads from page one.
            loadFirstPage();
        }
    };

    /** RecyclerView监听器 【view的位于recyclerview的位置】 */
    private final OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {
        @Override
        public void onTopWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.d1("onTopWhenScrollIdle...");
        }

        @Override
        public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.d1("onBottomWhenScrollIdle...");
            // The next page loads only when online, with no request in flight and no placeholder
            // showing.
            if (CrmApplication.isNetworkConnected()) {
                if (!isLoadingData) {
                    //加载更多
                    if (!isShowingPlaceholder) {
                        loadNextPageFromBottom();
                    }
                }
            }
        }

        private void loadNextPageFromBottom() {
            if (listAdapter != null) {

                // The loading row is added before the request. It is removed later by loadNextPage
                // when no pages remain, by updateContentBackground(false), or by
                // clearBotttomWithoutAnim.
                listAdapter.addBottomData(bottomEntity);
                animationAdapter.notifyDataSetChanged();
            }

            loadNextPage();
        }
    };

    /** RecyclerView滑动监听器 【view的移动滑动监听】 */
    private final OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LogUtils.d1("dx : " + dx + "  dy : " + dy);
        }

        // 滚动状态发生变化时,如手指DRAGGING或者快速滑动SETTLING
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            int findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Pull-to-refresh is enabled only while the first row is fully visible.
            if (findFirstCompletelyVisibleItemPosition == 0) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

    };

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();

            // Rows whose tag is not order info are ignored.
            if (tag instanceof ZhiDaOrderList.ZhiDaOrderInfo) {
                startOrderDetail(tag);
            }
        }
    };

    private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            // Only a long press on the copy area is consumed. It copies the order number, or shows
            // a failure toast when the number is empty.
            switch (view.getId()) {
                case R.id.itemCopyArea:
                    String orderNo = getOrderNo(view);
                    if (!TextUtils.isEmpty(orderNo)) {
                        String text = orderNo;
                        OrderManagerHelper.showCopyPopupWindow(context, view, text,
                                R.string.order_copy_order_success_tip);
                    } else {
                        ToastUtils.showToast(context, R.string.order_copy_all_failure_tip);
                    }

                    return true;
            }

            return false;
        }
    };

}
