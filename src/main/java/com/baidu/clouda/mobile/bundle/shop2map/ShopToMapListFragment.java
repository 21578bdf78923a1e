/*
 * Shows a paged list of shop entries for zhiDaId, with pull-to-refresh at the top and load-more at
 * the bottom, and switches between rows, a single empty item and an offline view. startRefresh is
 * posted 300 ms after buildSelfContent and sets the pull layout refreshing. refreshListener
 * answers a refresh with updateQueryData, which requests page 1 under PULL_REQUEST_ID, and
 * reaching the bottom at rest runs loadMoreData for the next page under LOAD_MORE_REQUEST_ID.
 * loadDataListener receives both answers, stores total and totalPage, and hands each page to
 * pullData or showEmptyView. pageIndex, offset, total, loadingMore and hasEmptyResult decide
 * whether another page may be fetched, while TplEventHub events trigger refreshes and receive
 * scroll and pull states.
 */
package com.baidu.clouda.mobile.bundle.shop2map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.bundle.order.animator.adapter.AlphaInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.ScaleInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.shop2map.adapter.ShopToMapListRecycleAdapter;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.baidu.clouda.mobile.zhida.address.ShopAddressHelper;
import com.baidu.clouda.mobile.zhida.address.UploadShopAddress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopToMapListFragment extends FrwFragment implements View.OnClickListener {
    private static final int NO_VALUE = -1;
    /**
     * Both ids go to DataManager as request ids and come back as the id argument of
     * loadDataListener, which switches on them. PULL_REQUEST_ID is also the Handler message code
     * that globalSubscriber posts for notifyCouponStatusChanged.
     */
    private static final int PULL_REQUEST_ID = 3;
    private static final int LOAD_MORE_REQUEST_ID = 4;
    /**
     * The ViewInject fields stay null until ViewUtils.inject runs in buildSelfContent, and
     * showResultState returns early while netErrorView is still null.
     */
    @ViewInject(R.id.shop2map_swipeRefreshLayout)
    private PullToRefreshFrameLayout swipeRefreshLayout;
    /**
     * RecyclerView的父层
     */
    @ViewInject(R.id.shop2map_list_layout)
    private View listLayout;

    /**
     * emptyLayout and listLayout are swapped only while dataList is null, that is before any page
     * or empty result has arrived; see showResultState.
     */
    @ViewInject(R.id.refreshEmptyLayout)
    private View emptyLayout;
    /**
     * 无网络时显示的布局
     */
    @ViewInject(R.id.netError)
    private View netErrorView;
    /**
     * RecyclerView的layoutManager对象
     */
    private BaseLinearLayoutManager layoutManager;
    /**
     * 外层的ScaleInAnimationAdapter，包裹AlphaInAnimationAdapter
     */
    private ScaleInAnimationAdapter animationAdapter;
    /**
     * recycleAdapter holds the rows and is wrapped first by AlphaInAnimationAdapter and then by
     * animationAdapter. Row changes in this class are announced through animationAdapter, which is
     * the adapter the RecyclerView holds.
     */
    private ShopToMapListRecycleAdapter recycleAdapter;

    /**
     * showEmptyView rebuilds this entity for each empty result and makes it the only row. Tapping
     * it opens UploadShopAddress with update set to false.
     */
    private ListEmptyEntity emptyEntity;

    @ViewInject(R.id.shop2map_ListRecycler)
    private RecyclerView recyclerView;

    /**
     * labelPending stays true until the first request ends. stopLoadingAnimation then swaps the
     * first-load labels set in buildSelfContent for the refresh labels, and does this only once.
     */
    private boolean labelPending = true;
    /**
     * 是否是第一次加载
     */
    private boolean notInitialized = true;
    /**
     * 全0列表数据标识
     */
    private boolean hasEmptyResult = false;
    /**
     * 是否加载更多数据
     */
    private boolean loadingMore = true;
    /**
     * 是否为网络恢复后触发的刷新
     */
    private boolean networkRefreshPending = false;
    /**
     * 标识网络是否可用
     */
    private boolean networkConnected = true;

    /**
     * scrollOffset sums dy only while the scroll runs against the current atTop state. It is reset
     * to 0 whenever atTop flips after passing 25 in either direction; see onScrolled.
     */
    private int scrollOffset = 0;
    /**
     * atTop mirrors the last boolean that onScrolled published as notifyWrapper, so each change is
     * published once rather than on every scroll event.
     */
    private boolean atTop = true;

    /**
     * pageIndex and totalPage start at -1 until the first answer. updateQueryData sets pageIndex
     * to 1, and loadMoreData raises it by one on each attempt.
     */
    private int pageIndex = -1;
    private int totalPage = -1;
    /**
     * A total of -1 means not yet known, and getTotalCount reads it as 0, so hasMoreData is false
     * before a first page has arrived. A total of 0 from an answer selects the empty view.
     */
    private int total = -1; //总共的list的数据条数
    /**
     * offset counts the items before the page about to be requested, in steps of 15 per page. It
     * is 0 after a refresh and 15 when page 2 is requested. It is stepped back by 15 when a
     * load-more fails beyond page 1.
     */
    private int offset = 0; //偏移量

    /**
     * This is the normal top padding of the RecyclerView. The empty and offline states set the
     * padding to 0, and a RESET pull event or network recovery puts this value back.
     */
    private int topPadding = 0;

    /**
     * A single footer instance is added to the end of the list while a page loads, and the same
     * instance is removed afterwards. Its mGifImageView is stopped when the footer goes away and
     * cleared in onDestroy.
     */
    private BottomEntity bottomEntity = new BottomEntity();

    /**
     * 点击列表item的监听事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.d1(":@@@" + v.getTag());

            // The row tag tells the two row kinds apart. A shop row first stores its entity in the
            // ShopAddressHelper singleton and then opens the upload screen with update true. The
            // empty row opens it with update false, and any other tag does nothing.
            if (v.getTag() instanceof ShopToMapListEntity.ShopToMapEntity) {
                ShopAddressHelper.getInstance(context).setShopToMapEntity((ShopToMapListEntity.ShopToMapEntity)(v.getTag()));
                openUploadShopAddress(true);
            }else if(v.getTag() instanceof ListEmptyEntity){
                openUploadShopAddress(false);
            }
        }
    };


    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataError(int id, DataManager.DataError dataError) {
            LogUtils.d1(":@@@@id is %s , error is %s", id, dataError);
            // Only the two request ids are handled here. Any other id just ends the loading
            // animation below.
            switch (id) {
                // 下拉请求失败
                case PULL_REQUEST_ID:
                    // A failed refresh shows a toast only while CommonUtils reports a connection.
                    // When offline, the failure ends with just the stopped animation.
                    if (CommonUtils.isNetworkConnected(context)) {
                        ZhiDaHelper.showErrorToast(context, dataError, "id=" + id);
                    }
                    break;
                // 上拉请求失败
                case LOAD_MORE_REQUEST_ID:
                    // A failed load-more drops its footer item so the list ends at real data
                    // again, and steps paging back so the same page is asked for on retry. After a
                    // refresh paging is already back at page 1 and stays there.
                    if (pageIndex > 1) {
                        --pageIndex;
                        offset -= 15;
                    }
                    removeBottomLoading();
                    ZhiDaHelper.showErrorToast(context, dataError, "id=" + id);
                    break;
                default:
                    break;
            }

            // Every error, whatever its id, ends the pull animation as failed. It also clears
            // loadingMore through stopLoadingAnimation, which lets the next bottom hit start
            // another load-more.
            stopLoadingAnimation(false);
        }

        @Override
        public void onLoadDataComplete(int id, List<?> dataList) {
            LogUtils.d1(":@@@@ ");
            LogUtils.d1(":@@@@,dataList is %s", dataList);

            // The answer is expected to carry a ShopToMapListEntity as its first element. A null
            // or empty list changes no rows but still stops the animation. An error response only
            // triggers the user check and leaves the rows unchanged.
            if (dataList != null && dataList.size() > 0) {
                ShopToMapListEntity mShopToMapListEntity = (ShopToMapListEntity) (dataList.get(0));
                if (ZhiDaProtocol.isErrorResponse(mShopToMapListEntity)) { //错误响应时校验用户是否有效
                    ZhiDaHelper.checkUserValid(context, mShopToMapListEntity);
                } else {
                    handleEntityComplete(id, mShopToMapListEntity);
                }
            }
            stopLoadingAnimation(true);
        }

        private void handleListComplete(int id, List<?> dataList) {
            LogUtils.d1(":@@@@,dataList is %s", dataList);

            if (dataList != null && dataList.size() > 0) {
                ShopToMapListEntity mShopToMapListEntity = (ShopToMapListEntity) (dataList.get(0));
                if (ZhiDaProtocol.isErrorResponse(mShopToMapListEntity)) { //错误响应时校验用户是否有效
                    ZhiDaHelper.checkUserValid(context, mShopToMapListEntity);
                } else {
                    handleEntityComplete(id, mShopToMapListEntity);
                }

            }
            stopLoadingAnimation(true);
        }

        private void handleEntityComplete(int id, ShopToMapListEntity shopToMapListEntity) {
            LogUtils.d1(":@");
            // total and totalPage are taken only from answers that carry data, so an answer with
            // null data keeps the previous counts. If total is still -1 or nonzero, such an answer
            // leaves the list untouched.
            if (shopToMapListEntity.data != null) {
                total = shopToMapListEntity.total;
                totalPage = shopToMapListEntity.totalPage;
            }
            // A total of 0 replaces all rows with the empty item whatever the request id, so a
            // load-more answer with total 0 also empties the list.
            if (total == 0) {
                showEmptyView();
            } else if (shopToMapListEntity.data != null) {

                List<ShopToMapListEntity.ShopToMapEntity> list = Arrays.asList(shopToMapListEntity.data);
                updateDataList(list);
                // After this step dataList holds only the rows of the answered page. Example: page
                // 1 brings 15 rows, which replace the list, and page 2 brings 15 more, which are
                // appended. dataList then holds just the second 15.
                dataList = new ArrayList<ZhiDaEntity>();
                dataList.addAll(Arrays.asList(shopToMapListEntity.data));

                // The id decides between replacing and appending. An unknown id with data updates
                // dataList but leaves the adapter unchanged.
                switch (id) {
                    // 下拉请求成功
                    case PULL_REQUEST_ID:
                        LogUtils.d1("PULL_SHOPTOMAP_LIST_REQUEST");
                        pullData(true);
                        break;
                    // 上拉请求成功
                    case LOAD_MORE_REQUEST_ID:
                        LogUtils.d1("LOAD_MORE_SHOPTOMAP_LIST_REQUEST");
                        pullData(false);
                        break;
                    default:
                        break;
                }
            }
        }

        private void handleEntityOnly(int id, ShopToMapListEntity shopToMapListEntity) {
            dataList = new ArrayList<ZhiDaEntity>();
            dataList.addAll(Arrays.asList(shopToMapListEntity.data));

            switch (id) {
                // 下拉请求成功
                case PULL_REQUEST_ID:
                    LogUtils.d1("PULL_SHOPTOMAP_LIST_REQUEST");
                    pullData(true);
                    break;
                // 上拉请求成功
                case LOAD_MORE_REQUEST_ID:
                    LogUtils.d1("LOAD_MORE_SHOPTOMAP_LIST_REQUEST");
                    pullData(false);
                    break;
                default:
                    break;
            }
        }

        // When dataList already exists, its contents are replaced in place before
        // handleEntityComplete assigns a fresh list to the field. On the first answer dataList is
        // null and this does nothing.
        private void updateDataList(List<ShopToMapListEntity.ShopToMapEntity> list) {
            if (list != null && dataList != null) {
                dataList.clear();
                dataList.addAll(list);
            }
        }
    };

    /**
     * context comes from getContext in onCreate. It is the Context used for requests, toasts,
     * resources and event publishing.
     */
    private Context context;
    /**
     * 存放列表数据list
     */
    private List<ZhiDaEntity> dataList;

    private PullToRefreshBase.OnRefreshListener<FrameLayout> refreshListener = new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

        @Override
        public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
            // notInitialized is cleared only after buildSelfContent returns in onCreate, so a
            // refresh reported before then sends no request.
            if (notInitialized) {
                return;
            }
            updateQueryData();
        }

    };

    /**
     * The runnable is posted with a 300 ms delay and runs on the main thread after onCreate has
     * returned. By then notInitialized is false and zhiDaId is set, so the refresh started here
     * reaches updateQueryData.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            ShopToMapListFragment.this.startRefresh();
        }
    };

    /**
     * Read once in onCreate from the current ZhiDa entity and passed to every page request.
     */
    private String zhiDaId;

    /**
     * recyclerView对象的滑屏监听对象
     */
    private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Pull-from-start is enabled only when the first row is fully visible, so a downward
            // drag in the middle of the list scrolls instead of refreshing. startRefresh sets the
            // mode again before it refreshes.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                swipeRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                swipeRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scroll tracking runs only while networkConnected is true. Offline, scrolling
            // publishes nothing.
            if (networkConnected) {
                // With the first row visible, the state returns to atTop and true is published
                // once. Further down the list, the summed offset must pass 25 in one direction
                // before the state flips.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                    if (!atTop) {
                        atTop = true;
                        publishGlobalAction(context,
                                TplEventHub.CrmParamType.notifyWrapper, true);
                    }
                } else {
                    // Example: at the top and scrolling down by 10 per event, scrollOffset goes
                    // 10, 20, 30 over three events. On the fourth event 30 > 25, so atTop becomes
                    // false, false is published and scrollOffset resets to 0. Scrolling back up
                    // then sums negative dy until it drops below -25.
                    if (scrollOffset > 25 && atTop) {
                        atTop = false;
                        publishGlobalAction(context,
                                TplEventHub.CrmParamType.notifyWrapper, false);
                        scrollOffset = 0;
                    }
                    if (scrollOffset < -25 && !atTop) {
                        atTop = true;
                        publishGlobalAction(context,
                                TplEventHub.CrmParamType.notifyWrapper, true);
                        scrollOffset = 0;
                    }
                }

                // && binds tighter than ||, so dy is added only when it moves away from the
                // current state: downward while at the top, upward while not. Scrolling the other
                // way leaves scrollOffset unchanged.
                if (atTop && dy > 0 || !atTop && dy < 0) {
                    scrollOffset += dy;
                }
            }
        }
    };

    /**
     * 设置滚动到底部或者顶部的接口
     */
    private OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {

        @Override
        public void onTopWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.d1("onTopWhenScrollIdle...");
        }

        @Override
        public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
            // A load-more starts only under three conditions: the device is online, no request is
            // in flight, and the last result was not the empty item. loadingMore is true from
            // construction until the first request ends, so no load-more can precede the first
            // page.
            if (CommonUtils.isNetworkConnected(context)
                    && !loadingMore
                    && !hasEmptyResult) {
                addBottomAndLoad();
            }
        }

        // The footer row is added and shown before the request is sent. Later it is removed by
        // pullData, by the error path, or by loadMoreData when nothing is left to load.
        private void addBottomAndLoad() {
            if (recycleAdapter != null) {
                recycleAdapter.addBottomData(bottomEntity);
                animationAdapter.notifyDataSetChanged();
            }
            loadMoreData();
        }
    };

    private PullToRefreshBase.OnPullEventListener<FrameLayout> pullEventListener = new PullToRefreshBase.OnPullEventListener<FrameLayout>() {
        @Override
        public void onPullEvent(PullToRefreshBase<FrameLayout> refreshView,
                                PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            LogUtils.d1("@@@@@@@state is %s, direction is %s  ", state, direction);
            // The pull state drives what other modules are told. PULL_TO_REFRESH and
            // MANUAL_REFRESHING publish notifyWrapper false, and RESET restores the list state.
            switch (state) {
                // 执行动画完毕重置
                case RESET:
                    // Top padding and the true notifications come back only when online with a
                    // nonzero total, so after an empty or offline result the padding stays 0.
                    // notifyPluginLoadFinish is published on every RESET.
                    if (networkConnected && total != 0) {
                        setListTopPadding(topPadding);
                        publishToolbarAction(frwContext, TplEventHub.CrmParamType.notifyCouponAddChanged, true);
                        publishGlobalAction(context, TplEventHub.CrmParamType.notifyWrapper, true);
                    }
                    ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyPluginLoadFinish);
                    break;
                case PULL_TO_REFRESH:
                    publishGlobalAction(context, TplEventHub.CrmParamType.notifyWrapper, false);
                    break;
                case MANUAL_REFRESHING:
                    // A refresh started by network recovery sets networkRefreshPending, and while
                    // it is set MANUAL_REFRESHING publishes nothing. The flag is cleared only by
                    // notifyCouponStatusChanged in globalSubscriber.
                    if (!networkRefreshPending) {
                        publishGlobalAction(context, TplEventHub.CrmParamType.notifyWrapper, false);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction action) {
            LogUtils.d1("@@@ isNet is %s", action.isNetworkConnected);
            // showResultState runs first for both states, and on loss it also sets
            // networkConnected to false. On recovery the padding and networkConnected are restored
            // here, and then startRefresh fetches page 1 again.
            showResultState(action.isNetworkConnected);
            if (action.isNetworkConnected) {
                setListTopPadding(topPadding);
                networkConnected = true;
                networkRefreshPending = true;
                startRefresh();
            }
        }

    };

    /**
     * 区分模块控制的订阅
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public void onPublish(final TplEventHub.OnGlobalAction action) {

            // The event tag is a string that is converted to CrmParamType. Tags that match no
            // constant give null and are ignored.
            TplEventHub.CrmParamType paramType = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, action.params.getTag());
            if (paramType == null)
                return;
            LogUtils.d1("action is %s", paramType);
            switch (paramType) {
                case notifyCouponStatusChanged:
                    networkRefreshPending = false;
                    // This refresh goes through messageHandler rather than calling startRefresh
                    // directly. The handler drops the message when the event carries no params.
                    Message.obtain(messageHandler, PULL_REQUEST_ID, action.params).sendToTarget();
                    break;
                case notifyPluginRefresh:
                    startRefresh();
                    break;
                // This event and the empty row both open UploadShopAddress with update set to
                // false.
                case enterToUploadShopAddress:
                    openUploadShopAddress(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created with the no-argument constructor, the handler runs messages on the looper of the
     * thread that constructed the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PULL_REQUEST_ID:
                    FrwProp params = (FrwProp) msg.obj;
                    if (params == null)
                        return;
                    startRefresh();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * frwContext supplies the DataManager for requests and is the target of toolbar actions.
     */
    private FrwContext frwContext;

    /**
     * This constructor leaves frwContext null and topPadding 0. The other constructor supplies
     * both values.
     */
    public ShopToMapListFragment() {
    }

    public ShopToMapListFragment(FrwContext frwContext, int topPadding) {
        this.frwContext = frwContext;
        this.topPadding = topPadding;
    }

    /**
     * 覆盖FrwFragment基类的方法，在该方法内调用了buildSelfContent()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // If no FrwContext was given through the constructor, the framework's own context is used
        // instead.
        if (frwContext == null) {
            frwContext = getFrwContext();
        }
        // buildSelfContent must run after context is set, because without a context it builds
        // nothing. notInitialized is cleared only after it returns.
        buildSelfContent();
        notInitialized = false;

        zhiDaId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(context));
    }

    /**
     * The subscriptions made in buildSelfContent are dropped here, so hub events stop reaching
     * this fragment. The footer's GIF view is also cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearGifImage();
        networkSubscriber.unsubscribe();
        globalSubscriber.unsubscribe();
    }


    private void clearGifImage() {
        if (bottomEntity.mGifImageView != null)
            bottomEntity.mGifImageView.clear();
    }

    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();
        // Without a context nothing is inflated, injected or subscribed, and every view and
        // adapter field stays null.
        if (context == null) return;
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_slidr_shop2map_list, null);
        ViewUtils.inject(this, mFragmentView);

        // 根据网络状态显示布局
        networkConnected = CommonUtils.isNetworkConnected(context);
        // This runs right after injection, while dataList is still null, so being offline at start
        // shows emptyLayout instead of listLayout.
        showResultState(networkConnected);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
            swipeRefreshLayout.setOnPullEventListener(pullEventListener);
            swipeRefreshLayout.getLoadingLayoutProxy().setRefreshingLabel(context.getResources().getString(R.string.pull_to_refresh_loading_label));
            swipeRefreshLayout.getLoadingLayoutProxy().setRefreshCompleteLabel(context.getResources().getString(R.string.pull_to_refresh_load_completing_label));
            // The first refresh is posted with a delay instead of being started here; see
            // refreshRunnable.
            swipeRefreshLayout.postDelayed(refreshRunnable, 300L);
        }

        if (recyclerView != null) {
            // LayoutManager
            layoutManager = new BaseLinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);

            // 设置RecyclerView的顶部item开始时的距离
            recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // Adapter
            recycleAdapter = new ShopToMapListRecycleAdapter(dataList);
            // dataList is still null at this point. Rows arrive later through replaceDataList,
            // addDataList and replaceData calls from the load callbacks.
            recycleAdapter.replaceDataList(dataList);
            recycleAdapter.setOnClickListener(itemClickListener);
            // 动画
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(recycleAdapter);
            // Row changes must be notified on animationAdapter, the outermost wrapper, because
            // that is the adapter set on the RecyclerView.
            animationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);

            recyclerView.setAdapter(animationAdapter);
        }

        // Both subscriptions use the application context and stay active until onDestroy
        // unsubscribes them.
        networkSubscriber.subsribe(context.getApplicationContext());
        globalSubscriber.subsribe(context.getApplicationContext());
    }

    private void initRecyclerView() {
        if (recyclerView != null) {
            // LayoutManager
            layoutManager = new BaseLinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);

            // 设置RecyclerView的顶部item开始时的距离
            recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // Adapter
            recycleAdapter = new ShopToMapListRecycleAdapter(dataList);
            recycleAdapter.replaceDataList(dataList);
            recycleAdapter.setOnClickListener(itemClickListener);
            // 动画
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(recycleAdapter);
            animationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);

            recyclerView.setAdapter(animationAdapter);
        }
    }

    private void initAdapter() {
        recycleAdapter = new ShopToMapListRecycleAdapter(dataList);
        recycleAdapter.replaceDataList(dataList);
        recycleAdapter.setOnClickListener(itemClickListener);
    }

    private void initLayoutManager() {
        layoutManager = new BaseLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
        layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
    }

    private void initPullToRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
            swipeRefreshLayout.setOnPullEventListener(pullEventListener);
            swipeRefreshLayout.getLoadingLayoutProxy().setRefreshingLabel(context.getResources().getString(R.string.pull_to_refresh_loading_label));
            swipeRefreshLayout.getLoadingLayoutProxy().setRefreshCompleteLabel(context.getResources().getString(R.string.pull_to_refresh_load_completing_label));
            swipeRefreshLayout.postDelayed(refreshRunnable, 300L);
        }
    }

    /**
     * 刷新网络状态并显示对应的页面
     */
    private void refreshNetworkState() {
        networkConnected = CommonUtils.isNetworkConnected(context);
        showResultState(networkConnected);
    }

    /**
     * 参数方式加载数据
     *
     * @param id    唯一标识
     * @param param 参数实体
     */
    private void loadDataWithParam(int id, DataParam param) {
        // The request is sent only when a param was built and a DataManager is available.
        // Otherwise nothing is sent, and a loadingMore flag already set by loadMoreData is not
        // cleared.
        if (param != null && frwContext != null && frwContext.getDataManager() != null) {
            frwContext.getDataManager().loadData(id, param, 2);
        }
    }

    /**
     * 显示空布局
     */
    private void showEmptyView() {

        // Used when total is 0. The list becomes a single empty row, whose message is the
        // coupon_item_failed text when that string is non-empty.
        emptyEntity = new ListEmptyEntity();
        String mEmptyString = context.getString(R.string.coupon_item_failed);
        if (!TextUtils.isEmpty(mEmptyString)) {
            emptyEntity.mMsg = mEmptyString;
        }

        // On the first answer dataList is null, so a new list goes to the adapter through
        // replaceDataList. Later answers clear the existing list and give the adapter the single
        // row through replaceData.
        if (dataList == null) {
            dataList = new ArrayList<ZhiDaEntity>();
            dataList.clear();
            dataList.add(emptyEntity);
            recycleAdapter.replaceDataList(dataList);
        } else {
            dataList.clear();
            dataList.add(emptyEntity);
            recycleAdapter.replaceData(emptyEntity);
        }

        // The empty row comes with padding 0 and notifyCouponAddChanged false. hasEmptyResult then
        // blocks load-more until updateQueryData clears it on the next refresh.
        setListTopPadding(0);
        publishToolbarAction(frwContext, TplEventHub.CrmParamType.notifyCouponAddChanged, false);

        hasEmptyResult = true;

        // pullData sets the background back to general_bg_color when rows return.
        swipeRefreshLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        animationAdapter.notifyDataSetChanged();


    }

    private void prepareEmptyEntity() {
        emptyEntity = new ListEmptyEntity();
        String mEmptyString = context.getString(R.string.coupon_item_failed);
        if (!TextUtils.isEmpty(mEmptyString)) {
            emptyEntity.mMsg = mEmptyString;
        }
    }

    /**
     * 显示当前网络状态界面,
     *
     * @param isSuccess true 目前有网络
     *                  false 目前没有网络
     */
    private void showResultState(boolean isSuccess) {
        // Returns early before injection. Otherwise netErrorView is shown only when offline, and
        // any running pull animation is ended.
        if (netErrorView == null) return;
        //当前没有网络的时候,显示标记空布局代码
        netErrorView.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        if (swipeRefreshLayout != null) swipeRefreshLayout.onRefreshComplete(!isSuccess);
        // Going offline zeroes the top padding, publishes notifyWrapper false as a toolbar action
        // and clears networkConnected. Coming online does not set networkConnected here; the
        // callers do that.
        if (!isSuccess) {
            setListTopPadding(0);
            publishToolbarAction(frwContext, TplEventHub.CrmParamType.notifyWrapper, false);
            networkConnected = false;
        }

        // Once any rows or the empty item exist, the list stays visible even offline, and
        // emptyLayout is used only before the first result.
        if (dataList == null) {
            emptyLayout.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
            listLayout.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only errorReload is bound through OnClick. It hands off to ActivityUtils.gotoSettingUi and
     * sends no request.
     */
    @OnClick(value = {R.id.errorReload})
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(context);
                break;
            default:
                break;
        }
    }

    /**
     * invalidate makes the new padding show at once. Callers pass 0 for the empty and offline
     * states and topPadding to restore the normal list.
     */
    private void setListTopPadding(int topPadding) {
        recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.invalidate();
    }

    /**
     * Nothing happens while a refresh is already running, so repeated triggers from network
     * recovery, plugin refresh or coupon status events do not stack. The mode is set first because
     * the scroll listener may have disabled pulling.
     */
    protected void startRefresh() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void openUploadShopAddress(boolean isOpen){
        // isFastClick drops a second launch made in quick succession, so a double tap opens the
        // screen once.
        if (WidgetUtils.isFastClick()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, UploadShopAddress.class);
        // update is true only when a shop row was tapped and its entity was stored in
        // ShopAddressHelper just before.
        intent.putExtra("update",isOpen);
        startActivity(intent);
    }

    /**
     * 停止动画
     *
     * @param isRefreshSuccess true 表示刷新成功
     */
    protected void stopLoadingAnimation(boolean isRefreshSuccess) {
        // The pull animation is ended only if one is running, and success or failure is passed to
        // the layout.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.onRefreshComplete(isRefreshSuccess);
        if (labelPending) {
            swipeRefreshLayout.getLoadingLayoutProxy().setRefreshingLabel(context.getResources().getString(R.string.pull_to_refresh_refreshing_label));
            swipeRefreshLayout.getLoadingLayoutProxy().setRefreshCompleteLabel(context.getResources().getString(R.string.pull_to_refresh_refresh_completing_label));
            labelPending = false;
        }

        // Clearing loadingMore here lets the next bottom hit start a load-more, after success and
        // failure alike.
        loadingMore = false;
    }

    /**
     * 删除底部添加的加载item
     */
    private void removeBottomLoading() {
        // With no rows, hasBottomItem would ask for the view type at position -1, so an empty
        // adapter returns here first.
        if (getAdapterItemCount() == 0)
            return;

        // The footer is removed only when the last row has the footer type.
        final boolean hasBottomItem = hasBottomItem();
        if (hasBottomItem) {
            recycleAdapter.removeBottomData(bottomEntity);
            animationAdapter.notifyDataSetChanged();
        }
    }

    private boolean hasBottomItem() {
        final int itemViewType = recycleAdapter.getItemViewType(getAdapterItemCount() - 1);
        // 12 为底部加载item的类型
        return itemViewType == 12;
    }

    /**
     * 获取adapter中的item数量
     *
     * @return adapter为空时返回0
     */
    protected int getAdapterItemCount() {
        // Returns 0 before buildSelfContent has created the adapter.
        return (recycleAdapter != null ? recycleAdapter.getItemCount() : 0);
    }

    /**
     * 对列表中数据的处理
     *
     * @param isPullRefresh T 为下拉刷新
     *                      F 为底部加载更多
     */
    protected void pullData(boolean isPullRefresh) {
        // The background that showEmptyView turned white is reset here. A refresh resets the row
        // animations, replaces the rows with the new page and scrolls to the top. A load-more
        // stops the footer GIF and removes the footer before appending the page.
        swipeRefreshLayout.setBackgroundColor(context.getResources().getColor(R.color.general_bg_color));
        if (this.animationAdapter != null) {
            if (isPullRefresh) {
                resetAnimations(animationAdapter);
                recycleAdapter.replaceDataList(dataList);
                animationAdapter.notifyDataSetChanged();
                if (recyclerView != null)
                    recyclerView.scrollToPosition(0);
            } else {
                stopBottomAnimation();
                recycleAdapter.removeBottomData(bottomEntity);
                recycleAdapter.addDataList(dataList);
                animationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The animation on each cached row view is reset, looked up by position up to the adapter's
     * item count. Then the wrapper's last position is set to -1 before the new rows are bound.
     */
    private void resetAnimations(ScaleInAnimationAdapter animationAdapter) {
        SparseArray<View> viewSparseArray = recycleAdapter.getSparseArrayView();
        if (viewSparseArray != null) {
            for (int i = 0; i < recycleAdapter.getItemCount(); i++) {
                this.animationAdapter.resetViewAnimation(viewSparseArray.get(i));
            }
        }

        animationAdapter.setLastPosition(-1);
    }

    private void stopBottomAnimation() {
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.stopAnimation();
        }
    }

    /**
     * 加载更多数据
     */
    protected void loadMoreData() {
        // loadingMore is set first so that further bottom hits are ignored. On the no-more-data
        // branch it stays true, because no request ends to clear it.
        loadingMore = true;
        hasEmptyResult = false;
        // pageIndex and offset advance even when nothing is sent, because hasMoreData runs first
        // in the condition. Example with total 40 and totalPage 3: page 2 is requested at offset
        // 15 and page 3 at offset 30. The next attempt gives page 4 at offset 45, which is not
        // below 40, so the toast shows and the footer is removed.
        ++pageIndex;
        if (hasMoreData() && pageIndex <= totalPage) {
            loadDataWithParam(LOAD_MORE_REQUEST_ID, ShopToMapHelper.pullShopToMapList(context, zhiDaId, pageIndex, loadDataListener));
        } else {
            ToastUtils.showToast(context, R.string.order_load_more_data_tips);
            // With no adapter there is no footer to remove.
            if (recycleAdapter == null) {
                return;
            }
            stopBottomAnimation();
            recycleAdapter.removeBottomData(bottomEntity);
            animationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新查询，更新数据
     */
    protected void updateQueryData() {
        LogUtils.d1(":@");
        hasEmptyResult = false;
        // A refresh restarts paging at page 1 with offset 0 and clears hasEmptyResult, so
        // load-more becomes possible again after an empty result.
        offset = 0;
        pageIndex = 1;
        loadDataWithParam(PULL_REQUEST_ID, ShopToMapHelper.pullShopToMapList(context, zhiDaId, pageIndex, loadDataListener));
    }

    /**
     * Both publishers build a FrwProp tagged with the action and carrying state under the enabled
     * key. This one addresses the FrwContext, publishGlobalAction addresses an Android Context,
     * and each does nothing for a null context.
     */
    private static void publishToolbarAction(FrwContext context, TplEventHub.CrmParamType action, boolean state) {
        if (context != null) {
            TplEventHub.OnToolbarAction toolbarAction = new TplEventHub.OnToolbarAction(context);
            toolbarAction.params = new FrwProp.Builder().setTag(action).setBoolean(TplEventHub.CrmParamType.enabled, state).build();
            toolbarAction.publish();
        }
    }


    private static void publishGlobalAction(Context context, TplEventHub.CrmParamType action, boolean state) {
        if (context != null) {
            TplEventHub.OnGlobalAction globalAction = new TplEventHub.OnGlobalAction(context);
            globalAction.params = new FrwProp.Builder().setTag(action).setBoolean(TplEventHub.CrmParamType.enabled, state).build();
            globalAction.publish();
        }
    }

    /**
     * 判断是否还有更多数据
     *
     * @return false 没有更多的数据
     */
    private boolean hasMoreData() {
        // Adds one page of 15 to offset on every call, so it must run only once per load-more
        // attempt. Returns true while items remain beyond the new offset.
        offset += 15;
        return (offset < getTotalCount());
    }

    private static int getDefaultOffset() {
        return 0;
    }

    /**
     * -1 counts as 0, so no further page is reported before a total has arrived.
     */
    private int getTotalCount() {
        return total != -1 ? total : 0;
    }
}
