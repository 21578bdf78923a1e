/*
 * Shows the user's customers as a filtered list that loads one page at a time, with
 * pull-to-refresh and loading on scroll. Pulling the list calls onRefresh, which resets to page 1
 * and calls loadData. loadData sends a paged search through the framework DataManager, and
 * mLoadDataListener receives the reply. loadChildInfo then converts the reply off the main thread
 * and replaces or extends the adapter's rows. When the list rests at its bottom, pageIndex goes up
 * and the next page loads. Event-hub subscribers pass on star, chat and filter changes and network
 * changes, and a static cache holds the contact-group list for all instances.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.android.imbclient.entity.ChildListInfo;
import com.baidu.android.imbclient.entity.ChildListInfo.CustomerEntity;
import com.baidu.android.imbclient.entity.GroupListInfo;
import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.bundle.customer.adapter.CustomerSearchRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerFilterEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataManager.DataError;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.data.DataParam.Builder;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase.Mode;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase.OnRefreshListener;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnGlobalAction;
import com.baidu.clouda.mobile.template.TplEventHub.OnNetworkAction;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.ActivityUtils.FrwBusType;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 名称：客户列表
 * 描述：展示客户列表，并可以筛选。
 */
public class CustomerListFragment extends FrwFragment implements OnClickListener, OnRefreshListener<FrameLayout> {

    /**
     * Shown while the device is offline and hidden when it is online, by updateNetworkState.
     */
    @ViewInject(R.id.netError)
    private View netErrorView;
    @ViewInject(R.id.swipeRefreshLayout)
    private PullToRefreshFrameLayout refreshLayout;
    @ViewInject(R.id.searchEmptyLayout)
    private ViewGroup searchEmptyLayout;
    @ViewInject(R.id.searchEmptyMsg)
    private TextView searchEmptyMsg;
    @ViewInject(R.id.listContainer)
    private ViewGroup listContainer;
    /**
     * Full-page error that updateNetworkState shows only when the device is offline and the
     * adapter holds no rows.
     */
    @ViewInject(R.id.systemErrorLayout)
    private View systemErrorLayout;
    @ViewInject(R.id.searchRecycler)
    RecyclerView recyclerView;
    /**
     * Read by the scroll listener to find the first fully visible row, which decides whether
     * pull-to-refresh is enabled.
     */
    private BaseLinearLayoutManager layoutManager;
    CustomerSearchRecyclerAdapter adapter;
    /**
     * One-based page number sent as pn. It is reset to 1 by onRefresh, raised by the
     * bottom-of-list handler and lowered again when a later page fails.
     */
    int pageIndex = 1;
    /**
     * Server-reported total, parsed from the reply's total field with 0 as the default. Loading
     * more stops once the adapter holds this many items.
     */
    int totalNum = 0;
    private String emptyFormat;
    private SimpleZhiDaEntity zhiDaEntity;
    private DataParam groupListParam; // 联系人列表参数，即通信录列表参数
    /**
     * Static, so it is shared by every instance of this fragment and survives a single instance.
     * It is filled by the ID_GROUP_LIST reply and cleared in onDestroy or by clearGroupListInfo.
     */
    private static GroupListInfo groupListInfo;

    private Context context;
    /**
     * True when no filter JSON came in through the intent. Only then are contact groups loaded and
     * the simple toolbar left unpublished.
     */
    private boolean noFilter;
    /**
     * Request id for the customer search. It is raised before each request so that replies to
     * older requests can be told apart and ignored.
     */
    private int currentId = ID_CHILD_BASE;
    private boolean networkConnected = true;
    /**
     * While true, onRefresh ends the pull at once instead of loading. finishRefresh resets it to
     * false.
     */
    private boolean loading = false;

    /**
     * The group-list id sits below ID_CHILD_BASE, so the data listener can split replies by range:
     * 1 is the group list, and 257 or more is a search.
     */
    private static final int ID_GROUP_LIST = 1;
    private static final int ID_CHILD_BASE = 256;
    /**
     * Page size sent as ps. Together with pn it selects rows, so page 3 asks for rows 31 to 45.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Current filter criteria. The intent and later filter events update it in place, and every
     * request reads it.
     */
    private CustomerFilterEntity filter = new CustomerFilterEntity();

    /**
     * Returns null until a group-list reply has arrived, and again after onDestroy or
     * clearGroupListInfo.
     */
    public static GroupListInfo getGroupListInfo() {
        return groupListInfo;
    }

    public static void clearGroupListInfo() {
        groupListInfo = null;
    }

    @Override
    public void buildSelfContent() {
        // The steps run in order: inflate, inject the @ViewInject fields, then read the filter,
        // because later steps use the views and noFilter.
        context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(
                R.layout.fragment_customer_list, null);
        ViewUtils.inject(this, mFragmentView);
        parseFilterFromIntent();
        emptyFormat = context
                .getString(R.string.customer_filter_empty_format);
        zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        // Runs before setupRecycler, so the adapter is still null and hasData is false. When
        // offline, the full-page error is shown in place of the list.
        updateNetworkState(CommonUtils.isNetworkConnected(context));
        if (refreshLayout != null) {
            refreshLayout.setMode(Mode.PULL_FROM_START);
            refreshLayout.setOnRefreshListener(this);

            // The first refresh is queued 300 ms later only when online. By then setupRecycler has
            // already created the adapter that the load fills.
            if (networkConnected) {
                refreshLayout.postDelayed(mRefreshRunnable, 300L);
            }
        }
        // The recycler is set up last, after the refresh callback is queued but before it runs.
        setupRecycler();
    }

    /**
     * Reads the filter as JSON from the "extra_data" string extra and merges it into filter. If
     * anything throws, the exception is logged and noFilter keeps its previous value.
     */
    private void parseFilterFromIntent() {
        try {
            if (getFrwContext() != null
                    && getFrwContext().getIntent() != null) {
                String filterData = getFrwContext().getIntent().getString(
                        "extra_data");
                CustomerFilterEntity filterEntity = JsonUtils.fromJson(
                        filterData, CustomerFilterEntity.class);
                LogUtils.debugNoTag("filterData=" + filterData + ",filter="
                        + filterEntity);
                filter.update(filterEntity);
                // Decided by the raw string, not the parsed entity, so any non-empty extra counts
                // as a filter.
                noFilter = TextUtils.isEmpty(filterData);
            } else {
                noFilter = true;
            }
        } catch (Exception e) {
            LogUtils.dumpException(e);
        }
    }

    /**
     * Publishes the simple toolbar action only when a filter was passed in.
     */
    private void publishSimpleToolbar() {
        if (!noFilter)
            CustomerHelper.publishSimpleToolbarAction(getFrwContext(), false);
    }

    /**
     * Builds a vertical list with divider lines and an empty adapter. The scroll listeners are
     * attached through the layout manager so it can report top and bottom idle states.
     */
    private void setupRecycler() {
        if (recyclerView != null) {
            Context context = getContext();
            layoutManager = new BaseLinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // The location listener drives loading on scroll. The scroll listener below it toggles
            // pull-to-refresh and pauses image loading.
            layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView,
                    mScrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView,
                    mScrollListener);
            recyclerView.setLayoutManager(layoutManager);
            LineItemDecoration decoration = new LineItemDecoration(context,
                    1);
            recyclerView.addItemDecoration(decoration);

            adapter = new CustomerSearchRecyclerAdapter(
                    context, null);
            recyclerView.setAdapter(adapter);
            // Row clicks come back through onClick, which sends any view id other than errorReload
            // to onItemClick.
            adapter.setOnClickListener(this);
        }
    }


    /**
     * Copies the reply's customers into a list on a background thread, then updates the adapter on
     * the main thread. If anything throws, it is logged and the list built so far is returned,
     * which is null when the reply was null.
     */
    private void loadChildInfo(final ChildListInfo resp) {
        new AsyncTask<ChildListInfo, Integer, List<ZhiDaEntity>>() {
            @Override
            protected List<ZhiDaEntity> doInBackground(ChildListInfo... params) {
                List<ZhiDaEntity> list = null;
                try {
                    ChildListInfo resp = null;
                    if (params != null && params.length > 0) {
                        resp = params[0];
                    }
                    if (resp != null) {
                        // totalNum is written here on the background thread, before the rows reach
                        // the adapter in onPostExecute.
                        totalNum = CommonUtils.parseInt(resp.total, 0);
                        list = new ArrayList<ZhiDaEntity>();
                        list.addAll(Arrays.asList(resp.customerList));
                    }
                } catch (Exception e) {
                    LogUtils.errorNoTag("e=" + e);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<ZhiDaEntity> value) {
                LogUtils.verboseNoTag("mPageIndex=" + pageIndex + ",value=" + value
                        + "," + (value != null ? value.size() : 0));
                if (adapter != null) {
                    // Page 1 replaces the list and scrolls to the top. Later pages first drop the
                    // progress row added in loadData and then append.
                    if (pageIndex == 1) {
                        adapter.replaceData(value);
                        recyclerView.smoothScrollToPosition(0);
                    } else {
                        adapter.removeProgressEntity(false);
                        adapter.appendData(value);
                    }
                }
                // Runs whether or not the adapter exists, so the list container shows and the
                // empty view reflects the final item count.
                showListContainer();
                updateEmptyState();
            }
        }.execute(resp);
    }

    /**
     * show empty result view
     */
    private void setEmptyVisible(boolean isVisible) {
        // The message is only set while searchEmptyLayout exists, and it is set even when hiding.
        if (searchEmptyLayout != null) {
            searchEmptyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (searchEmptyMsg != null) {
                // emptyFormat is set as loaded from resources, with no arguments filled in.
                searchEmptyMsg.setText(emptyFormat);
            }
        }
    }

    final void showListContainer() {
        if (listContainer != null) {
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queued from buildSelfContent so the first refresh starts after the view has been built.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            startRefresh();
        }
    };

    /**
     * Puts the layout into its refreshing state only if it is not already refreshing, so repeated
     * calls while refreshing do nothing. Pull-from-start mode is restored first in case scrolling
     * had disabled it.
     */
    private void startRefresh() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setMode(Mode.PULL_FROM_START);
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Skips the load while a pull-to-refresh is running, so a later page is not requested at the
     * same time as page 1.
     */
    private void reloadIfIdle() {
        if (!refreshLayout.isRefreshing()) {
            loadData();
        }
    }

    /**
     * Shared end of every customer request, whether it worked or failed. It stops the refresh
     * indicator, clears loading and removes the progress row added for later pages.
     */
    private void finishRefresh(boolean isSuccess) {
        if (refreshLayout != null) {
            refreshLayout.onRefreshComplete(isSuccess);
        }
        loading = false;
        if (adapter != null) {
            adapter.removeProgressEntity(true);
        }
    }

    private void updateEmptyState() {
        if (adapter != null) {
            // Empty means the adapter reports no items at all.
            boolean isEmpty = adapter.getItemCount() <= 0;
            setEmptyVisible(isEmpty);
        }
    }

    /**
     * 加载筛选列表
     */
    private void loadData() {
        // Builds and sends one customer-search request for the current pageIndex and filter. With
        // no app id, it ends the refresh as failed and sends nothing. The group list is requested
        // in both cases.
        boolean shouldLoadMore = false;
        Context context = getContext();
        String zhidaAppId = ContactHelper.getZhiDaAppid(context);
        if (!TextUtils.isEmpty(zhidaAppId)) {
            // Raised before the request is built, so the reply's id matches currentId only if no
            // newer request starts first. Example: two quick pulls send ids 257 and 258, and a
            // late reply to 257 is ignored.
            currentId++;
            Builder builder = new DataParam.Builder()
                    .setInt(DataParam.DataParamType.dpt_type,
                            ZhiDaProtocol.ZhiDaType.customer_search)
                    .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                    .setString(ZhiDaProtocol.ZhiDaParam.app_id,
                            zhidaAppId).setInt(ZhiDaProtocol.ZhiDaParam.ps, PAGE_SIZE)
                    .setInt(ZhiDaProtocol.ZhiDaParam.pn, pageIndex)
                    .setClass(ChildListInfo.class)
                    .setOnLoadDataListener(mLoadDataListener);

            // The four status filters and the group id are always sent, whatever their values.
            builder.setInt(ZhiDaProtocol.ZhiDaParam.im_status, filter.imStatus)
                    .setInt(ZhiDaProtocol.ZhiDaParam.follow_status, filter.followStatus)
                    .setInt(ZhiDaProtocol.ZhiDaParam.order_status, filter.orderStatus)
                    .setInt(ZhiDaProtocol.ZhiDaParam.groupid, filter.groupId);

            // A value of -1 means no region was picked. The second-level region is sent only under
            // a chosen first-level region.
            if (filter.regionL1 != -1) {
                builder.setInt(ZhiDaProtocol.ZhiDaParam.region_l1, filter.regionL1);
                if (filter.regionL2 != -1) {
                    builder.setInt(ZhiDaProtocol.ZhiDaParam.region_l2, filter.regionL2);
                }
            }

            if (!TextUtils.isEmpty(filter.orderAmountRange)) {
                builder.setString(ZhiDaProtocol.ZhiDaParam.order_amount_range,
                        filter.orderAmountRange);
            }

            DataParam param = builder.build();

            // The hash parameters are added to the built param before it is handed to the data
            // manager.
            BaiduAppSSOJni.appendHashParam(context, param);
            showListContainer();
            setEmptyVisible(false);

            if (adapter != null) {
                // For pages after the first, a progress row is added and the list scrolls to it.
                // The reply or the error handler removes it. shouldLoadMore is always false at
                // this point.
                if (pageIndex > 1) {
                    //保证不是第一页时，添加进度条
                    shouldLoadMore = pageIndex > 1 ? false : true;
                    adapter.addProgressEntity(shouldLoadMore);
                    recyclerView.smoothScrollToPosition(adapter.getItemCount());
                }
            }
            LogUtils.debugNoTag("mCurrentId=" + currentId);
            // The reply comes back to mLoadDataListener tagged with currentId.
            getFrwContext().getDataManager().loadData(currentId, param,
                    2);
        } else {
            // No app id means no request and therefore no callback, so the refresh must be ended
            // here.
            finishRefresh(false);
        }
        loadGroupList();
    }

    /**
     * 加载联系人列表
     */
    private void loadGroupList() {
        // Loads contact groups only for an unfiltered list and only while the static cache is
        // empty. The param is built once and reused.
        if (noFilter && groupListInfo == null) {
            Context context = getContext();
            if (groupListParam == null) {
                // The same listener handles this reply, told apart by ID_GROUP_LIST.
                groupListParam = ContactHelper.getGroupListParam(context, mLoadDataListener);
            }
            getFrwContext().getDataManager().loadData(ID_GROUP_LIST, groupListParam,
                    2);
        }
    }

    @Override
    @OnClick(R.id.errorReload)
    public void onClick(View v) {
        // errorReload opens the system settings screen. Every other click comes from adapter rows.
        switch (v.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(getContext());
                break;
            default:
                onItemClick(v);
                break;
        }
    }

    /**
     * Acts only on views whose tag is a CustomerEntity. It looks up the adapter's stored entity by
     * appId, uk and uid, and opens the detail screen with the merged result as "extra_data".
     */
    private void onItemClick(View view) {
        Context context = getContext();
        Object tag = view.getTag();
        if (tag != null && tag instanceof CustomerEntity) {
            CustomerEntity item = (CustomerEntity) tag;
            // If this merge returns null, no screen is opened.
            SimpleCustomerEntity target = SimpleCustomerEntity.fromCustomerEntity(adapter.getCustomerEntity(item.appId,
                    item.uk, item.uid), item);
            if (target != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_data", target);
                ActivityUtils.startSlidrThirdActivity(context,
                        FrwBusType.raw_slidr_customer_detail, null, intent);
            }
        }
    }

    /**
     * 监听RecyclerView的滚动状态改变事件，在滚动时pause加载图片以提高性能
     */
    private OnRecyclerViewScrollListener mScrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // Pull-to-refresh is allowed only while row 0 is fully visible, so a downward drag in
            // the middle of the list scrolls it instead of refreshing.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                refreshLayout.setMode(Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(Mode.DISABLED);
            }
            // Image loading pauses during drag or fling and resumes once the list is idle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                ImageHelper.getImageLoader().resume();
            } else {
                ImageHelper.getImageLoader().pause();
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // do nothing
        }
    };

    /**
     * 监听RecyclerView顶部或底部的停顿事件
     */
    private OnRecyclerViewScrollLocationListener mScrollLocationListener = new OnRecyclerViewScrollLocationListener() {

        @Override
        public void onTopWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.debugNoTag("");
        }

        // Requests the next page only when online, and only through reloadIfIdle.
        @Override
        public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.debugNoTag("mPageIndex=" + pageIndex + ",mTotalNum=" + totalNum + ",itemCount="
                    + (adapter != null ? adapter.getItemCount() : 0));
            if (CommonUtils.isNetworkConnected(getContext())) {
                // Loads more only while the server total exceeds the items held and no progress
                // row or pull-to-refresh is running. The progress row check keeps one idle-at-bottom
                // event from requesting the same page twice, and the refresh check keeps a page-1
                // reply from being appended. For example, totalNum 40 with 30 items loaded moves
                // pageIndex from 2 to 3.
                if (adapter != null && totalNum > adapter.getItemCount() && !adapter.hasProgressEntity()
                        && !refreshLayout.isRefreshing()) {
                    // 如果还有更多的数据加载，那么就加载
                    pageIndex++;
                    reloadIfIdle();
                }
            }
        }
    };

    /**
     * Subscriptions use the application context and stay active until onDestroy unsubscribes them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalActionSubscriber.subsribe(getContext().getApplicationContext());
        networkSubscriber.subsribe(getContext().getApplicationContext());
        if (!noFilter) {
            CustomerHelper.publishSimpleToolbarAction(getFrwContext(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Clears the shared group cache for all instances, then releases the adapter's GIF views and
     * drops both subscriptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        groupListInfo = null;
        adapter.releaseGifView();
        globalActionSubscriber.unsubscribe();
        networkSubscriber.unsubscribe();
    }

    /**
     * A pull while loading is ended without a request. Otherwise the list goes back to page 1,
     * whose reply replaces the rows.
     */
    @Override
    public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
        if (loading) {
            if (refreshLayout != null) {
                refreshLayout.onRefreshComplete();
            }
        } else {
            // 下拉刷新，加载第一页数据
            pageIndex = 1;
            loadData();
        }
    }

    // ***************************************数据加载回调*****************************************

    private DataManager.OnLoadDataListener mLoadDataListener = new DataManager.OnLoadDataListener() {

        // Sends group-list replies to the static cache. Search replies are used only when their id
        // equals currentId.
        @Override
        public void onLoadDataComplete(int id, List<?> respList) {
            Context context = getContext();
            LogUtils.debugNoTag("currentId=" + id
                    + ",mCurrentId=" + currentId);
            if (id == ID_GROUP_LIST) {
                if (respList != null && respList.size() > 0) {
                    // The reply is cached even when it is an error response, so loadGroupList will
                    // not ask for it again until the cache is cleared.
                    groupListInfo = (GroupListInfo) respList.get(0);
                    if (ZhiDaProtocol.isErrorResponse(groupListInfo)) {
                        ZhiDaHelper.checkUserValid(context, groupListInfo);
                        LogUtils.debugNoTag("error_code=" + groupListInfo.errorCode
                                + ",error_msg=" + groupListInfo.errorMsg
                                + ",id=" + id);
                    }
                }
            } else if (id >= ID_CHILD_BASE) {
                // 只处理最近一次请求的结果
                if (id == currentId) {
                    // The refresh ends as a success even when the reply turns out to be an error
                    // response or does not hold exactly one element.
                    finishRefresh(true);
                    // Only a reply holding exactly one element is used. Any other size leaves the
                    // rows and the network state unchanged.
                    if (respList != null && respList.size() == 1) {
                        ChildListInfo resp = (ChildListInfo) respList.get(0);
                        if (ZhiDaProtocol.isErrorResponse(resp)) {
                            ZhiDaHelper.checkUserValid(context, resp);
                            LogUtils.debug("debug_api", "error_code=" + resp.errorCode
                                    + ",error_msg=" + resp.errorMsg
                                    + ",id=" + id);
                            updateEmptyState();
                        } else {
                            loadChildInfo(resp);
                        }
                        // A reply that arrived shows the network works, so the offline views are
                        // hidden.
                        updateNetworkState(true);
                    }
                }
            }
        }

        @Override
        public void onLoadDataError(int id, DataError dataError) {
            LogUtils.debugNoTag("currentId=" + id
                    + ",mCurrentId=" + currentId);
            // Failures of the group-list request are only logged.
            if (id >= ID_CHILD_BASE) {
                // 只处理最近一次请求的结果
                if (id == currentId) {
                    // Lowers the page so the next bottom event retries the same page. Example:
                    // page 3 fails, pageIndex goes back to 2, and the next bottom event raises it
                    // to 3 again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    finishRefresh(false);
                    updateEmptyState();
                }
            }
            LogUtils.debugNoTag("id=" + id + ",dataError=" + dataError.toString());
        }
    };

    //**************************************状态监听*********************************************

    private void onFilterChanged(FrwProp params) {
        // Parses the filter JSON from the event. A null result leaves the filter and the list
        // unchanged, and parse errors are logged.
        if (params != null) {
            try {
                String filterData = params
                        .getString(CrmParamType.filterData);
                CustomerFilterEntity filterEntity = JsonUtils.fromJson(
                        filterData, CustomerFilterEntity.class);
                LogUtils.debugNoTag("filterData=" + filterData + ",filter="
                        + filterEntity);
                if (filterEntity != null) {
                    filter.update(filterEntity);
                    //改变筛选条件后，立即刷新一次。
                    startRefresh();
                }
            } catch (Exception e) {
                LogUtils.dumpException(e);
            }
        }
    }

    /**
     * Updates the star flag on the adapter row matching appId, imId and uid. Events without a uid
     * are ignored.
     */
    private void onStarChanged(FrwProp params) {
        if (params != null) {
            String appId = params.getString(CrmParamType.zhidaAppId);
            String imId = params.getString(CrmParamType.imId);
            String uid = params.getString(CrmParamType.uid);
            boolean starFlag = params.getBoolean(CrmParamType.starFlag,
                    false);
            LogUtils.debugNoTag("appId=" + appId + ",imId=" + imId
                    + ",uid=" + uid + ",starFlag=" + starFlag);
            if (adapter != null && !TextUtils.isEmpty(uid)) {
                adapter.setStarFlag(appId, imId, uid, starFlag);
            }
        }
    }

    /**
     * Same matching as onStarChanged, but it sets the chat flag and date.
     */
    private void onChatChanged(FrwProp params) {
        if (params != null) {
            String appId = params.getString(CrmParamType.zhidaAppId);
            String imId = params.getString(CrmParamType.imId);
            String uid = params.getString(CrmParamType.uid);
            boolean chatFlag = params.getBoolean(CrmParamType.chatFlag,
                    false);
            String chatDate = params.getString(CrmParamType.chatDate);
            LogUtils.debugNoTag("appId=" + appId + ",imId=" + imId
                    + ",uid=" + uid + ",chatFlag=" + chatFlag
                    + ",chatDate=" + chatDate);
            if (adapter != null && !TextUtils.isEmpty(uid)) {
                adapter.setChatFlag(appId, imId, uid, chatFlag,
                        chatDate);
            }
        }
    }

    /**
     * Runs for every global event but acts only on tags that map to one of four CrmParamType
     * values.
     */
    private final Subscribe<OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {

        @Override
        public void onPublish(OnGlobalAction msg) {
            dispatchGlobalAction(msg);
        }

        private void dispatchGlobalAction(OnGlobalAction msg) {
            if (msg.params != null) {
                // A tag that does not convert to the enum gives null and is ignored.
                CrmParamType from = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                        msg.params.getTag());
                if (from != null) {
                    switch (from) {
                        case notifyStarChanged:
                            onStarChanged(msg.params);
                            break;
                        case notifyChatCheckChanged:
                            onChatChanged(msg.params);
                            break;
                        case notifyFilterChanged:
                            onFilterChanged(msg.params);
                            break;
                        // Opening the filter panel triggers the group-list load. It still does
                        // nothing if a filter was passed in or the groups are already cached.
                        case notifyFilterOpened:
                            loadGroupList();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    private final Subscribe<OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {

        @Override
        public void onPublish(OnNetworkAction msg) {
            dispatchNetworkAction(msg);
        }

        private void dispatchNetworkAction(OnNetworkAction action) {
            LogUtils.debugNoTag("isNetworkConnected=" + action.isNetworkConnected);
            // Read before updateNetworkState, which may hide the error page. It records whether
            // the page was showing so a returning connection reloads only then.
            boolean shouldReload = (systemErrorLayout != null && systemErrorLayout.getVisibility() == View.VISIBLE);
            updateNetworkState(action.isNetworkConnected);
            if (action.isNetworkConnected && shouldReload) {
                startRefresh();
            }
        }
    };

    /**
     * Everything after the flag runs only when netErrorView exists. It ends any running refresh
     * and picks between the list and the error page by online state and whether rows exist.
     */
    private void updateNetworkState(boolean isConnected) {
        networkConnected = isConnected;
        if (netErrorView != null) {
            netErrorView.setVisibility(isConnected ? View.GONE : View.VISIBLE);

            if(refreshLayout!=null){
                refreshLayout.onRefreshComplete(!isConnected);
            }

            // With rows, the list stays visible offline and shows the last data. With no rows, the
            // full-page error replaces the list while offline.
            boolean hasData = (adapter != null && adapter.getItemCount() != 0);
            if (hasData) { // 有数据是，无网继续显示上次网络数据
                systemErrorLayout.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
            } else { // 无数据时，显示error空白页
                systemErrorLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
                listContainer.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            }
        }
    }

}
