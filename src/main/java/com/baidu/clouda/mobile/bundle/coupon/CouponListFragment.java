/*
 * Shows the current ZhiDa entity's coupons in a pull-to-refresh RecyclerView, filtered by a
 * status-code string and paged with a running offset of 15 per page. A refresh first runs a
 * privilege check through CouponHelper and the frame's DataManager. A passing reply resets the
 * filter to all statuses and requests page one, and reaching the bottom of the list requests later
 * pages. Every reply comes back to loadDataListener, which dispatches on the type constant given
 * to loadData and then updates the adapter, the paging counters and the refresh layout. Global
 * actions from TplEventHub switch the filter or start a refresh, and the fragment publishes its
 * own actions to show or hide the shared top bar and the add button.
 */
package com.baidu.clouda.mobile.bundle.coupon;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.android.imbclient.utils.ShortUrlHandler;
import com.baidu.clouda.mobile.bundle.coupon.adapter.CouponListRecycleAdapter;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponListEntity;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.AlphaInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.ScaleInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its listeners share the paging counters and state flags held in the fields below. onCreate must
 * run before the first refresh, because it sets the context, inflates and injects the view, and
 * reads zhiDaId.
 */
public class CouponListFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Value that removeItemData's result is compared against; when it comes back as -1 there is no
     * row position to animate out, and the success toast is skipped.
     */
    private static final int NO_SORT_FLAG = -1;

    private static final int TYPE_CHECK_PRIVILEGE = 1;

    private static final int TYPE_DELETE = 2;

    private static final int TYPE_LOAD_LIST = 3;

    private static final int TYPE_LOAD_MORE = 4;

    private static final int STATUS_ALL_FLAG = 1;

    private static final int STATUS_VALID_FLAG = 2;

    private static final int STATUS_PRE_VALID_FLAG = 3;

    private static final int STATUS_FAILED_FLAG = 4;

    private static final int ACTION_COPY = 5;

    private static final int ACTION_EDIT = 6;

    private static final int ACTION_DELETE = 7;

    private static final int ACTION_DETAIL = 8;

    private static final int NOTIFY_STATUS = 9;

    public static final String DETAIL_URL_COPY_LABEL = "detail_url_copy_lable";

    /**
     * Filter sent for the all-status view; resetQuery, the plugin-refresh action and the all label
     * all set it, and setListEmptyView maps it back to the all label.
     */
    private static final String ALL_STATUS_CODES = "1,2,3,8,9";

    private static final int DEFAULT_PAGE_FLAG = 1;

    /**
     * Equals "9" because it is built from NOTIFY_STATUS, and PRE_VALID_STATUS_CODE below is
     * likewise "8" from ACTION_DETAIL, so changing either of those constants changes the filter
     * sent in requests.
     */
    private static final String VALID_STATUS_CODE = String.valueOf(NOTIFY_STATUS);

    private static final String PRE_VALID_STATUS_CODE = String.valueOf(ACTION_DETAIL);

    /**
     * The four filter labels; initStatusMap resolves each id to its string in both directions, so
     * a published label string can be mapped back to its id and then to a filter code.
     */
    private static final int[] STATUS_LABEL_IDS = {
            R.string.coupon_item_all, R.string.coupon_item_valid, R.string.coupon_item_pre_valid,
            R.string.coupon_item_failed
    };
    private static final String FAILED_STATUS_CODES = String.valueOf("1,2,3");

    /**
     * Inner adapter that holds the rows. It is wrapped twice for item animations: row counts are
     * read here, while change notifications go to animationAdapter, the outermost wrapper.
     */
    private CouponListRecycleAdapter listAdapter;
    private ScaleInAnimationAdapter animationAdapter;
    /**
     * Null until the first list reply or empty view, which applyNetworkState reads as nothing
     * loaded yet; handleListResult replaces it with a fresh list holding only the newest page.
     */
    private List<ZhiDaEntity> dataList;
    private ListEmptyEntity emptyEntity;
    @ViewInject(R.id.coupon_swipeRefreshLayout)
    private PullToRefreshFrameLayout refreshLayout;
    @ViewInject(R.id.coupon_ListRecycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.coupon_list_layout)
    private View listLayout;
    @ViewInject(R.id.refreshEmptyLayout)
    private View refreshEmptyLayout;
    /**
     * True until the first stopLoadingAnimation call, which swaps the first-load refresh labels
     * for the regular ones.
     */
    private boolean firstLoad = true;
    /**
     * Starts true, and onCreate clears it after buildSelfContent; refreshListener only queries
     * while it is false.
     */
    private boolean refreshEnabled = true;
    /**
     * Starts true, so bottom paging stays off until the first reply reaches stopLoadingAnimation;
     * loadMoreData sets it again while a page is in flight.
     */
    private boolean loadingMore = true;
    @ViewInject(R.id.netError)
    private View netErrorLayout;
    @ViewInject(R.id.priviledgeFailedLayout)
    private View privilegeFailedLayout;
    /**
     * Set by setListEmptyView so that reaching the bottom does not page through an empty list;
     * every new query clears it.
     */
    private boolean hasEmptyList = false;
    /**
     * Set on any non-empty privilege reply, pass or fail; once set, refreshes go straight to the
     * list query.
     */
    private boolean privilegeChecked = false;
    /**
     * Raised when connectivity returns and cleared by a status-change action; while it is raised,
     * a manual refresh does not publish the top bar hide.
     */
    private boolean networkRefreshPending = false;
    /**
     * Tracks connectivity for the scroll and pull listeners; top bar tracking and the padding
     * restore on RESET run only while it is true.
     */
    private boolean networkConnected = true;

    Context context;//上下文
    private FrwContext frwContext;
    WarringDialog warningDialog = null;
    /**
     * Coupon whose deletion is in flight. handleDeleteResult removes this entry, so a second
     * delete confirmed before the first reply arrives replaces it.
     */
    CouponListEntity.CouponEntity selectedCoupon;
    /**
     * Id of the current ZhiDa entity, read in onCreate and passed to every CouponHelper request.
     */
    String zhiDaId;

    /**
     * Loading row that is appended at the bottom while a further page is fetched, and removed on
     * success, on error or at the end of data.
     */
    private BottomEntity bottomEntity = new BottomEntity();

    private BaseLinearLayoutManager layoutManager;

    /**
     * -1 until a reply with a list arrives; getTotalCount reads -1 as 0.
     */
    private int totalCount = -1;
    /**
     * Page number starting at 1; a new query resets it to 1 and loadMoreData adds one per page.
     */
    private int pageIndex = -1;
    /**
     * Page count from the last reply with a list; loadMoreData stops once pageIndex would pass it.
     */
    private int totalPages = -1;
    /**
     * Offset of the current page: 0 for the first page, growing by 15 per page, compared against
     * the total. For example, with 40 coupons the pages start at 0, 15 and 30, and the fourth
     * request stops at 45.
     */
    private int queryOffset = 0;
    private String statusFilter;//过滤条件
    /**
     * 状态标签Id Map
     */
    private SparseArray<String> statusLabels;
    /**
     * 状态标签-标签Id Map
     */
    private Map<String, Integer> statusCodeMap;
    /**
     * Top padding given to the list by the constructor; applyNetworkState drops it to 0 while
     * offline, and the network subscriber and the RESET pull state put it back.
     */
    private int listPaddingTop = 0;
    /**
     * Pixels scrolled since the top bar last changed, counted only in the direction that would
     * flip it.
     */
    private int scrollDelta = 0;
    /**
     * Whether the shared top bar was last published as shown.
     */
    private boolean toolbarVisible = true;

    ClipboardManager clipboardManager;

    //开始请求刷新
    private Runnable startRefreshTask = new Runnable() {
        public void run() {
            // Posted from initRefreshLayout, so the first refresh runs only after onCreate has
            // returned.
            startRefresh();
        }
    };
    /**
     * Handles clicks on coupon rows, whose views carry their CouponEntity as tag, and on the
     * empty-view add button, which carries no coupon; the view id picks the action.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof CouponListEntity.CouponEntity) {
                final CouponListEntity.CouponEntity couponEntity = (CouponListEntity.CouponEntity) tag;
                switch (v.getId()) {
                    case R.id.coupon_item_property_layout:
                        // Drops taps that WidgetUtils reports as too fast, so a quick double tap
                        // opens the coupon action once.
                        if (WidgetUtils.isFastClick()) {
                            break;
                        }
                        CouponHelper.openCouponAction(context, couponEntity.recvUrl);
                        break;
                    case R.id.coupon_item_action_copylink_layout:
                        // Copies a short form of the receive link when one is returned, and the
                        // full link otherwise.
                        copyShortUrl(clipboardManager, couponEntity.recvUrl);
                        break;
                    /**
                     * 编辑
                     */
                    case R.id.coupon_item_action_edit_layout:
                        if (couponEntity != null) {
                            // Editing needs both the app id and the rule id; if either is empty a
                            // toast is shown and nothing is started.
                            if (TextUtils.isEmpty(couponEntity.appId)
                                    || TextUtils.isEmpty(couponEntity.id)) {
                                ToastUtils.showToast(context, R.string.coupon_create_rule_id_error);
                                return;
                            }
                            // Opens the same create plugin that the add button opens without
                            // extras, here given the app id, the rule id and the edit tag.
                            Intent intent =
                                    new FrwIntent.Builder(context, null).setString(
                                            "extra_appid", couponEntity.appId)
                                            .setString("extra_ruleid",
                                                    couponEntity.id)
                                            .setString("extra_rule_eidt",
                                                    "edit_tag").build();
                            ActivityUtils.startSlidrContactActivity(context,
                                    ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_create, null, intent);

                        }
                        break;
                    /**
                     * 删除弹框
                     */
                    case R.id.coupon_item_action_delete_layout:
                        // Asks for confirmation first; only the positive button sends the delete
                        // request.
                        warningDialog = new WarringDialog(context);
                        WarringDialog.Builder warringBuilder = new WarringDialog.Builder(context);
                        warringBuilder
                                .setTitle(R.string.commodity_item_action_del)
                                .setMessage(R.string.coupon_item_action_del_hint)
                                .setMessageGravity(Gravity.CENTER).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored before the request is sent, because handleDeleteResult
                                // reads only an error code from the reply and needs this field to
                                // know which row to remove.
                                selectedCoupon = couponEntity;
                                DataParam param =
                                        CouponHelper.deleteCoupon(context, zhiDaId,
                                                String.valueOf(couponEntity.id), loadDataListener);
                                loadData(TYPE_DELETE, param);
                                dialog.cancel();
                            }
                        });
                        warningDialog = warringBuilder.create();
                        warningDialog.show();
                        break;
                    default:
                        break;
                }
            } else {
                switch (v.getId()) {
                    // The add button on the empty-list entry opens the create plugin with no
                    // extras.
                    case R.id.coupon_empty_add_button:
                        ActivityUtils.startSlidrContactActivity(context,
                                ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_create, null, null);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Takes the frame context and the list's top padding; a null frwContext is replaced by
     * getFrwContext() in onCreate.
     */
    public CouponListFragment(FrwContext frwContext, int listPaddingTop){
        this.frwContext = frwContext;
        this.listPaddingTop = listPaddingTop;
    }

    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();
        // Does nothing without a context, so onCreate sets the context before calling this.
        // ViewUtils.inject must come before the remaining steps, because they use the injected
        // views.
        if (context != null) {
            mFragmentView =
                    LayoutInflater.from(context).inflate(R.layout.fragment_slidr_coupon_list, null);
            ViewUtils.inject(this, mFragmentView);
            // Reads connectivity once at build time, so the error layout and list visibility are
            // right before any reply arrives.
            networkConnected = CommonUtils.isNetworkConnected(context);
            applyNetworkState(networkConnected);
            // The status maps are filled before subscribing, since status-change actions are
            // looked up in them.
            initStatusMap(context);
            initRefreshLayout();

            initRecyclerView();
            // Both subscriptions use the application context and are dropped in onDestroy.
            networkSubscriber.subsribe(context.getApplicationContext());
            actionSubscriber.subsribe(context.getApplicationContext());

            clipboardManager =
                    (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    /**
     * First request of a refresh: its reply goes to handlePrivilegeResult, which starts the list
     * query when the check passes.
     */
    private void checkZhidaStatus() {
        LogUtils.d1("checkZhidaStatus");
        DataParam param = CouponHelper.checkPrivilege(context, zhiDaId, loadDataListener);
        loadData(TYPE_CHECK_PRIVILEGE, param);
    }

    /**
     * Starts a first-page query for the given status codes, resetting paging and the empty flag
     * the same way updateQueryData does; statusFilter itself is left as it is.
     */
    private void loadCouponListByStatus(String status) {
        LogUtils.d1("status is %s", status);
        hasEmptyList = false;
        queryOffset = getInitialOffset();
        pageIndex = DEFAULT_PAGE_FLAG;
        DataParam param = CouponHelper.pullCouponList(
                context, zhiDaId, status, pageIndex,
                loadDataListener);
        loadData(TYPE_LOAD_LIST, param);
    }

    /**
     * Builds the layout manager first, because the listeners it registers reference recyclerView;
     * the adapter chain is attached last.
     */
    private void initRecyclerView() {
        if (recyclerView != null) {
            initLayoutManager();
            // Applies the constructor's top padding; offline handling sets it to 0 and later
            // restores this value.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), listPaddingTop,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            initListAdapter();
            // listAdapter sits inside an alpha wrapper inside a scale wrapper, and the scale
            // wrapper is the adapter the RecyclerView sees.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(listAdapter);
            animationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            recyclerView.setAdapter(animationAdapter);

        }
    }

    /**
     * Hooks two listeners to the list: scrollLocationListener for top and bottom idle events,
     * which drives paging, and scrollListener for the pull mode and top bar tracking.
     */
    private void initLayoutManager() {
        layoutManager = new BaseLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager
                .setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
        layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
    }

    /**
     * dataList is usually still null here; rows arrive later through replaceDataList, addDataList
     * or the empty view.
     */
    private void initListAdapter() {
        listAdapter = new CouponListRecycleAdapter(dataList);
        listAdapter.replaceDataList(dataList);
        listAdapter.setOnClickListener(itemClickListener);
    }

    /**
     * Sets loading-style labels for the first load, which stopLoadingAnimation switches
     * afterwards, and schedules the first refresh.
     */
    private void initRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
            refreshLayout.setOnPullEventListener(pullEventListener);
            // 设置刷新中文本
            refreshLayout.getLoadingLayoutProxy().setRefreshingLabel(
                    context.getResources().getString(R.string.pull_to_refresh_loading_label));
            // 设置刷新完成文本
            refreshLayout.getLoadingLayoutProxy().setRefreshCompleteLabel(
                    context.getResources().getString(R.string.pull_to_refresh_load_completing_label));
            // Delayed post: onCreate calls this through buildSelfContent and then clears
            // refreshEnabled and reads zhiDaId, and the posted task cannot run before onCreate
            // returns, so the first refresh sees both.
            refreshLayout.postDelayed(startRefreshTask, 300L);
        }
    }

    /**
     * Re-reads connectivity and reapplies it to the layouts, the same way as at build time.
     */
    private void refreshNetworkState() {
        networkConnected = CommonUtils.isNetworkConnected(context);
        applyNetworkState(networkConnected);
    }

    /**
     * 协议请求
     * 
     * @param type
     *            请求类型
     * @param param
     *            请求参数
     */
    private void loadData(int type, DataParam param) {
        // Requests without a parameter, a frame context or a data manager are dropped, and no
        // callback follows; the type comes back as the id in loadDataListener.
        if (param != null && frwContext != null && frwContext.getDataManager() != null) {
            frwContext.getDataManager().loadData(type, param, 2);
        }
    }

    /**
     * Data load callback
     */
    DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {

        // Error path for each request type; every branch ends in stopLoadingAnimation(false),
        // which ends the spinner and reopens bottom paging. A failed privilege check falls to
        // default, so privilegeChecked stays false and the next refresh checks again.
        @Override
        public void onLoadDataError(int id, DataManager.DataError error) {
            LogUtils.d1(":@@@@id is %s , error is %s", id, error);
            switch (id) {
                /**
                 * 错误分发
                 */
                case TYPE_LOAD_MORE:
                    // 12: bottom loading item
                    if (getAdapterItemCount() != 0
                            && listAdapter.getItemViewType(getAdapterItemCount() - 1) == 12) {
                        // The last row is removed only when it is the loading row, so a failure
                        // while that row is not shown leaves the real rows alone.
                        listAdapter.removeBottomData(bottomEntity);
                        animationAdapter.notifyDataSetChanged();
                    }
                    ZhiDaHelper.showErrorToast(context, error, "id=" + id);
                    // Paging steps back so a retry asks for the same page; after a reload it
                    // already stands at the first page.
                    if (pageIndex > DEFAULT_PAGE_FLAG) {
                        pageIndex = pageIndex - 1;
                        queryOffset = queryOffset - 15;
                    }
                    break;
                case TYPE_DELETE:
                    ToastUtils.showToast(context, R.string.commodity_item_action_del_fail);
                    break;
                case TYPE_LOAD_LIST:
                    // Offline list failures show no toast; the network error layout already covers
                    // that case.
                    if (CommonUtils.isNetworkConnected(context)) {
                        ZhiDaHelper.showErrorToast(context, error, "id=" + id);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every failed request, including privilege checks and deletes.
            stopLoadingAnimation(false);
        }

        // A single-element reply is first passed to ZhiDaHelper.checkUserValid. That element is
        // cast to ZhiDaEntity, so every reply type must extend it; the id then picks the handler.
        @Override
        public void onLoadDataComplete(int id, List<?> dataList) {
            LogUtils.d1(":@@@@");
            ZhiDaEntity zhiDaEntity = null;
            if (dataList != null && dataList.size() == 1) {
                zhiDaEntity = (ZhiDaEntity) dataList.get(0);
            }
            if (zhiDaEntity != null) {
                ZhiDaHelper.checkUserValid(getContext(), zhiDaEntity);
            }
            switch (id) {
                /**
                 * 成功分发
                 */
                case TYPE_CHECK_PRIVILEGE:
                    handlePrivilegeResult(dataList);
                    break;
                case TYPE_DELETE:
                    handleDeleteResult(dataList);
                    break;
                case TYPE_LOAD_LIST:
                case TYPE_LOAD_MORE:
                    handleListResult(id, dataList);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 列表滚动监听
     */
    private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Pull-to-refresh is allowed only while the first row is fully visible, so a pull in
            // mid-list scrolls instead of refreshing; startRefresh re-enables the mode for
            // programmatic refreshes.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (networkConnected) {
                int firstVisibleItemPosition =
                        ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findFirstVisibleItemPosition();
                // At the first row the top bar is always shown.
                if (firstVisibleItemPosition == 0) {
                    if (!toolbarVisible) {
                        //show base topbar
                        toolbarVisible = true;
                        TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context);
                        action.params =
                                new FrwProp.Builder()
                                        .setTag(
                                                TplEventHub.CrmParamType.notifyWrapper)
                                        .setBoolean(
                                                TplEventHub.CrmParamType.enabled,
                                                true).build();
                        action.publish();
                    }
                } else {
                    // Hides the bar once more than 25 pixels of downward scroll have built up. The
                    // check runs before this call's dy is added, so with dy of 10 per call the sum
                    // reads 0, 10, 20 and 30, and the hide fires on the fourth call; the sum
                    // resets only when the bar state flips.
                    if (scrollDelta > 25) {
                        if (toolbarVisible) {
                            //hide base topbar
                            toolbarVisible = false;
                            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context);
                            action.params =
                                    new FrwProp.Builder()
                                            .setTag(
                                                    TplEventHub.CrmParamType.notifyWrapper)
                                            .setBoolean(
                                                    TplEventHub.CrmParamType.enabled,
                                                    false).build();
                            action.publish();
                            scrollDelta = 0;
                        }
                    }
                    // Mirror of the hide: more than 25 pixels of upward scroll, counted as
                    // negative, show the bar again.
                    if (scrollDelta < -25) {
                        if (!toolbarVisible) {
                            //show base topbar
                            toolbarVisible = true;
                            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context);
                            action.params =
                                    new FrwProp.Builder()
                                            .setTag(
                                                    TplEventHub.CrmParamType.notifyWrapper)
                                            .setBoolean(
                                                    TplEventHub.CrmParamType.enabled,
                                                    true).build();
                            action.publish();
                            scrollDelta = 0;
                        }
                    }
                }

                // Counts only movement that could flip the bar: downward while it is shown, upward
                // while it is hidden. Movement the other way leaves the sum unchanged.
                if ((toolbarVisible && dy > 0) || (!toolbarVisible && dy < 0)) {
                    scrollDelta += dy;
                }
            }
        }
    };
    private OnRecyclerViewScrollLocationListener scrollLocationListener =
            new OnRecyclerViewScrollLocationListener() {

                @Override
                public void onTopWhenScrollIdle(RecyclerView recyclerView) {
                    LogUtils.d1("onTopWhenScrollIdle...");
                }

                @Override
                public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
                    // Bottom paging needs a network, no page in flight and a non-empty list; the
                    // loading row is added before the request so that it shows at once.
                    if (CommonUtils.isNetworkConnected(context) && !loadingMore
                            && !hasEmptyList) {
                        if (listAdapter != null) {
                            listAdapter.addBottomData(bottomEntity);
                            animationAdapter.notifyDataSetChanged();
                        }
                        loadMoreData();
                    }
                }
            };

    //刷新 拉动
    private PullToRefreshBase.OnRefreshListener<FrameLayout> refreshListener =
            new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

                @Override
                public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                    // refreshEnabled is true only until onCreate finishes; after that, every
                    // reported refresh runs updateQueryData.
                    boolean isRefreshing = refreshEnabled;
                    if (!isRefreshing) {
                        updateQueryData();
                    }
                }

            };

    /**
     * Switches the mode back to pull-from-start before refreshing, because scrollListener sets it
     * to DISABLED whenever the first row is not fully visible. Skipped if a refresh is already
     * running, so repeated triggers do not stack.
     */
    protected void startRefresh() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * 查询
     */
    protected void updateQueryData() {
        LogUtils.d1("@@@");
        // Until a privilege check has replied, a refresh runs the check instead; a passing check
        // calls back here through resetQuery.
        if (privilegeChecked) {
            String status = statusFilter;
            LogUtils.d1("status is %s", status);
            hasEmptyList = false;
            queryOffset = getInitialOffset();
            pageIndex = DEFAULT_PAGE_FLAG;
            DataParam param = CouponHelper.pullCouponList(
                    context, zhiDaId, status, pageIndex,
                    loadDataListener);
            loadData(TYPE_LOAD_LIST, param);
        } else {
            checkZhidaStatus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context must be set before buildSelfContent, which returns early without it.
        context = getContext();
        if (frwContext == null) {
            frwContext = getFrwContext();
        }
        buildSelfContent();
        // Cleared after the build, so only refreshes reported from now on query data.
        refreshEnabled = false;
        // Read after buildSelfContent; because the first refresh is posted with a delay, its
        // requests still see this id.
        zhiDaId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(context));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loading row's animated image and drops both event subscriptions taken in
        // buildSelfContent.
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }
        networkSubscriber.unsubscribe();
        actionSubscriber.unsubscribe();
    }

    /**
     * Resets the page and the status filter, then queries again.
     */
    private void resetQuery() {
        // Called after a passing privilege check: every first load starts on page 1 with all
        // statuses.
        pageIndex = DEFAULT_PAGE_FLAG;
        statusFilter = ALL_STATUS_CODES;
        updateQueryData();
    }

    /**
     * When override is true, the rows are replaced with a first page and the list scrolls to the
     * top; when false, a further page is appended after the loading row is removed. The general
     * background undoes the white set by setListEmptyView.
     */
    private void refreshListView(boolean override) {
        refreshLayout.setBackgroundColor(context.getResources().getColor(R.color.general_bg_color));
        if (animationAdapter != null) {
            if (override) {
                // The animations of cached item views are reset and the last position set to -1
                // before the data is swapped.
                ScaleInAnimationAdapter adapter = animationAdapter;
                SparseArray<View> mCache = listAdapter.getSparseArrayView();
                if (mCache != null) {
                    for (int i = 0; i < listAdapter.getItemCount(); i++) {
                        animationAdapter.resetViewAnimation(mCache.get(i));
                    }
                }
                adapter.setLastPosition(-1);
                listAdapter.replaceDataList(dataList);
                animationAdapter.notifyDataSetChanged();
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            } else {
                // The loading row's animation is stopped before the row is removed and the new
                // page appended.
                stopGifAnimation();
                listAdapter.removeBottomData(bottomEntity);
                listAdapter.addDataList(dataList);
                animationAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Releases the loading row's animated image, as onDestroy does.
     */
    private void clearGifAnimation() {
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }
    }

    /**
     * The same animation reset that the override branch of refreshListView performs inline: each
     * cached view is reset, then the last position is set to -1.
     */
    private void resetItemAnimations(ScaleInAnimationAdapter adapter) {
        SparseArray<View> mCache = listAdapter.getSparseArrayView();
        if (mCache != null) {
            for (int i = 0; i < listAdapter.getItemCount(); i++) {
                animationAdapter.resetViewAnimation(mCache.get(i));
            }
        }
        adapter.setLastPosition(-1);
    }

    /**
     * Replaces the rows with one empty entry whose message is the label of the current filter; for
     * example, statusFilter "8" gives the pre-valid label. A filter matching none of the four
     * codes, or a null filter before the first query, leaves the entry's default message.
     */
    protected void setListEmptyView() {
        emptyEntity = new ListEmptyEntity();
        String message = null;
        if (!TextUtils.isEmpty(statusFilter)) {
            if (TextUtils.equals(statusFilter, ALL_STATUS_CODES)) {
                message = context.getString(R.string.coupon_item_all);
            } else if (TextUtils.equals(statusFilter, VALID_STATUS_CODE)) {
                message = context.getString(R.string.coupon_item_valid);
            } else if (TextUtils.equals(statusFilter, PRE_VALID_STATUS_CODE)) {
                message = context.getString(R.string.coupon_item_pre_valid);
            } else if (TextUtils.equals(statusFilter, FAILED_STATUS_CODES)) {
                message = context.getString(R.string.coupon_item_failed);
            }
        }
        if (!TextUtils.isEmpty(message)) {
            emptyEntity.mMsg = message;
        }
        // A null list means the adapter never received rows, so a new list is handed over;
        // otherwise the existing list is refilled and replaceData is used.
        if (dataList == null) {
            dataList = new ArrayList<ZhiDaEntity>();
            dataList.clear();
            dataList.add(emptyEntity);
            listAdapter.replaceDataList(dataList);
        } else {
            dataList.clear();
            dataList.add(emptyEntity);
            listAdapter.replaceData(emptyEntity);
        }
        // Blocks bottom paging until the next query clears the flag; the white background is
        // undone by refreshListView.
        hasEmptyList = true;
        refreshLayout
                .setBackgroundColor(context.getResources().getColor(R.color.white));
        animationAdapter.notifyDataSetChanged();
    }

    /**
     * Used when the privilege check fails: the add button is disabled and the failure layout
     * replaces the list.
     */
    protected void showNoPriLayout() {
        publishAddButtonState(frwContext, false);
        if (listLayout.isShown()) {
            listLayout.setVisibility(View.GONE);
        }
        privilegeFailedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fresh empty entry with the same filter-to-label mapping as setListEmptyView,
     * without touching the list.
     */
    private void setEmptyMessage() {
        emptyEntity = new ListEmptyEntity();
        String message = null;
        if (!TextUtils.isEmpty(statusFilter)) {
            if (TextUtils.equals(statusFilter, ALL_STATUS_CODES)) {
                message = context.getString(R.string.coupon_item_all);
            } else if (TextUtils.equals(statusFilter, VALID_STATUS_CODE)) {
                message = context.getString(R.string.coupon_item_valid);
            } else if (TextUtils.equals(statusFilter, PRE_VALID_STATUS_CODE)) {
                message = context.getString(R.string.coupon_item_pre_valid);
            } else if (TextUtils.equals(statusFilter, FAILED_STATUS_CODES)) {
                message = context.getString(R.string.coupon_item_failed);
            }
        }
        if (!TextUtils.isEmpty(message)) {
            emptyEntity.mMsg = message;
        }
    }

    /**
     * Stops the loading row's image without releasing it; clearGifAnimation and onDestroy release
     * it.
     */
    protected void stopGifAnimation() {
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.stopAnimation();
        }
    }

    /**
     * Common end of every request: completes a running refresh with the given state, switches to
     * the regular labels after the first load, and clears loadingMore so that bottom paging can
     * start again.
     */
    protected void stopLoadingAnimation(boolean refreshState) {
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.onRefreshComplete(refreshState);
            }
        }
        if (firstLoad) {
            refreshLayout.getLoadingLayoutProxy().setRefreshingLabel(
                    context.getResources().getString(R.string.pull_to_refresh_refreshing_label));
            // 设置刷新完成文本
            refreshLayout.getLoadingLayoutProxy()
                    .setRefreshCompleteLabel(
                            context.getResources().getString(
                                    R.string.pull_to_refresh_refresh_completing_label));
            firstLoad = false;
        }
        loadingMore = false;
    }

    /**
     * 监听
     */
    @OnClick(R.id.errorReload)
    @Override
    public void onClick(View v) {
        // The only injected click: the network error retry opens the settings screen through
        // ActivityUtils instead of reloading.
        switch (v.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(context);
                break;
            default:
                break;
        }
    }

    /**
     * 0 before the adapter exists.
     */
    protected int getAdapterItemCount() {
        return (listAdapter != null) ? listAdapter.getItemCount() : 0;
    }

    /**
     * 处理删除
     * 
     * @param dataList
     */
    private void handleDeleteResult(List<?> dataList) {
        // A null or empty reply changes nothing; an error code of "0" means the delete succeeded.
        if (dataList != null && dataList.size() > 0) {
            ZhiDaEntity listEntity = (ZhiDaEntity) dataList.get(0);
            if (listEntity.errorCode.equals("0")) {
                if (selectedCoupon != null) {
                    int position = listAdapter.removeItemData(selectedCoupon);
                    // A -1 position means the coupon was not found in the adapter, so there is no
                    // removal animation and no success toast.
                    if (position != NO_SORT_FLAG) {
                        animationAdapter.notifyItemRemoved(position);
                        ToastUtils.showToast(context,
                                R.string.commodity_item_action_del_success);
                    }
                    // Removing the last coupon switches to the empty view, which also stops bottom
                    // paging.
                    if (listAdapter.getItemCount() == 0) {
                        setListEmptyView();
                    }
                }
            } else {
                ToastUtils.showToast(context,
                        R.string.commodity_server_feed_back_tips);
            }
        }
    }

    /**
     * 处理返回的列表数据集合
     * 
     * @param type
     * @param dataList
     */
    private void handleListResult(int type, List<?> dataList) {
        // Handles first pages and further pages alike; type decides only between replacing and
        // appending at the end.
        LogUtils.d1(":@@@@,dataList is %s", dataList);
        if (dataList != null && dataList.size() > 0) {
            CouponListEntity listEntity = (CouponListEntity) dataList.get(0);
            // Any non-empty error code shows the empty view instead of an error.
            if (listEntity.errorCode != null && !listEntity.errorCode.isEmpty()) {
                setListEmptyView();
            } else {
                // Totals are taken only from replies with a list, so a reply without one keeps the
                // previous totals and, while totalCount is still -1, changes no rows.
                if (listEntity.list != null) {
                    totalCount = listEntity.total;
                    totalPages = listEntity.totalPage;
                }
                // A zero total shows the empty view for the current filter.
                if (totalCount == 0) {
                    setListEmptyView();
                } else if (listEntity.list != null) {
                    List<CouponListEntity.CouponEntity> lists =
                            Arrays.asList(listEntity.list);
                    if (lists != null) {
                        if (this.dataList != null) {
                            this.dataList.clear();
                            this.dataList.addAll(lists);
                        }
                    }
                    // dataList ends up as a new list holding only this page, which refreshListView
                    // hands to the adapter to replace or append.
                    this.dataList =
                            new ArrayList<ZhiDaEntity>();
                    this.dataList.addAll(Arrays
                            .asList(listEntity.list));
                    switch (type) {
                        case TYPE_LOAD_LIST:
                            LogUtils.d1("PULL_COUPON_REQUEST");
                            refreshListView(true);
                            break;
                        case TYPE_LOAD_MORE:
                            LogUtils.d1("PULL_COUPON_REQUEST");
                            refreshListView(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Runs for every reply, including empty and error replies, so the spinner always stops.
        stopLoadingAnimation(true);
    }

    /**
     * 处理权限
     * 
     * @param dataList
     */
    private void handlePrivilegeResult(List<?> dataList) {
        if (dataList != null && dataList.size() > 0) {
            // Set before the code is checked, so a failing reply also keeps later refreshes from
            // checking again.
            privilegeChecked = true;
            ZhiDaEntity privilegeEntity = (ZhiDaEntity) dataList.get(0);
            LogUtils.d1("Coupon priviledge check , errorCode is %s ",
                    privilegeEntity.errorCode);
            // Code "0" passes: the view is shown, the add button is enabled, and resetQuery starts
            // the first list query with all statuses.
            if (privilegeEntity.errorCode.equals("0")) {
                LogUtils.d1("Coupon_Priviledge_Check SUCCESS");
                mFragmentView.setVisibility(View.VISIBLE);
                publishAddButtonState(frwContext, true);
                resetQuery();
            } else {
                LogUtils.d1("Coupon_Priviledge_check failed");
                showNoPriLayout();
            }
        }
    }

    /**
     * Asks ShortUrlHandler for a short link and writes the result to the clipboard under
     * DETAIL_URL_COPY_LABEL.
     */
    private void copyShortUrl(final ClipboardManager clipboardManager, final String recvUrl) {
        ShortUrlHandler.send(context, new ShortUrlHandler.Request(recvUrl),
                new ShortUrlHandler.ShortUrlResponseListener() {
                    @Override
                    public void getShortUrlStrart() {
                    }

                    // On error nothing is copied and no toast is shown.
                    @Override
                    public void getShortUrlError() {
                    }

                    @Override
                    public void getShortUrlFinish(ShortUrlHandler.Response rsp) {
                        ClipData clip;
                        // Falls back to the full receive link when no short link comes back; the
                        // toast shows in both cases.
                        if (rsp != null && rsp.tinyurl != null) {
                            clip = ClipData.newPlainText(DETAIL_URL_COPY_LABEL, rsp.tinyurl);
                            clipboardManager.setPrimaryClip(clip);
                        } else {
                            clip = ClipData.newPlainText(DETAIL_URL_COPY_LABEL, recvUrl);
                            clipboardManager.setPrimaryClip(clip);
                        }
                        ToastUtils.showToast(context, R.string.coupon_item_action_copy_url);
                    }
                });
    }

    /**
     * Advances to the next page and requests it, or stops when the data runs out.
     */
    protected void loadMoreData() {
        loadingMore = true;
        hasEmptyList = false;
        // The counters move first. The error path of loadDataListener steps them back for a retry,
        // while the end-of-data return below leaves them advanced.
        pageIndex = pageIndex + 1;
        queryOffset = queryOffset + 15;
        // Worked case with a total of 20 and 2 pages: the first page is offset 0, page 1. The next
        // call gives offset 15 and page 2, both in range, so page 2 is requested. The call after
        // that gives offset 30, not below 20, so the end-of-data toast shows. Before any list
        // reply getTotalCount returns 0, so every call ends here.
        boolean canLoadMore = queryOffset >= getTotalCount() ? false : true;
        if (!canLoadMore || pageIndex > totalPages) {
            ToastUtils.showToast(context,
                    R.string.order_load_more_data_tips);
            if (listAdapter != null) {
                stopGifAnimation();
                listAdapter.removeBottomData(bottomEntity);
                animationAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Uses the current filter, so further pages match the first page's statuses.
        DataParam param = CouponHelper.pullCouponList(
                context,
                zhiDaId, statusFilter, pageIndex, loadDataListener);
        loadData(TYPE_LOAD_MORE, param);
    }

    /**
     * Publishes a toolbar action with the notifyCouponAddChanged tag and the enabled flag; a null
     * frame context publishes nothing.
     */
    private static void publishAddButtonState(
            FrwContext ctx, boolean enabled) {
        if (ctx != null) {
            TplEventHub.OnToolbarAction action = new TplEventHub.OnToolbarAction(ctx);
            action.params =
                    new FrwProp.Builder()
                            .setTag(
                                    TplEventHub.CrmParamType.notifyCouponAddChanged)
                            .setBoolean(
                                    TplEventHub.CrmParamType.enabled,
                                    enabled).build();
            action.publish();
        }
    }

    /**
     * Advances queryOffset by 15 as a side effect, then reports whether the new offset is still
     * below the total.
     */
    private boolean hasMoreData() {
        boolean hasData = true;
        queryOffset = queryOffset + 15;
        hasData = queryOffset >= getTotalCount() ? false : true;
        return hasData;
    }
    /**
     * Offset of the first page, which is 0.
     */
    private static int getInitialOffset() {
        int offset = 0;
        return offset;
    }

    /**
     * Maps the -1 placeholder to 0, so a missing total reads as no more data.
     */
    private int getTotalCount() {
        return (totalCount != -1) ? totalCount : 0;
    }

    /**
     * Init status labels and codes map
     * 
     * @param context
     *            context
     */
    private void initStatusMap(Context context) {
        // Fills both maps from STATUS_LABEL_IDS: id to label string, and label string back to id
        // for messageHandler. If two labels had the same text, the later id would win in the
        // reverse map.
        statusLabels = new SparseArray<String>();
        statusCodeMap = new HashMap<String, Integer>();
        for (int i = 0; i < STATUS_LABEL_IDS.length; i++) {
            String label = context.getString(STATUS_LABEL_IDS[i]);
            statusLabels.put(STATUS_LABEL_IDS[i], label);
            statusCodeMap.put(label, STATUS_LABEL_IDS[i]);
        }
    }

    /**
     * Network action subscriber
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override public void onPublish(TplEventHub.OnNetworkAction msg) {
            handleNetworkAction((TplEventHub.OnNetworkAction) msg);
        }

        // A disconnect only updates the layouts; a reconnect also restores the list padding,
        // raises networkRefreshPending and starts a refresh.
        private void handleNetworkAction(TplEventHub.OnNetworkAction action) {
            LogUtils.d1("@@@ isNet is %s", action.isNetworkConnected);
            applyNetworkState(action.isNetworkConnected);
            if (action.isNetworkConnected) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), listPaddingTop,
                        recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                recyclerView.invalidate();
                networkConnected = true;
                // Raised so that the manual refresh started below does not publish the top bar
                // hide.
                networkRefreshPending = true;
                startRefresh();
            }
        }
    };
    /**
     * Action subscriber
     */
    private final Subscribe<TplEventHub.OnGlobalAction> actionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override public void onPublish(TplEventHub.OnGlobalAction msg) {
            dispatchAction((TplEventHub.OnGlobalAction) msg);
        }

        // Acts only on actions whose params tag names a CrmParamType; other tags are ignored.
        private void dispatchAction(TplEventHub.OnGlobalAction action) {
            if (action.params != null) {
                TplEventHub.CrmParamType type =
                        FrwUtils.convertStringToEnum(
                                TplEventHub.CrmParamType.class,
                                action.params.getTag());
                if (type != null) {
                    LogUtils.d1("action is %s", type);
                    switch (type) {
                        case notifyCouponStatusChanged: {
                            networkRefreshPending = false;
                            // Status changes are handed to messageHandler as message 1 with the
                            // params attached, and the label is turned into a filter there.
                            Message.obtain(messageHandler, 1, action.params)
                                    .sendToTarget();
                            break;
                        }
                        case notifyPluginRefresh: {
                            // A plugin refresh resets the filter to all statuses before
                            // refreshing.
                            statusFilter = ALL_STATUS_CODES;
                            startRefresh();
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }
    };
    /**
     * Global handler for handling messages
     */
    @SuppressLint("HandlerLeak") private Handler messageHandler = new Handler() {
        // Turns a status label from the params into a filter code and refreshes. The couponStatus
        // string must equal one of the four label strings loaded by initStatusMap; for example,
        // the valid label maps to its id and then to "9".
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    FrwProp pair = (FrwProp) msg.obj;
                    if (pair != null) {
                        String statusCode =
                                pair.getString(TplEventHub.CrmParamType.couponStatus);
                        int statusFlag = statusCodeMap.get(statusCode);
                        switch (statusFlag) {
                            case R.string.coupon_item_all:
                                statusFilter = ALL_STATUS_CODES;
                                break;
                            case R.string.coupon_item_valid:
                                statusFilter = VALID_STATUS_CODE;
                                break;
                            case R.string.coupon_item_pre_valid:
                                statusFilter = PRE_VALID_STATUS_CODE;
                                break;
                            case R.string.coupon_item_failed:
                                statusFilter = FAILED_STATUS_CODES;
                                break;
                            default:
                                break;
                        }
                        // Refreshes whether or not the filter changed; an id outside the four
                        // leaves the current filter in place.
                        startRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 处理刷新状态
     */
    private PullToRefreshBase.OnPullEventListener<FrameLayout> pullEventListener =
            new PullToRefreshBase.OnPullEventListener<FrameLayout>() {
                @Override
                public void onPullEvent(
                        PullToRefreshBase<FrameLayout> refreshView,
                        PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                    LogUtils.d1("@@@@@@@state is %s, direction is %s  ", state, direction);
                    // Pull states drive the shared top bar: it is hidden while pulling or
                    // refreshing and shown again on reset.
                    switch (state) {
                        case PULL_TO_REFRESH: {
                            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context);
                            action.params =
                                    new FrwProp.Builder()
                                            .setTag(
                                                    TplEventHub.CrmParamType.notifyWrapper)
                                            .setBoolean(
                                                    TplEventHub.CrmParamType.enabled,
                                                    false).build();
                            action.publish();
                            break;
                        }
                        case MANUAL_REFRESHING:
                            // Skipped while a reconnect refresh is pending, so a refresh started
                            // by the network subscriber leaves the top bar as it is.
                            if (!networkRefreshPending) {
                                TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context);
                                action.params =
                                        new FrwProp.Builder()
                                                .setTag(
                                                        TplEventHub.CrmParamType.notifyWrapper)
                                                .setBoolean(
                                                        TplEventHub.CrmParamType.enabled,
                                                        false).build();
                                action.publish();
                            }
                            break;
                        case RESET:
                            // On reset with a network, the padding, the add button and the top bar
                            // come back; the load-finished action is published even when offline.
                            if (networkConnected) {
                                recyclerView
                                        .setPadding(recyclerView.getPaddingLeft(), listPaddingTop,
                                                recyclerView.getPaddingRight(), recyclerView
                                                        .getPaddingBottom());
                                recyclerView.invalidate();
                                publishAddButtonState(frwContext, true);
                                TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context);
                                action.params =
                                        new FrwProp.Builder()
                                                .setTag(
                                                        TplEventHub.CrmParamType.notifyWrapper)
                                                .setBoolean(
                                                        TplEventHub.CrmParamType.enabled,
                                                        true).build();
                                action.publish();
                            }
                            // Inform plugin load finished.
                            ZhiDaHelper.publishSimpleGlobalAction(
                                    context,
                                    TplEventHub.CrmParamType.notifyPluginLoadFinish);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * 更新网络状态
     *
     * @param networkConnected
     */
    private void applyNetworkState(boolean networkConnected) {
        // Does nothing until the views are injected. The networkConnected parameter hides the
        // field, so the field is written through this only on disconnect, and callers set it on
        // reconnect.
        if (netErrorLayout != null) {
            netErrorLayout.setVisibility(networkConnected ? View.GONE
                    : View.VISIBLE);
            if (refreshLayout != null) {
                // Completes any refresh, passing true when offline.
                refreshLayout.onRefreshComplete(!networkConnected);
            }
            /**
             * Make content on the top of the network error tip
             */
            if (!networkConnected) {
                // Offline, the list loses its top padding and the top bar is hidden.
                recyclerView
                        .setPadding(recyclerView.getPaddingLeft(), 0, recyclerView
                                .getPaddingRight(), recyclerView.getPaddingBottom());
                recyclerView.invalidate();
                TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context);
                action.params =
                        new FrwProp.Builder()
                                .setTag(
                                        TplEventHub.CrmParamType.notifyWrapper)
                                .setBoolean(
                                        TplEventHub.CrmParamType.enabled,
                                        false).build();
                action.publish();
                this.networkConnected = false;
            }
            // With nothing loaded yet, being offline shows the refresh-empty layout instead of the
            // list; once rows exist, the list stays visible offline.
            if (dataList == null) {
                refreshEmptyLayout.setVisibility(networkConnected ? View.GONE : View.VISIBLE);
                listLayout.setVisibility(networkConnected ? View.VISIBLE : View.GONE);
            } else {
                refreshEmptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
