/*
 * Shows a paged list of orders in a RecyclerView, with pull-to-refresh at the top and loading of
 * the next page when the list is scrolled to the bottom. Each load goes through the framework
 * DataManager with a request id, and one listener switches on that id to either replace the list
 * (refresh) or append to it (load more). Paging state is held in fields: nextPageId comes from the
 * last order id of each saved page, and the loading and noMoreData flags decide whether a bottom
 * scroll may start a request. Optional paid and refund cards, shown only when the intent carries a
 * pay status, change the status query and reload from the first page. A network subscription shows
 * an error view while offline and reloads when the connection returns.
 */
package com.baidu.clouda.mobile.bundle.customer.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.customer.CustomerHelper;
import com.baidu.clouda.mobile.bundle.order.OrderListRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.AlphaInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.ScaleInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.order.manager.OrderManagerHelper;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardSelecter;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.template.CrmApplication;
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
import java.util.List;

public class CustomerOrderListFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Request ids passed to DataManager with each load; the listener switches on the same id to
     * tell a first-page refresh from an appended page.
     */
    private static final int REQUEST_REFRESH = 2;
    private static final int REQUEST_LOAD_MORE = 3;
    /**
     * Marks that the server has no further page; hasMorePages treats this value and the initial id
     * 0 as the end.
     */
    private static final int NO_PAGE_ID = -1;
    /**
     * Sent as the status query when a card is selected; while payStatus stays -1 the cards are
     * hidden and no status is sent.
     */
    private static final int PAY_STATUS_PAID = 1;
    private static final int PAY_STATUS_REFUND = 4;
    /**
     * The response errorCode is a string, so success is an equals check against "0"; other
     * non-empty codes are parsed to int and matched against the error constants below.
     */
    private static final String SUCCESS_CODE = "0";
    private static final int ERROR_NO_APP_ID = 108761;
    private static final int ERROR_REQUEST_EXPIRED = 108763;
    private static final int ERROR_SIGN = 108764;
    private static final int ERROR_SP_NOT_EXIST = 108766;
    @ViewInject(R.id.cardSelecter)
    private CardSelecter cardSelecter;
    @ViewInject(R.id.orderListRecycler)
    private RecyclerView orderListRecycler;
    @ViewInject(R.id.swipeRefreshLayout)
    private PullToRefreshFrameLayout swipeRefreshLayout;
    @ViewInject(R.id.netError)
    private View netErrorView;
    @ViewInject(R.id.loadedHint)
    private TextView loadedHintView;
    /**
     * Holds only the most recently saved page, not the whole list; it is rebuilt for each saved
     * response and then either replaces the adapter's data or is appended to it.
     */
    private List<ZhiDaEntity> orderList;
    private OrderListRecyclerAdapter orderListAdapter;
    private ScaleInAnimationAdapter scaleInAdapter;
    private Context context;
    /**
     * 支付状态 1--支付成功 4--退款
     */
    private int payStatus;
    /**
     * scrollListener reads the first fully visible position from this manager, so it must be
     * assigned before any scroll event arrives.
     */
    private BaseLinearLayoutManager layoutManager;
    private ListEmptyEntity emptyEntity;
    /**
     * 是否正在加载数据
     */
    private boolean loading = true;
    /**
     * Together with loading, which starts true and is cleared only by completeRefresh, this flag
     * gates bottom-scroll paging; showNoDataHint sets it, and loadFirstPage and loadNextPage clear
     * it.
     */
    private boolean noMoreData = false;
    private String extraData = "";
    /**
     * 分页id
     */
    private int nextPageId = 0;
    /**
     * One shared footer instance is added, removed and animated, so removeBottomData finds the row
     * by this same object; its gif view is stopped and cleared through it.
     */
    private BottomEntity bottomEntity = new BottomEntity();
    /**
     * list recycler scroll location listener
     */
    private OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {

        @Override
        public final void onTopWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.d1("onTopWhenScrollIdle...");
        }

        @Override
        public final void onBottomWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.d1("onBottomWhenScrollIdle...");
            // Paging starts only when the device is online, no load is in flight and no earlier
            // response marked the end; otherwise reaching the bottom does nothing.
            if (!CrmApplication.isNetworkConnected()) {
                return;
            }
            if (loading || noMoreData) {
                return;
            }
            // The footer row is added before the request so progress is visible; applyListData,
            // showNoMoreDataTip or removeBottomItem later removes it, depending on the response.
            if (orderListAdapter != null) {
                orderListAdapter.addBottomData(bottomEntity);
                scaleInAdapter.notifyDataSetChanged();
            }
            loadNextPage();
        }
    };
    /**
     * list recycler scroll listener
     */
    private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Scroll to top
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                swipeRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                swipeRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            // Only rows tagged with an order result open a detail page; isFastClick drops a second
            // tap that comes in quick succession, so one tap opens one page.
            Object tag = v.getTag();
            if (tag instanceof UidOrderList.UidOrderResult) {
                if (!WidgetUtils.isFastClick()) {
                    openOrderDetail(tag);
                }
            }
        }
    };
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public final boolean onLongClick(View v) {
            int viewId = v.getId();
            // Returning true consumes the long press only for the copy area; other views return
            // false, so their default handling still runs.
            boolean isResian = true;
            switch (viewId) {
            case R.id.itemCopyArea:
                // getOrderNo yields "" for a view not tagged with an order result, so an untagged
                // row, or one with no order number, shows the failure toast instead of the copy
                // popup.
                String orderNo = getOrderNo(v);
                if (!TextUtils.isEmpty(orderNo)) {
                    OrderManagerHelper.showCopyPopupWindow(context, v, orderNo, R.string.order_copy_order_success_tip);
                } else {
                    ToastUtils.showToast(context, R.string.order_copy_all_failure_tip);
                }
                break;
            default:
                isResian = false;
                break;
            }
            return isResian;
        }
    };
    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {

        @Override
        public final void onLoadDataError(int id, DataManager.DataError error) {
            // A failed first page shows the empty-list row, while a failed next page only drops
            // the footer, so the pages already shown stay visible.
            switch (id) {
            case REQUEST_REFRESH:
                showNoDataHint();
                break;
            case REQUEST_LOAD_MORE:
                removeBottomItem();
                break;
            default:
                break;
            }

            ZhiDaHelper.showErrorToast(context, error, "id=" + id);
            // completeRefresh also clears loading, so a later bottom scroll can try the page
            // again.
            completeRefresh();
        }

        @Override
        public final void onLoadDataComplete(int id, List<?> data) {
            // A null or empty data list skips every branch here; only completeRefresh at the end
            // runs.
            if (data != null && data.size() > 0) {
                // The first element is taken as the whole response; isErrorResponse chooses
                // between the error-code branch below and the user-validity branch at the end.
                UidOrderList uidOrderList = (UidOrderList) data.get(0);
                if (!ZhiDaProtocol.isErrorResponse(uidOrderList)) {
                    if (uidOrderList.errorCode.equals(SUCCESS_CODE)) {
                        boolean isSaveListData = true;
                        if (uidOrderList != null) {
                            // An empty page is handled per request type; isSaveListData stays true
                            // only when the page has at least one result.
                            if (uidOrderList.resultList == null || uidOrderList.resultList.length <= 0) {
                                switch (id) {
                                case REQUEST_REFRESH:
                                    if (uidOrderList.resultList == null || uidOrderList.resultList.length == 0) {
                                        showNoDataHint();
                                        isSaveListData = false;
                                    }
                                    break;
                                case REQUEST_LOAD_MORE:
                                    // Example: after a page of 20 orders plus the footer, the
                                    // count is 21, so an empty next page marks the end: nextPageId
                                    // becomes NO_PAGE_ID and the tip removes the footer. Only when
                                    // a single item is left and its view type is not 0 is the
                                    // empty-list row shown instead.
                                    int firstItemViewType = orderListAdapter.getItemViewType(0);
                                    if (getItemCount() != 1 || firstItemViewType == 0) {
                                        nextPageId = NO_PAGE_ID;
                                        showNoMoreDataTip();
                                        isSaveListData = false;
                                    } else {
                                        showNoDataHint();
                                        isSaveListData = false;
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                        } else {
                            isSaveListData = false;
                        }

                        if (isSaveListData) {
                            // orderList is replaced by this page alone, and updateNextPageId then
                            // reads this page's last element.
                            orderList = new ArrayList<ZhiDaEntity>();
                            orderList.addAll(Arrays.asList(uidOrderList.resultList));
                            updateNextPageId(uidOrderList);
                            switch (id) {
                            case REQUEST_REFRESH:
                                applyListData(true);
                                break;
                            case REQUEST_LOAD_MORE:
                                applyListData(false);
                                break;
                            default:
                                break;
                            }
                        }
                    } else if (!TextUtils.isEmpty(uidOrderList.errorCode)) {

                        // Known codes get a specific toast and any other code a generic one; in
                        // every case the empty-list row then replaces the content.
                        int errorCode = Integer.parseInt(uidOrderList.errorCode);
                        switch (errorCode) {
                        case ERROR_NO_APP_ID:
                            ToastUtils.showToast(context, R.string.order_error_no_app_id_no_exit);
                            break;
                        case ERROR_REQUEST_EXPIRED:
                            ToastUtils.showToast(context, R.string.order_error_no_request_expired);
                            break;
                        case ERROR_SIGN:
                            ToastUtils.showToast(context, R.string.order_error_no_sign_error);
                            break;
                        case ERROR_SP_NOT_EXIST:
                            ToastUtils.showToast(context, R.string.order_error_no_sp_no_not_exist);
                            break;
                        default:
                            ToastUtils.showToast(context, R.string.order_error_no_request_normal);
                            break;
                        }
                        showNoDataHint();
                    }
                } else {
                    // The user check runs on the error response first; then the list shows the
                    // empty row, loses its footer and a toast reports the error.
                    ZhiDaHelper.checkUserValid(context, uidOrderList);
                    showNoDataHint();
                    removeBottomItem();
                    ZhiDaHelper.showErrorToast(context, uidOrderList, "id=" + id);
                }
            }
            // Runs for every response, including empty data, so the refresh spinner stops and
            // loading is cleared.
            completeRefresh();
        }

        /**
         * Remove the bottom loading item if it is the last one
         */
        private void removeBottomItem() {
            // The footer is removed only when the last row has view type 2, the footer's type
            // here; the count check keeps isLastCustomItemViewType from asking for position -1 on
            // an empty list.
            if (getItemCount() != 0 && isLastCustomItemViewType()) {
                orderListAdapter.removeBottomData(bottomEntity);
                scaleInAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Show the empty list item
         */
        private void showNoDataHint() {
            // Each call makes a new empty entity. If no page was ever saved, the adapter's list
            // becomes just this row; otherwise replaceData swaps it in. noMoreData then blocks
            // bottom paging until the next loadFirstPage or loadNextPage.
            emptyEntity = new ListEmptyEntity();
            if (orderList == null) {
                orderList = new ArrayList<ZhiDaEntity>();
                orderList.add(emptyEntity);
                orderListAdapter.replaceDataList(orderList);
            } else {
                orderListAdapter.replaceData(emptyEntity);
            }
            noMoreData = true;
            scaleInAdapter.notifyDataSetChanged();
        }
    };
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {

        @Override
        public final void onPublish(TplEventHub.OnNetworkAction msg) {
            TplEventHub.OnNetworkAction action = (TplEventHub.OnNetworkAction) msg;
            // The error view is visible only while offline; when the connection returns, the list
            // reloads from the first page with the current payStatus.
            setErrorViewVisible(action.isNetworkConnected);
            // 网络恢复之后，自动刷新页面
            if (action.isNetworkConnected) {
                loadFirstPage();
            }
        }
    };

    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        // inflate 所有的View
        context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.customer_order_fragment_main_layout, null);
        ViewUtils.inject(this, mFragmentView);

        // payStatus falls back to -1 when the extra is absent; extraData is handed to
        // buildNewOrderParam on every request.
        if (getFrwContext() != null && getFrwContext().getIntent() != null) {
            FrwIntent intent = getFrwContext().getIntent();
            // 获取状态栏显示payStatus
            payStatus = intent.getInt("extra_order_pay_status", -1);
            // 获取传递过来的extraData
            extraData = intent.getString("extra_data");
        }

        // load hint
        if (loadedHintView != null) {
            loadedHintView.setText(R.string.order_zhida_query_load_hint_tips);
        }

        // card selecter
        // 默认无状态栏显示
        if (payStatus == -1) {
            cardSelecter.setVisibility(View.GONE);
        } else {
            int[] cardNames = new int[] { R.string.report_field_paid, R.string.report_field_refund };
            List<CardEntity> cards = new ArrayList<CardEntity>();
            for (int i = 0; i < cardNames.length; i++) {
                cards.add(new CardEntity(cardNames[i]));
            }

            if (cardSelecter != null) {
                cardSelecter.setInitialId(R.string.report_field_paid);
                cardSelecter.setOnClickListener(this);
                cardSelecter.updateList(cards);
            }
        }

        if (swipeRefreshLayout != null) {
            // Pulling down reloads from the first page; scrollListener later switches the mode
            // between enabled and disabled by scroll position.
            swipeRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

                @Override
                public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                    loadFirstPage();
                }
            });

            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        // The subscription uses the application context and is undone by unsubscribe in onDestroy.
        setErrorViewVisible(CrmApplication.isNetworkConnected());
        networkSubscriber.subsribe(getContext().getApplicationContext());

        if (orderListRecycler != null) {
            // layout manager
            layoutManager = new BaseLinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // Both listeners are registered on the layout manager before it is attached to the
            // RecyclerView.
            layoutManager.setOnRecyclerViewScrollLocationListener(orderListRecycler, scrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(orderListRecycler, scrollListener);
            orderListRecycler.setLayoutManager(layoutManager);
            orderListRecycler.setHasFixedSize(true);

            // adapter
            orderListAdapter = new OrderListRecyclerAdapter(orderList);
            orderListAdapter.replaceDataList(orderList);
            orderListAdapter.setOnClickListener(itemClickListener);
            orderListAdapter.setOnLongClickListener(itemLongClickListener);
            // The data adapter is wrapped by an alpha and then a scale animation adapter, and only
            // scaleInAdapter is attached, so data changes go to orderListAdapter while
            // notifications go through scaleInAdapter.
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(orderListAdapter);
            scaleInAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            orderListRecycler.setAdapter(scaleInAdapter);
        }
    }

    /**
     * Loading the data, show loading hint.
     */
    private void showLoadingHint() {
        // Sets the same hint text that buildSelfContent sets at startup.
        if (loadedHintView != null) {
            loadedHintView.setText(R.string.order_zhida_query_load_hint_tips);
        }
    }

    /**
     * Handle parameters from fragment intent
     */
    private void loadIntentParams() {
        // Reads the same two extras as buildSelfContent, with -1 meaning that no status card bar
        // is shown.
        if (getFrwContext() != null && getFrwContext().getIntent() != null) {
            FrwIntent intent = getFrwContext().getIntent();
            // 获取状态栏显示payStatus
            payStatus = intent.getInt("extra_order_pay_status", -1);
            // 获取传递过来的extraData
            extraData = intent.getString("extra_data");
        }
    }

    /**
     * With payStatus -1 the card bar is hidden; otherwise the paid and refund cards are listed
     * with paid preselected and this fragment as click listener.
     */
    private void setupStatusCards() {
        // 默认无状态栏显示
        if (payStatus == -1) {
            cardSelecter.setVisibility(View.GONE);
        } else {
            int[] cardNames = new int[] { R.string.report_field_paid, R.string.report_field_refund };
            List<CardEntity> cards = new ArrayList<CardEntity>();
            for (int i = 0; i < cardNames.length; i++) {
                cards.add(new CardEntity(cardNames[i]));
            }
            if (cardSelecter != null) {
                cardSelecter.setInitialId(R.string.report_field_paid);
                cardSelecter.setOnClickListener(this);
                cardSelecter.updateList(cards);
            }
        }
    }

    private void setupRefresh() {
        // Pull reloads from page 0; if no refresh is running, the spinner is started and
        // pull-from-start mode is set.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

                @Override
                public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                    loadFirstPage();
                }
            });

            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    private void registerNetworkListener() {
        // Shows the error view to match the current connection, then subscribes; onDestroy
        // unsubscribes.
        setErrorViewVisible(CrmApplication.isNetworkConnected());
        networkSubscriber.subsribe(getContext().getApplicationContext());
    }

    private void setupRecycler() {
        // Builds the vertical layout manager with both scroll listeners and attaches the data
        // adapter wrapped in the alpha and scale animation adapters; nothing is attached when the
        // RecyclerView is null.
        if (orderListRecycler != null) {
            // layout manager
            layoutManager = new BaseLinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setOnRecyclerViewScrollLocationListener(orderListRecycler, scrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(orderListRecycler, scrollListener);
            orderListRecycler.setLayoutManager(layoutManager);
            orderListRecycler.setHasFixedSize(true);

            // adapter
            orderListAdapter = new OrderListRecyclerAdapter(orderList);
            orderListAdapter.replaceDataList(orderList);
            orderListAdapter.setOnClickListener(itemClickListener);
            orderListAdapter.setOnLongClickListener(itemLongClickListener);
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(orderListAdapter);
            scaleInAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            orderListRecycler.setAdapter(scaleInAdapter);
        }
    }

    /**
     * Initialize list adapter
     */
    private void setupAdapter() {
        // Creates the data adapter over orderList and sets the row click and long-click listeners;
        // it does not wrap or attach it.
        orderListAdapter = new OrderListRecyclerAdapter(orderList);
        orderListAdapter.replaceDataList(orderList);
        orderListAdapter.setOnClickListener(itemClickListener);
        orderListAdapter.setOnLongClickListener(itemLongClickListener);
    }

    /**
     * Initialize recycler layout manager
     */
    private void setupLayoutManager() {
        // layout manager
        layoutManager = new BaseLinearLayoutManager(context);
        // Registers the location listener and scroll listener against orderListRecycler, which
        // must already be injected.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setOnRecyclerViewScrollLocationListener(orderListRecycler, scrollLocationListener);
        layoutManager.getRecyclerViewScrollManager().addScrollListener(orderListRecycler,
                scrollListener);
    }

    /**
     * Open order detail page
     */
    private void openOrderDetail(Object data) {
        Intent requestIntent = new Intent();
        // NEW_TASK is set on the intent; the order id extra is added only when the result has a
        // non-empty id.
        requestIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UidOrderList.UidOrderResult result = (UidOrderList.UidOrderResult) data;
        if (!TextUtils.isEmpty(result.id)) {
            requestIntent.putExtra("extra_order_detail_id", result.id);
        }
        ActivityUtils.startSlidrThirdActivity(context, ActivityUtils.FrwBusType.raw_slidr_plugin_order_detail_list, null,
                requestIntent);
    }

    /**
     * Get orderNo
     */
    private static String getOrderNo(View view) {
        // Returns "" rather than null when the view's tag is not an order result.
        Object tag = view.getTag();
        if (tag instanceof UidOrderList.UidOrderResult) {
            UidOrderList.UidOrderResult result = (UidOrderList.UidOrderResult) tag;
            return result.orderNo;
        }
        return "";
    }

    private static int getInitialPageId() {
        // Page id 0 both starts a refresh and, in hasMorePages, means no next page is known yet.
        return 0;
    }

    /**
     * build request param
     */
    private DataParam.Builder buildRequestParam(int nextPageId) {
        // The status query is added only when payStatus is not -1, while the page id is added in
        // every case. Example: payStatus 4 and page 0 send status 4 and page id 0.
        int payStatus = this.payStatus;
        String extraData = this.extraData;
        DataParam.Builder templParam = CustomerHelper.buildNewOrderParam(context, extraData);
        if (payStatus != -1) {
            templParam = CustomerHelper.appendStatusQuery(templParam, payStatus);
        }
        templParam = CustomerHelper.appendPageIdQuery(templParam, nextPageId);
        return templParam;
    }

    /**
     * Load the first page order list data.
     */
    final void loadFirstPage() {
        // Resets the paging state before the request; loading is left as it is and is cleared when
        // the response arrives.
        noMoreData = false;
        nextPageId = getInitialPageId();
        DataParam dataParam = CustomerHelper.appendListener(buildRequestParam(nextPageId), loadDataListener);
        CustomerHelper.appendHashParam(context, dataParam);
        requestData(REQUEST_REFRESH, dataParam);
    }

    /**
     * Load next page order list data.
     */
    private void loadNextPage() {
        // loading is set before the check, so further bottom scrolls are ignored while a request
        // is out.
        loading = true;
        noMoreData = false;
        if (hasMorePages()) {
            DataParam dataParam = CustomerHelper.appendListener(buildRequestParam(nextPageId), loadDataListener);
            CustomerHelper.appendHashParam(context, dataParam);
            requestData(REQUEST_LOAD_MORE, dataParam);
        } else {
            showNoMoreDataTip();
        }
    }

    /**
     * 显示no more data 的tip
     */
    private void showNoMoreDataTip() {
        // Shows the toast, then stops the footer animation and removes the footer row if the
        // adapter exists.
        ToastUtils.showToast(context, R.string.order_load_more_data_tips);
        if (orderListAdapter != null) {
            stopBottomAnimation();
            orderListAdapter.removeBottomData(bottomEntity);
            scaleInAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Send data request for {@link DataManager}.
     */
    public void requestData(int id, DataParam param) {
        // The id is returned to loadDataListener with the result, which is how a refresh is told
        // from a load-more.
        getFrwContext().getDataManager().loadData(id, param, 2);
    }

    /**
     * Check if there are more pages
     */
    private boolean hasMorePages() {
        // Example: right after loadFirstPage nextPageId is 0, so this returns false until a saved
        // page sets it; a last order id of "1050" gives 1049 and returns true.
        return (nextPageId != NO_PAGE_ID) && (nextPageId != getInitialPageId());
    }

    /**
     * Update next page id
     */
    private void updateNextPageId(UidOrderList uidOrder) {
        // The next page id is one less than the last order's id. Example: last id "1050" gives
        // 1049; if parseInt yields 0, the value becomes -1, equal to NO_PAGE_ID, so paging stops.
        if (uidOrder.resultList.length > 0) {
            UidOrderList.UidOrderResult result = uidOrder.resultList[uidOrder.resultList.length - 1];
            if (result != null && !TextUtils.isEmpty(result.id)) {
                nextPageId = CommonUtils.parseInt(result.id, 0) - 1;
            }
        }
    }

    /**
     * refresh list data
     */
    private void applyListData(boolean bNewTableId) {
        // A refresh resets each cached row's animation and sets the last animated position to -1,
        // so items animate again from the top, then replaces the data and scrolls to 0. A
        // load-more stops and removes the footer and appends the new page.
        if (scaleInAdapter != null) {
            if (bNewTableId) { // refresh data
                if (scaleInAdapter != null) {
                    ScaleInAnimationAdapter adapterAnim = this.scaleInAdapter;
                    SparseArray<View> views = orderListAdapter.getSparseArrayView();
                    if (views != null) {
                        for (int index = 0; index < orderListAdapter.getItemCount(); index++) {
                            scaleInAdapter.resetViewAnimation(views.get(index));
                        }
                    }
                    adapterAnim.setLastPosition(-1);
                }
                orderListAdapter.replaceDataList(orderList);
                scaleInAdapter.notifyDataSetChanged();
                if (orderListRecycler != null) {
                    orderListRecycler.scrollToPosition(0);
                }
            } else {
                stopBottomAnimation();
                orderListAdapter.removeBottomData(bottomEntity);
                orderListAdapter.addDataList(orderList);
                scaleInAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 停止底部的动画
     */
    private void stopBottomAnimation() {
        // Stops the footer gif only when its view exists.
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.stopAnimation();
        }
    }

    private void resetItemAnimations(ScaleInAnimationAdapter adapterAnim) {
        // Resets the animation of each cached view up to the item count, then sets the last
        // animated position to -1 so rows animate again.
        SparseArray<View> views = orderListAdapter.getSparseArrayView();
        if (views != null) {
            for (int index = 0; index < orderListAdapter.getItemCount(); index++) {
                scaleInAdapter.resetViewAnimation(views.get(index));
            }
        }
        adapterAnim.setLastPosition(-1);
    }

    /**
     * 开启刷新
     */
    private void startRefreshing() {
        // Does nothing if a refresh is already running; otherwise enables pulling from the top and
        // shows the spinner.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * completeRefresh pull to refresh ui
     */
    private void completeRefresh() {
        // Every response path ends here, and it is where loading returns to false, which lets
        // bottom-scroll paging run again.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.onRefreshComplete();
            }
        }
        loading = false;
    }

    /**
     * Get list adapter's items count
     */
    private int getItemCount() {
        // Returns 0 when no adapter exists, so callers may compare counts before the RecyclerView
        // is set up.
        int itemCount = 0;
        if (orderListAdapter != null) {
            itemCount = orderListAdapter.getItemCount();
        }
        return itemCount;
    }

    /**
     * Get last customItemView type
     */
    private boolean isLastCustomItemViewType() {
        // On an empty list this asks for position -1, so callers check getItemCount first.
        int itemCount = getItemCount();
        return orderListAdapter.getItemViewType(itemCount - 1) == 2;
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
        // Releases the footer gif and ends the network subscription made in buildSelfContent.
        super.onDestroy();

        // 清除动态图片
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }
        networkSubscriber.unsubscribe();
    }

    /**
     * Clear the bottom gif image.
     */
    private void clearBottomAnimation() {
        // Clears the footer gif only when its view exists.
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }
    }

    /**
     * Set error view visible
     */
    private void setErrorViewVisible(boolean isNetworkConnected) {
        if (netErrorView != null) {
            // Visible while offline, gone while connected; nothing happens when the view was not
            // injected.
            netErrorView.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
        }
    }

    /** status card selected. */
    @OnClick(R.id.cardSelecter)
    @Override
    public void onClick(View v) {
        // The error reload button opens system settings; any other view is treated as a status
        // card only when its tag is a CardEntity.
        switch (v.getId()) {
        case R.id.errorReload:
            ActivityUtils.gotoSettingUi(context);
            break;
        default:
            // Card selected
            Object tag = v.getTag();
            if (tag != null && tag instanceof CardEntity) {
                onStatusCardSelected((CardEntity) tag);
            }
        }
    }

    /**
     * Handle status card selected
     */
    private void onStatusCardSelected(CardEntity card) {
        // Only the paid and refund titles change payStatus and reload from the first page; any
        // other card is ignored.
        if (card != null) {
            switch (card.mainTitleId) {
            case R.string.report_field_paid:
                payStatus = PAY_STATUS_PAID;
                loadFirstPage();
                break;
            case R.string.report_field_refund:
                payStatus = PAY_STATUS_REFUND;
                loadFirstPage();
                break;
            }
        }
    }
}
