/*
 * Shows a paged, pull-to-refresh coupon list, lets the user pick a coupon to send, and passes its
 * recvUrl to finishByResult. The refresh listener calls updateQueryData, which runs a privilege
 * check first and, after a non-empty check reply, asks for page 1 with a fixed status filter.
 * startRefresh, posted at start-up and on some events, switches the refresh view into refreshing.
 * Replies arrive in loadListener by request id, which rebuilds dataList and feeds the animated
 * adapter chain or shows a single empty entity. Reaching the bottom appends later pages through
 * loadMoreData, using the shared fields pageIndex, offset, totalCount, totalPage, loadingMore and
 * noMoreData.
 */
package com.baidu.clouda.mobile.bundle.coupon.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.bundle.coupon.CouponHelper;
import com.baidu.clouda.mobile.bundle.coupon.adapter.CouponListRecycleAdapter;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponListEntity;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.AlphaInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.ScaleInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.GuideErrorEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImCouponListFragment extends FrwFragment implements View.OnClickListener {
    /**
     * Marks totalCount, pageIndex and totalPage as unknown until the first list reply.
     */
    private static final int NO_VALUE = -1;
    /**
     * Request ids are sent with each load and matched again in loadListener's switch; PULL_MORE
     * replies append rows while PULL_REFRESH replies replace them.
     */
    private static final int PRIVILEGE_CHECK = 1;
    private static final int DELETE_COUPON = 2;
    private static final int PULL_REFRESH = 3;
    private static final int PULL_MORE = 4;
    private static final int DEFAULT_TYPE = 1;

    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(com.baidu.clouda.mobile.crm.R.layout.fragment_slidr_coupon_list, null);
        // Must run before any view field is read; until it does, recyclerView, refreshLayout and
        // the other @ViewInject fields are still null.
        ViewUtils.inject(this, mFragmentView);


        // dataList is still null here, so if netErrorView was injected, updateNetworkView shows
        // the empty layout when offline and the list layout when online.
        updateNetworkView(CommonUtils.isNetworkConnected(context));

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
            refreshLayout.setOnPullEventListener(pullEventListener);

            // 设置下拉刷新文本
            refreshLayout.getLoadingLayoutProxy().setRefreshingLabel(
                    context.getResources().getString(com.baidu.clouda.mobile.crm.R.string.pull_to_refresh_loading_label));
            // 设置刷新完成文本
            refreshLayout.getLoadingLayoutProxy().setRefreshCompleteLabel(
                    context.getResources().getString(com.baidu.clouda.mobile.crm.R.string.pull_to_refresh_load_completing_label));

            // This runs on the same thread as onCreate, after a 300 ms delay, so onCreate has
            // returned by then: refreshLocked is already false and appId is set. A refresh fired
            // while refreshLocked is still true is ignored by refreshListener.
            refreshLayout.postDelayed(refreshRunnable, 300);
        }

        if (recyclerView != null) {
            layoutManager = new BaseLinearLayoutManager(context);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView,
                    scrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView,
                    scrollListener);

            // Only the top padding is replaced, with the listTopPadding given to the constructor
            // (0 for the no-argument one); the network subscriber reapplies the same value on
            // reconnect.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), listTopPadding,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            listAdapter = new CouponListRecycleAdapter(dataList);
            listAdapter.setFromImSelect(true);
            listAdapter.replaceDataList(dataList);
            listAdapter.setOnClickListener(clickListener);

            // The list adapter is wrapped first in the alpha adapter and then in the scale
            // adapter. Only the outer one is set on the RecyclerView, so later changes are
            // announced through animationAdapter.notifyDataSetChanged.
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(listAdapter);
            animationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            recyclerView.setAdapter(animationAdapter);

        }

        // Both subscriptions use the application context and are ended in onDestroy; keep the two
        // places paired.
        networkSubscribe.subsribe(context.getApplicationContext());
        globalSubscribe.subsribe(context.getApplicationContext());

        // This DataManager serves only the page-1 list queries; the privilege check and later
        // pages go through loadData and the FrwContext's DataManager instead.
        dataManager = DataManager.newInstance(context);

        // Passed to startDialogActivityForResult in clickListener, so the send dialog is started
        // for this fragment's result, handled in onActivityResult.
        fragment = this;
    }

    private void requestPrivilegeCheck() {
        loadData(PRIVILEGE_CHECK, CouponHelper.checkPrivilege(context, appId, loadListener));
    }

    private void pullCouponList(String status) {
        LogUtils.d1("status is %s", status);
        noMoreData = false;
        offset = 0;
        pageIndex = 1;
        DataParam params = CouponHelper.pullCouponList(context, appId, status, pageIndex, loadListener);
        dataManager.loadData(PULL_REFRESH, params, 2);

    }


    private void initRecyclerView() {
        if (recyclerView != null) {
            layoutManager = new BaseLinearLayoutManager(context);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);

            recyclerView.setPadding(recyclerView.getPaddingLeft(), listTopPadding,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            listAdapter = new CouponListRecycleAdapter(dataList);
            listAdapter.setFromImSelect(true);
            listAdapter.replaceDataList(dataList);
            listAdapter.setOnClickListener(clickListener);

            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(listAdapter);
            animationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            recyclerView.setAdapter(animationAdapter);

        }
    }

    private void initLayoutManager() {
        layoutManager = new BaseLinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
        layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
    }

    private void initAdapter() {
        listAdapter = new CouponListRecycleAdapter(dataList);
        listAdapter.setFromImSelect(true);
        listAdapter.replaceDataList(dataList);
        listAdapter.setOnClickListener(clickListener);
    }

    private void initRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
            refreshLayout.setOnPullEventListener(pullEventListener);

            // 设置下拉刷新文本
            refreshLayout.getLoadingLayoutProxy().setRefreshingLabel(
                    context.getResources().getString(com.baidu.clouda.mobile.crm.R.string.pull_to_refresh_loading_label));
            // 设置刷新完成文本
            refreshLayout.getLoadingLayoutProxy().setRefreshCompleteLabel(
                    context.getResources().getString(com.baidu.clouda.mobile.crm.R.string.pull_to_refresh_load_completing_label));

            refreshLayout.postDelayed(refreshRunnable, 300);
        }
    }

    private void refreshNetworkState() {
        updateNetworkView(CommonUtils.isNetworkConnected(context));
    }

    /**
     * Sends a request through the FrwContext's DataManager with load type 2, the same type the
     * refresh query uses. The request is dropped when params is null or no FrwContext or
     * DataManager is available, and then nothing calls loadListener for it.
     */
    private void loadData(int type, DataParam params) {
        if (params != null && frwContext != null && frwContext.getDataManager() != null) {
            final int loadType = 2;
            frwContext.getDataManager().loadData(type, params, loadType);
        }
    }

    /**
     * Does nothing until netErrorView is injected. The error view is shown only while offline, and
     * the refresh view is completed with !isOpen as its flag. While dataList is null, no reply or
     * empty view has set it yet, so the empty and list layouts follow connectivity. Once dataList
     * exists, the list layout stays visible whatever the network state.
     */
    private void updateNetworkView(boolean isOpen) {
        if (netErrorView != null) {
            netErrorView.setVisibility(isOpen ? View.GONE : View.VISIBLE);

            if (refreshLayout != null) {
                refreshLayout.onRefreshComplete(!isOpen);
            }
            if (dataList == null) {
                emptyLayout.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                listLayout.setVisibility(!isOpen ? View.GONE : View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing while a refresh is already showing, so repeated triggers from start-up,
     * reconnects and status-change messages do not stack.
     */
    protected void startRefresh() {
        if (!refreshLayout.isRefreshing()) {
            // The mode is forced back to pull-from-start because the scroll listener sets it to
            // DISABLED whenever the first item is not fully visible.
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Every refresh goes through here, called by refreshListener or resetPageAndQuery. Before a
     * privilege reply has arrived, it only sends the check. After that, it resets paging (offset
     * 0, page 1, noMoreData false) and requests page 1 with id PULL_REFRESH through the fragment's
     * own DataManager.
     */
    protected void updateQueryData() {
        if (privilegeChecked) {
            // Same status string as statusFilter, which loadMoreData sends for later pages.
            String mStatus = "8,9";
            LogUtils.d1("status is %s", mStatus);
            noMoreData = false;
            offset = 0;
            pageIndex = 1;
            DataParam params = CouponHelper.pullCouponList(context, appId, mStatus, pageIndex, loadListener);
            dataManager.loadData(PULL_REFRESH, params, 2);
        } else {
            // When this check's reply carries error code "0", loadListener calls
            // resetPageAndQuery, which comes back here and takes the other branch.
            loadData(PRIVILEGE_CHECK, CouponHelper.checkPrivilege(context, appId, loadListener));
        }
    }

    private Context context;
    /**
     * Holds only the most recent reply's rows or the single empty entity, not the whole list. Each
     * reply replaces it with a new list, and a load-more appends it to the adapter's rows.
     */
    private List<ZhiDaEntity> dataList;
    private Fragment fragment;
    @ViewInject(R.id.coupon_ListRecycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.coupon_swipeRefreshLayout)
    private PullToRefreshFrameLayout refreshLayout;
    @ViewInject(R.id.coupon_list_layout)
    private View listLayout;
    @ViewInject(R.id.refreshEmptyLayout)
    private View emptyLayout;
    @ViewInject(R.id.netError)
    private View netErrorView;
    @ViewInject(R.id.priviledgeFailedLayout)
    private View noPrivilegeLayout;

    private BaseLinearLayoutManager layoutManager;
    private ScaleInAnimationAdapter animationAdapter;
    private CouponListRecycleAdapter listAdapter;
    private DataManager dataManager;
    private String appId;
    /**
     * True until the first load ends; stopLoadingAnimation then swaps the start-up labels for the
     * refreshing labels, once.
     */
    private boolean labelPending = true;
    /**
     * Blocks refreshListener until onCreate has built the content and read appId.
     */
    private boolean refreshLocked = true;
    /**
     * Starts true, so bottom-reached events cannot load more before the first load ends;
     * stopLoadingAnimation clears it and loadMoreData sets it.
     */
    private boolean loadingMore = true;
    /**
     * Set by setListEmptyView to stop load-more on an empty list; cleared by each new list query
     * and by loadMoreData.
     */
    private boolean noMoreData = false;
    /**
     * Set by any non-empty privilege-check reply, whatever its error code; from then on
     * updateQueryData skips the check and queries the list directly.
     */
    private boolean privilegeChecked = false;
    private GuideErrorEntity emptyEntity;
    /**
     * Accumulated scroll distance in the direction that can toggle the wrapper. onScrolled
     * compares it with 25 and -25 and resets it to 0 after each toggle.
     */
    private int scrollOffset = 0;
    private boolean wrapperEnabled = true;
    private final String statusFilter = "8,9";
    /**
     * The single footer entity, added while a page loads and removed when the page arrives, fails
     * or there is nothing left; its GIF view is stopped or cleared along with it.
     */
    private BottomEntity bottomEntity = new BottomEntity();
    private int totalCount = NO_VALUE;
    /**
     * Last requested page, set to 1 by each refresh, stepped up by loadMoreData and stepped back
     * by a failed page load.
     */
    private int pageIndex = NO_VALUE;
    private int totalPage = NO_VALUE;
    /**
     * Advances 15 per page and is compared with totalCount to decide whether another page exists.
     */
    private int offset = 0;
    private FrwContext frwContext;
    /**
     * Set from the tapped coupon before the send dialog opens and read in onActivityResult, so it
     * must hold until that result arrives.
     */
    private String recvUrl;
    private int listTopPadding = 0;

    /**
     * Leaves frwContext null, so onCreate falls back to getFrwContext(), and keeps the top padding
     * at 0.
     */
    public ImCouponListFragment() {

    }

    public ImCouponListFragment(FrwContext frwContext, int listTopPadding) {
        this.frwContext = frwContext;
        this.listTopPadding = listTopPadding;
    }

    /**
     * frwContext is resolved before buildSelfContent because loadData drops every request without
     * it. appId is read afterwards; the start-up refresh only runs after this method has returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getContext();
        if (frwContext == null) {
            frwContext = getFrwContext();
        }
        buildSelfContent();

        refreshLocked = false;
        appId = ContactHelper.getZhiDaAppid(context);
    }

    /**
     * Clears the footer GIF and ends both subscriptions taken in buildSelfContent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }

        networkSubscribe.unsubscribe();
        globalSubscribe.unsubscribe();
    }

    /**
     * Called after a successful privilege check; updateQueryData then sets pageIndex to 1 again
     * itself.
     */
    private void resetPageAndQuery() {
        pageIndex = 1;
        updateQueryData();
    }

    /**
     * Pushes dataList into the adapter. A refresh (isFromPull true) resets each held item view's
     * animation, sets the last animated position to -1 so rows animate in again, replaces all rows
     * and scrolls to the top. A load-more stops the footer GIF, removes the footer and appends the
     * new page, keeping earlier pages in place. The background returns to the general color,
     * undoing the white set by setListEmptyView.
     */
    private void refreshAdapterData(boolean isFromPull) {
        refreshLayout.setBackgroundColor(context.getResources().getColor(com.baidu.clouda.mobile.crm.R.color.general_bg_color));
        if (animationAdapter != null) {
            if (isFromPull) {
                ScaleInAnimationAdapter animationAdapter = this.animationAdapter;
                SparseArray<View> mSparseArray = listAdapter.getSparseArrayView();
                if (mSparseArray != null) {
                    // Walks positions 0 to getItemCount()-1; SparseArray.get gives null for a
                    // position with no stored view.
                    for (int i = 0; i < listAdapter.getItemCount(); i++) {
                        this.animationAdapter.resetViewAnimation(mSparseArray.get(i));
                    }
                }
                animationAdapter.setLastPosition(-1);

                listAdapter.replaceDataList(dataList);
                this.animationAdapter.notifyDataSetChanged();
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            } else {
                stopGifAnimation();
                listAdapter.removeBottomData(bottomEntity);

                listAdapter.addDataList(dataList);
                animationAdapter.notifyDataSetChanged();
            }
        }
    }

    private void clearGifAnimation() {
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }
    }

    private void resetAnimations(ScaleInAnimationAdapter animationAdapter) {
        SparseArray<View> mSparseArray = listAdapter.getSparseArrayView();
        if (mSparseArray != null) {
            for (int i = 0; i < listAdapter.getItemCount(); i++) {
                this.animationAdapter.resetViewAnimation(mSparseArray.get(i));
            }
        }
        animationAdapter.setLastPosition(-1);
    }

    /**
     * Replaces the visible rows with one fresh GuideErrorEntity. When dataList was null, a new
     * list holding that entity goes to replaceDataList; otherwise the existing list is cleared and
     * replaceData receives the entity. noMoreData then stops load-more, and the white background
     * marks the empty state until refreshAdapterData restores the normal color.
     */
    protected void setListEmptyView() {
        resetEmptyEntity();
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
        noMoreData = true;

        refreshLayout.setBackgroundColor(context.getResources().getColor(com.baidu.clouda.mobile.crm.R.color.white));
        animationAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the list if it is showing and shows the no-privilege layout; nothing in this class
     * hides that layout again.
     */
    protected void showNoPriLayout() {
        if (listLayout.isShown()) {
            listLayout.setVisibility(View.GONE);
        }
        noPrivilegeLayout.setVisibility(View.VISIBLE);
    }

    private void resetEmptyEntity() {
        emptyEntity = new GuideErrorEntity();
    }

    protected void stopGifAnimation() {
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.stopAnimation();
        }
    }

    /**
     * Called when a load ends, whether it succeeded or failed. It completes an active refresh,
     * passing isError to onRefreshComplete. On the first call only, it replaces the start-up
     * labels with the refreshing labels used by later pulls. Clearing loadingMore lets the next
     * bottom-reached event load another page.
     */
    protected void stopLoadingAnimation(boolean isError) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete(isError);
        }

        if (labelPending) {
            refreshLayout.getLoadingLayoutProxy().setRefreshingLabel(
                    context.getResources().getString(com.baidu.clouda.mobile.crm.R.string.pull_to_refresh_refreshing_label));
            refreshLayout.getLoadingLayoutProxy().setRefreshCompleteLabel(
                    context.getResources().getString(com.baidu.clouda.mobile.crm.R.string.pull_to_refresh_refresh_completing_label));
            labelPending = false;
        }

        loadingMore = false;
    }

    /**
     * Receives the replies to the requests sent here, and the request id chooses the branch.
     * Replies with null or empty data leave the list unchanged, but list replies still end the
     * loading animation.
     */
    private final DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int id, List<?> data) {
            switch (id) {
                case PRIVILEGE_CHECK:
                    if (data != null && data.size() > 0) {
                        privilegeChecked = true;
                        ZhiDaEntity instance = (ZhiDaEntity) data.get(0);
                        // Only error code "0" counts as granted: the content view is shown and
                        // page 1 is queried. Any other code shows the no-privilege layout, and
                        // privilegeChecked stays set, so later refreshes query the list directly.
                        if (instance.errorCode.equals("0")) {
                            LogUtils.d1("Coupon_Priviledge_Check SUCCESS");
                            mFragmentView.setVisibility(View.VISIBLE);
                            resetPageAndQuery();
                        } else {
                            LogUtils.d1("Coupon_Priviledge_check failed");
                            showNoPriLayout();
                        }
                    }
                    break;
                case PULL_REFRESH:
                case PULL_MORE:
                    if (data != null && data.size() > 0) {
                        CouponListEntity entity = (CouponListEntity) data.get(0);
                        // A non-empty error code shows the server's message and replaces the list
                        // with the empty entity.
                        if (entity.errorCode != null && !entity.errorCode.isEmpty()) {
                            showErrorToast(entity);
                            setListEmptyView();
                        } else {
                            // Totals are updated only when the reply carries a list; otherwise
                            // totalCount keeps its previous value, which is -1 before the first
                            // list reply.
                            if (entity.list != null) {
                                totalCount = entity.total;
                                totalPage = entity.totalPage;
                            }

                            // A zero total shows the empty entity. A reply with no list and no
                            // earlier total leaves totalCount at -1 and changes nothing.
                            if (totalCount == 0) {
                                setListEmptyView();
                            } else if (entity.list != null) {
                                List<CouponListEntity.CouponEntity> item = Arrays.asList(entity.list);
                                if (item == null || dataList == null) ;
                                else {
                                    replaceEntityList(item);
                                }
                                // dataList is rebuilt from the reply, so it holds only this page;
                                // refreshAdapterData then replaces rows for PULL_REFRESH or
                                // appends them for PULL_MORE.
                                dataList = new ArrayList<ZhiDaEntity>();
                                dataList.addAll(Arrays.asList(entity.list));
                                switch (id) {
                                    case PULL_REFRESH:
                                        LogUtils.d1("PULL_COUPON_REQUEST");
                                        refreshAdapterData(true);
                                        break;

                                    case PULL_MORE:
                                        LogUtils.d1("PULL_COUPON_REQUEST");
                                        refreshAdapterData(false);
                                        break;
                                }
                            }
                        }
                    }
                    // Reached for both ids even when data is null or empty, so the refresh
                    // indicator and loadingMore are released after each list reply.
                    stopLoadingAnimation(true);
                    break;
            }
        }

        // Handles failed requests by id and then always releases the loading state with
        // stopLoadingAnimation(false). A failed refresh shows a toast only while connected. A
        // failed privilege check has no branch and only ends the animation.
        @Override
        public void onLoadDataError(int id, DataManager.DataError error) {
            switch (id) {
                case DELETE_COUPON:
                    ToastUtils.showToast(context, com.baidu.clouda.mobile.crm.R.string.commodity_item_action_del_fail);
                    break;

                case PULL_REFRESH:

                    if (CommonUtils.isNetworkConnected(context)) {
                        ZhiDaHelper.showErrorToast(context, error, "id=" + id);
                    }
                    break;

                case PULL_MORE:
                    // A failed page load takes the loading footer away before the toast, and
                    // paging steps back so a retry asks for the same page.
                    if (pageIndex > 1) {
                        // Example: a failed request for page 3 moves pageIndex from 3 to 2 and
                        // offset from 30 to 15, so the next bottom-reached event asks for page 3
                        // again. Page 1 is never rolled back.
                        pageIndex -= 1;
                        offset -= 15;
                    }
                    clearBottom();

                    ZhiDaHelper.showErrorToast(context, error, "id=" + id);
                    break;
            }

            stopLoadingAnimation(false);
        }

        private void handleCouponList(int id, List<?> data) {
            if (data != null && data.size() > 0) {
                CouponListEntity entity = (CouponListEntity) data.get(0);
                if (entity.errorCode != null && !entity.errorCode.isEmpty()) {
                    showErrorToast(entity);
                    setListEmptyView();
                } else {
                    updateCouponList(id, entity);
                }
            }
            stopLoadingAnimation(true);
        }

        private void handlePrivilegeCheck(List<?> data) {
            if (data != null && data.size() > 0) {
                privilegeChecked = true;
                ZhiDaEntity instance = (ZhiDaEntity) data.get(0);
                if (instance.errorCode.equals("0")) {
                    LogUtils.d1("Coupon_Priviledge_Check SUCCESS");
                    mFragmentView.setVisibility(View.VISIBLE);
                    resetPageAndQuery();
                } else {
                    LogUtils.d1("Coupon_Priviledge_check failed");
                    showNoPriLayout();
                }
            }
        }

        private void updateCouponList(int id, CouponListEntity entity) {
            if (entity.list != null) {
                totalCount = entity.total;
                totalPage = entity.totalPage;
            }

            if (totalCount == 0) {
                setListEmptyView();
            } else {
                List<CouponListEntity.CouponEntity> item = Arrays.asList(entity.list);
                if (item != null && dataList != null) {
                    replaceEntityList(item);
                }
                setCouponList(id, entity);
            }
        }

        // Refills the existing dataList in place with the reply's coupons; does nothing while
        // dataList is still null.
        private void replaceEntityList(List<CouponListEntity.CouponEntity> item) {
            if (item != null && dataList != null) {
                dataList.clear();
                dataList.addAll(item);
            }
        }

        // Removes the footer only when the adapter has rows and the last one passes isBottomShown;
        // otherwise it does nothing.
        private void clearBottom() {
            if (getAdapterItemCount() != 0 && isBottomShown()) {
                listAdapter.removeBottomData(bottomEntity);

                animationAdapter.notifyDataSetChanged();
            }
        }

        // Compares the view type of the last adapter position with 12. Callers must first make
        // sure the adapter is not empty, or position -1 would be asked for.
        private boolean isBottomShown() {
            return listAdapter.getItemViewType(getAdapterItemCount() - 1) == 12;
        }

        // Shows the server-supplied errorMsg as it is.
        private void showErrorToast(CouponListEntity entity) {
            ToastUtils.showToast(context, entity.errorMsg);
        }

        private void setCouponList(int id, CouponListEntity entity) {
            dataList = new ArrayList<ZhiDaEntity>();
            dataList.addAll(Arrays.asList(entity.list));
            switch (id) {
                case PULL_REFRESH:
                    LogUtils.d1("PULL_COUPON_REQUEST");
                    refreshAdapterData(true);
                    break;

                case PULL_MORE:
                    LogUtils.d1("PULL_COUPON_REQUEST");
                    refreshAdapterData(false);
                    break;
            }
        }
    };

    /**
     * Handles taps on list rows and on the empty view's button. A view whose tag is a coupon
     * entity opens the send dialog; other views are told apart by id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof CouponListEntity.CouponEntity) {
                CouponListEntity.CouponEntity instance = (CouponListEntity.CouponEntity) tag;
                // Stored for onActivityResult, which builds its reply from this field rather than
                // from the dialog's Intent; request code 1003 is the one it matches.
                recvUrl = instance.recvUrl;
                ActivityUtils.startDialogActivityForResult(getActivity(), fragment,
                        ActivityUtils.FrwBusType.raw_dialog_send_coupon, null, null, 1003);
            } else {
                switch (v.getId()) {
                    // Opens the coupon-creation screen; reached only for views with this id whose
                    // tag is not a coupon entity.
                    case com.baidu.clouda.mobile.crm.R.id.coupon_empty_add_button:
                        ActivityUtils.startSlidrContactActivity(context, ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_create, null, null);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Keeps pull-to-refresh available only at the very top, and publishes wrapper show and hide
     * events based on accumulated scroll distance.
     */
    private final OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // get first visible position.
            int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // At the top the wrapper is always re-enabled; scrollOffset keeps its value here.
            if (firstVisibleItem == 0) {
                if (!wrapperEnabled) {
                    wrapperEnabled = true;
                    TplEventHub.OnGlobalAction event = new TplEventHub.OnGlobalAction(context);
                    event.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyWrapper)
                            .setBoolean(TplEventHub.CrmParamType.enabled, true).build();
                    event.publish();
                }
            } else { // hide/show the wrapper once the scroll offset passes the threshold.
                // Example: with the wrapper enabled, downward scrolls of dy = 10 add up to 10, 20,
                // 30. The check runs before dy is added, so the hide event goes out on the next
                // scroll callback, when 30 > 25, and the count restarts at 0. Showing the wrapper
                // again takes upward scrolls totalling below -25.
                if (scrollOffset > 25 && wrapperEnabled) {
                    wrapperEnabled = false;
                    TplEventHub.OnGlobalAction event = new TplEventHub.OnGlobalAction(context);
                    event.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyWrapper)
                            .setBoolean(TplEventHub.CrmParamType.enabled, false).build();
                    event.publish();
                    scrollOffset = 0;
                }
                if (scrollOffset < -25 && !wrapperEnabled) {
                    wrapperEnabled = true;
                    TplEventHub.OnGlobalAction event = new TplEventHub.OnGlobalAction(context);
                    event.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyWrapper)
                            .setBoolean(TplEventHub.CrmParamType.enabled, true).build();
                    event.publish();
                    scrollOffset = 0;
                }
            }

            // Only motion that could toggle the current state is counted; scrolling the other way
            // neither adds nor subtracts.
            if ((wrapperEnabled && dy > 0) || (!wrapperEnabled && dy < 0)) {
                scrollOffset += dy;
            }
        }
    };

    private final OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {

        @Override
        public void onTopWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.d1("onTopWhenScrollIdle...");
        }

        @Override
        public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
            // Loads another page only while online, with no page load in progress and the list not
            // marked empty.
            if (CommonUtils.isNetworkConnected(context) && !loadingMore && !noMoreData) {
                loadMoreIfNeeded();
            }
        }

        // Adds the footer before the request is made. loadMoreData removes it again when there is
        // nothing to fetch, and the PULL_MORE success and error paths remove it as well.
        private void loadMoreIfNeeded() {
            if (listAdapter != null) {
                listAdapter.addBottomData(bottomEntity);
                animationAdapter.notifyDataSetChanged();
            }
            loadMoreData();
        }
    };

    /**
     * Ignores pulls until onCreate has cleared refreshLocked; after that, each call runs
     * updateQueryData.
     */
    private final PullToRefreshBase.OnRefreshListener<FrameLayout> refreshListener = new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

        @Override
        public void onRefresh(PullToRefreshBase<FrameLayout> view) {
            if (!refreshLocked) {
                updateQueryData();
            }
        }
    };

    /**
     * Posted 300 ms after the content is built, to start the first refresh.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            startRefresh();
        }
    };

    private final PullToRefreshBase.OnPullEventListener<FrameLayout> pullEventListener = new PullToRefreshBase.OnPullEventListener<FrameLayout>() {
        @Override
        public void onPullEvent(PullToRefreshBase<FrameLayout> refreshView,
                                PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            if (state == PullToRefreshBase.State.RESET) {
                ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyPluginLoadFinish);
            }
        }
    };

    /**
     * Follows connectivity changes: the error and empty layouts track the new state. On reconnect,
     * the list's top padding is reapplied and a refresh is started.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscribe = new Subscribe<TplEventHub.OnNetworkAction>() {

        @Override
        public void onPublish(final TplEventHub.OnNetworkAction event) {
            updateNetworkView(event.isNetworkConnected);

            if (event.isNetworkConnected) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), listTopPadding, recyclerView.getPaddingRight(),
                        recyclerView.getPaddingBottom());
                recyclerView.invalidate();

                startRefresh();
            }
        }

        private void onNetworkChanged(TplEventHub.OnNetworkAction event) {
            updateNetworkView(event.isNetworkConnected);

            if (event.isNetworkConnected) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), listTopPadding, recyclerView.getPaddingRight(),
                        recyclerView.getPaddingBottom());
                recyclerView.invalidate();

                startRefresh();
            }
        }

    };

    /**
     * Forwards only notifyCouponStatusChanged; tags that do not convert to a CrmParamType are
     * ignored.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalSubscribe = new Subscribe<TplEventHub.OnGlobalAction>() {

        @Override
        public void onPublish(final TplEventHub.OnGlobalAction event) {
            if (event.params != null) {
                TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, event.params.getTag());
                if (type != null) {
                    LogUtils.d1("action is %s", type);
                    switch (type) {
                        case notifyCouponStatusChanged:
                            // Sent as message 1 with the params attached, so startRefresh runs on
                            // the handler's looper rather than on the publishing thread.
                            Message.obtain(handler, 1, event.params).sendToTarget();
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        private void handleGlobalAction(TplEventHub.OnGlobalAction event) {
            if (event.params != null) {
                dispatchGlobalAction(event);
            }
        }

        private void dispatchGlobalAction(TplEventHub.OnGlobalAction event) {
            TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, event.params.getTag());
            if (type != null) {
                LogUtils.d1("action is %s", type);
                switch (type) {
                    case notifyCouponStatusChanged:
                        Message.obtain(handler, 1, event.params).sendToTarget();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructed this fragment. Message 1 with non-null params restarts the list refresh; other
     * messages are ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    FrwProp param = (FrwProp) msg.obj;
                    if (param != null)
                        startRefresh();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    @OnClick({R.id.errorReload})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(context);
                break;

            default:
                break;
        }
    }

    /**
     * Returns 0 before the adapter exists, which keeps clearBottom from asking about position -1.
     */
    protected int getAdapterItemCount() {
        return listAdapter != null ? listAdapter.getItemCount() : 0;
    }

    /**
     * Requests the next page through the FrwContext's DataManager. Two conditions must both hold:
     * offset, after adding 15, is still below the known total, and the new pageIndex does not pass
     * totalPage. loadingMore stays true even when no request is sent, so further bottom events
     * wait until another load ends.
     */
    protected void loadMoreData() {
        loadingMore = true;
        noMoreData = false;

        pageIndex += 1;
        // Example with totalCount 40 and totalPage 3: offsets 15 and 30 pass for pages 2 and 3.
        // The next call gives offset 45 and page 4, so the toast shows and the footer is removed.
        // hasMoreOffset runs first and always advances offset.
        if (hasMoreOffset() && pageIndex <= totalPage) {
            DataParam params = CouponHelper.pullCouponList(context, appId, statusFilter, pageIndex, loadListener);
            loadData(PULL_MORE, params);
        } else {
            // Either nothing is left to fetch or the totals are still unknown; pageIndex and
            // offset keep their advanced values until the next refresh resets them.
            ToastUtils.showToast(context, com.baidu.clouda.mobile.crm.R.string.order_load_more_data_tips);
            if (listAdapter != null) {
                stopGifAnimation();
                listAdapter.removeBottomData(bottomEntity);

                animationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds one page of 15 before comparing, so each call counts the page about to be requested.
     */
    private boolean hasMoreOffset() {
        offset += 15;
        return offset < getTotalCountOrZero();
    }

    private static int getDefaultCount() {
        return 0;
    }

    /**
     * Maps the -1 placeholder to 0, so hasMoreOffset reports no more pages before any list reply.
     */
    private int getTotalCountOrZero() {
        return totalCount != NO_VALUE ? totalCount : 0;
    }

    /**
     * Only request 1003 with result code 1004 and a non-null Intent finishes this screen. A new
     * Intent is built, with recvUrl under "extra_data" when it is not empty, and passed to
     * finishByResult with code 102; the dialog's own Intent is not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case 1003:
                if (result != null && resultCode == 1004) {
                    //process sendCoupon dialog messages.
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(recvUrl)) {
                        intent.putExtra("extra_data", recvUrl);
                    }
                    finishByResult(102, intent);
                }
                break;

            default:
                break;
        }
    }
}
