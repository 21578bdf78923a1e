/*
 * Shows the user's ZhiDa sites as a paged RecyclerView with pull-to-refresh, an empty-row
 * placeholder and a panel for relogin, reload or no-site states. buildSelfContent inflates and
 * injects the views, reads intent flags and the cached summary list, shows any cached first page
 * and then starts a refresh. Pages of 20 are requested through the DataManager with
 * loadDataListener as callback; each response is copied into entityList and then replaces the
 * adapter rows on refresh or is appended on load-more. The flags loading, emptyShown, loadError
 * and networkConnected are shared by the listeners and updateViewState, which picks which panel is
 * visible. Event subscriptions are made in onCreate and dropped in onDestroy.
 */
package com.baidu.clouda.mobile.bundle.zhida;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.order.animator.adapter.ScaleInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaList;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaAtSiteList;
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
import java.util.List;

public class ZhiDaListFragment extends FrwFragment implements View.OnClickListener {
    /**
     * Load type ids are passed to DataManager.loadData and come back in the listener callbacks,
     * which is how a refresh response is told apart from a load-more response.
     */
    private static final int LOAD_REFRESH = 1;
    private static final int LOAD_MORE = 2;
    /**
     * Sentinel for a total not yet known; getTotalCount maps it to 0 so paging math never sees -1.
     */
    private static final int TOTAL_UNKNOWN = -1;

    private FrwContext frwContext ;
    private Context context;

    /**
     * Stays true until buildSelfContent finishes; refreshListener ignores pull events while it is
     * set.
     */
    private boolean building = true;
    /**
     * Starts true and is cleared by stopLoadingAnimation; loadMoreData sets it again. The
     * bottom-of-list handler will not start a load-more while it is true.
     */
    private boolean loading = true;
    /**
     * Set by setListEmptyView and cleared when a refresh or load-more starts; while set, reaching
     * the bottom of the list does not load more.
     */
    private boolean emptyShown = false;
    /**
     * Set when a load-more request goes out and cleared by refreshData; it lets the "no more data"
     * toast appear once after the last page instead of on every bottom scroll.
     */
    private boolean loadMorePending = false;
    private int totalCount = TOTAL_UNKNOWN;
    /**
     * Page last requested, 1-based; -1 until the first refresh. Load-more steps it up and a failed
     * load-more steps it back.
     */
    private int pageNumber = -1;
    /**
     * When true the adapter is wrapped in ScaleInAnimationAdapter and every data change also
     * notifies that wrapper.
     */
    private boolean animationEnabled = false;
    //load data param
    private boolean fromLogin = false;
    /**
     * Taken from the intent, set true by a failed load, cleared by a successful response or
     * network recovery; updateViewState reads it.
     */
    private boolean loadError = false;
    /**
     * Only ever read from the intent; together with loadError it forces the relogin panel.
     */
    private boolean errorStatus = false;
    private boolean networkConnected = false;

    /**
     * True once a cached first page has been shown; setupRefreshLayout then refreshes immediately
     * instead of through the delayed spinner.
     */
    private boolean cacheLoaded = false;
    //UI use data
    private SimpleZhiDaEntity currentZhiDaEntity;
    /**
     * Persisted summary of the site list (total and first entities); replaced and saved when a
     * page-1 response reports a different total, and its total decides whether the no-site panel
     * shows.
     */
    private SimpleZhiDaList simpleZhiDaList;
    /**
     * Holds only the latest page or the single empty marker, never the whole list; replaceDataList
     * clears and refills it, and the adapter keeps the accumulated rows.
     */
    private List<ZhiDaEntity> entityList ;
    private ZhiDaListRecyclerAdapter adapter;
    private BaseLinearLayoutManager layoutManager;


    //动画效果
    private ScaleInAnimationAdapter animationAdapter;
    //empty object
    private ListEmptyEntity emptyEntity = new ListEmptyEntity();
    //bottom
    private BottomEntity bottomEntity = new BottomEntity();

    //layout view objects
    @ViewInject(R.id.listRecycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private PullToRefreshFrameLayout refreshLayout;
    @ViewInject(R.id.mainLayout)
    private View mainLayout;
    @ViewInject(R.id.refreshEmptyLayout)
    private View refreshEmptyLayout;
    @ViewInject(R.id.netError)
    private View netErrorView;

    //loadedHintView
    @ViewInject(R.id.loadedHint)
    private TextView loadedHintView;
    /**
     * Prefixed to the loaded hint when the page was opened from login.
     */
    private String subHint;
    /**
     * Format string that pullData fills with the total count and the adapter row count.
     */
    private String loadedFormat;
    //空数据页面相关
    @ViewInject(R.id.noDataTitle)
    private TextView noDataTitleView;

    @ViewInject(R.id.noDataHint)
    private TextView noDataHintView;

    @ViewInject(R.id.noDataButton)
    private TextView noDataButtonView;

    @ViewInject(R.id.extraContainer)
    private View extraContainer;

    /**
     * String resource id of the no-data button label, which doubles as the action key for
     * onNoDataButtonClick; 0 means the panel carries no action.
     */
    private int noDataActionResId;

    /**
     * frwContext and context are both taken in buildSelfContent when this constructor is used.
     */
    public ZhiDaListFragment(){
    }
    /**
     * The value stored here is replaced by getFrwContext() in buildSelfContent.
     */
    public ZhiDaListFragment(FrwContext context){
        frwContext = context;
    }
    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        // context is first assigned here, so code that runs before this method sees it as null.
        context = getContext();
        frwContext = getFrwContext();

        // Inflated without a parent, which is why the InflateParams lint warning is suppressed.
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.
                fragment_slidr_zhida_list, null);
        ViewUtils.inject(this, mFragmentView);
        subHint =  context.getString(R.string.zhida_sub_hint);
        loadedFormat =   context.getString(R.string.zhida_loaded_format);
        //read intent
        readIntentExtras();
        //read saved
        currentZhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        simpleZhiDaList = ZhiDaHelper.findSimpleZhiDaList(context);
        //初始化RecyclerView
        initRecyclerView();
        //加载本地缓存数据
        loadCachedData();
        //init refreshLayout
        setupRefreshLayout();

        networkConnected = CrmApplication.isNetworkConnected();
        updateViewState();

        // From here on pull-to-refresh gestures trigger refreshData.
        building = false;
        // From login the hint starts as subHint alone; pullData later writes subHint followed by
        // the formatted counts.
        if(fromLogin && loadedHintView != null){
            loadedHintView.setText(subHint);
        }
    }

    /**
     * Skipped when opened from login. Otherwise a cached summary with total above 0 seeds
     * totalCount, copies its first entities into entityList and appends them to the still-empty
     * adapter through pullData(false).
     */
    private void loadCachedData() {
        if(!fromLogin && simpleZhiDaList != null && simpleZhiDaList.total > 0){
            totalCount = simpleZhiDaList.total ;
            replaceDataList(simpleZhiDaList.firstEntities);
            pullData(false);
            cacheLoaded = true;
        }
    }

    /**
     * Registers the three event subscribers; they are unregistered in onDestroy. If
     * buildSelfContent has not run yet, context is null and null is passed to the first two
     * subscriptions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = null ;
        if(context != null){
            applicationContext = context.getApplicationContext();
        }
        networkSubscriber.subsribe(applicationContext);
        globalActionSubscriber.subsribe(applicationContext);
        toolbarSubscriber.subsribe(frwContext);
    }

    /**
     * All three flags default to false when the framework intent or its source intent is missing.
     */
    private void readIntentExtras() {
        Intent intent = null;
        if(this.getFrwContext().getIntent() != null){
            intent = this.getFrwContext().getIntent().getIntentSrc();
        }
        if(intent != null){
            loadError = intent.getBooleanExtra("extra_error", false);
            errorStatus = intent.getBooleanExtra("extra_error_status", false);
            fromLogin = intent.getBooleanExtra("extra_from_login", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stops the bottom GIF, cancels any pending refreshRunnable so it cannot fire on a destroyed
     * view, and drops the subscriptions made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //clear bottom animation
        if(bottomEntity.mGifImageView != null){
            bottomEntity.mGifImageView.clear();
        }
        refreshLayout.removeCallbacks(refreshRunnable);
        networkSubscriber.unsubscribe();
        globalActionSubscriber.unsubscribe();
        toolbarSubscriber.unsubscribe();
    }
    /**
     * Re-reads connectivity and redraws the panels from it.
     */
    private void refreshNetworkState() {
        networkConnected = CrmApplication.isNetworkConnected();
        updateViewState();
    }

    /**
     * Builds the vertical layout manager with both scroll listeners, a divider and the list
     * adapter; entityList may still be null when the adapter is created.
     */
    private void initRecyclerView() {
        if (recyclerView != null) {
            //创建布局管理器
            layoutManager = new BaseLinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
            // The scroll listener toggles pull-to-refresh on or off depending on whether the first
            // row is fully visible.
            layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            //设置RecycleView分割线
            LineItemDecoration itemDecoration = new LineItemDecoration(context,LinearLayoutManager.VERTICAL);
            itemDecoration.setAlignId(R.id.itemComment);
            recyclerView.addItemDecoration(itemDecoration);
            //创建数据适配器
            adapter = new ZhiDaListRecyclerAdapter(context,entityList);
            adapter.replaceDataList(entityList);
            adapter.setOnClickListener(itemClickListener);
            //创建动画效果显示适配器
            if(animationEnabled){
                animationAdapter = new ScaleInAnimationAdapter(adapter);
                animationAdapter.setUseViewPropertyAnimator(true);
                recyclerView.setAdapter(animationAdapter);
            } else {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Resets the per-view scale animation for every view the inner adapter has kept, then sets the
     * last animated position to -1 so rows animate again after a full refresh. The parameter
     * shadows the adapter field: the loop uses this.adapter and the field animationAdapter, while
     * setLastPosition goes to the passed wrapper.
     */
    private void resetAnimation( ScaleInAnimationAdapter adapter ){
        SparseArray<View> sparseArrayView =  this.adapter.getSparseArrayView();
        if(sparseArrayView != null){
            for (int index=0; index<this.adapter.getItemCount(); index++) {
                animationAdapter.resetViewAnimation(sparseArrayView.get(index));
            }
        }
        adapter.setLastPosition(-1);
    }
    private void resetAdapter(){
        //创建数据适配器
        adapter = new ZhiDaListRecyclerAdapter(context,entityList);
        adapter.replaceDataList(entityList);
        adapter.setOnClickListener(itemClickListener);
    }
    private void initLayoutManager(){
        layoutManager = new BaseLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView,scrollLocationListener);
        layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView,scrollListener);
    }
    /**
     * Decides the first load. From login with a load error or an empty cached list nothing loads
     * and updateViewState shows the relogin or no-site panel. With a cache shown, refreshData runs
     * at once; otherwise the spinner is started after 300 ms, and that path depends on
     * setRefreshing leading to refreshListener because the runnable never calls refreshData
     * itself.
     */
    private void setupRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
            boolean needRefresh = true;
            boolean empty = (simpleZhiDaList == null || simpleZhiDaList.total == 0);
            if (fromLogin && (loadError || empty)) {
                needRefresh = false;
            }
            if(needRefresh){
                if(cacheLoaded){
                    refreshData();
                } else {
                    refreshLayout.postDelayed(refreshRunnable, 300);
                }
            }
        }
    }

    /**
     * Always asks for page 1 with 20 rows and clears the load-more and empty flags; the response
     * replaces all adapter rows.
     */
    private void refreshData() {
        loadMorePending = false;
        emptyShown = false ;
        pageNumber = 1;
        loadData(LOAD_REFRESH,ZhiDaHelper.buildZhiDalistDataParam(context, loadDataListener,
                pageNumber,20, null));
    }
    /**
     * True while the pages fetched so far do not exceed the total. With total 45: page 2 gives 40
     * <= 45, so page 3 is requested; page 3 gives 60 > 45, so loading stops. With total 40, page 2
     * gives 40 <= 40, so page 3 is still requested.
     */
    private boolean hasMoreData(){
        return pageNumber * 20 <= getTotalCount();
    }

    /**
     * Re-checks hasMoreData even though loadMoreIfPossible already did; when nothing is left it
     * stops the bottom GIF and removes the bottom loading row that loadMoreIfPossible added.
     */
    protected void loadMoreData() {
        if(hasMoreData()) {
            loadMorePending = true;
            //loading data
            loading = true;
            emptyShown = false;
            pageNumber += 1;
            loadData(LOAD_MORE, ZhiDaHelper.buildZhiDalistDataParam(context, loadDataListener,
                    pageNumber, 20, null));
        } else {
            if(adapter != null){
                stopBottomAnimation();
                adapter.removeBottomData(bottomEntity);
                if(animationEnabled){
                    animationAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns 0 while the total is unknown, so the loaded hint and hasMoreData get a usable
     * number.
     */
    private int getTotalCount(){
        return totalCount != TOTAL_UNKNOWN ? totalCount : 0 ;
    }

    /**
     * Does nothing when the parameter, the framework context or its DataManager is missing, so no
     * callback arrives and loading stays as it was.
     */
    private void loadData(int loadType, DataParam param){
        if(param != null && frwContext != null && frwContext.getDataManager() != null){
            frwContext.getDataManager().loadData( loadType,param,2);
        }
    }
    /**
     * Posted with a 300 ms delay from setupRefreshLayout, network recovery and the reload button;
     * onDestroy removes any pending instance.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d1(":@@@@");
            startRefreshing();
        }
    };
    /**
     * The mode is forced back to PULL_FROM_START because the scroll listener may have disabled
     * pulling; the isRefreshing check keeps a second post from restarting a refresh already in
     * progress.
     */
    private void startRefreshing(){
        //when create ,show refreshing
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshLayout.setRefreshing(true);
        }
    }
    private OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {
        @Override
        public final void onTopWhenScrollIdle(RecyclerView recyclerView) {
            //顶部
            LogUtils.d1("onTopWhenScrollIdle...");
        }

        @Override
        public final void onBottomWhenScrollIdle(RecyclerView recyclerView) {
            //底部
            LogUtils.d1("onBottomWhenScrollIdle...");
            // Load-more needs a live connection, no request in flight and no empty placeholder on
            // screen.
            if (CommonUtils.isNetworkConnected(context) && !loading && !emptyShown) {
                loadMoreIfPossible();
            }
        }

        // Adds the bottom loading row before requesting the next page; the response or error path
        // removes it again. When no page is left and a load-more was made before, the toast is
        // shown once and the flag cleared.
        private void loadMoreIfPossible(){
            if (hasMoreData()) {
                //add bottom loading view
                if(adapter != null){
                    adapter.addBottomData(bottomEntity);
                }
                //加载更多
                loadMoreData();
            } else if(loadMorePending){
                loadMorePending = false;
                ToastUtils.showToast(context,R.string.order_load_more_data_tips);
            }
        }
    };

    //滚动监听
    private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        // Pulling is allowed only while the first row is fully visible, so a downward drag in the
        // middle of the list scrolls instead of refreshing.
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    };
    //refreshListener
    private PullToRefreshBase.OnRefreshListener<FrameLayout> refreshListener =
            new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
                @Override
                public final void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                    // Ignores refresh events fired during buildSelfContent, which decides on its
                    // own whether to load.
                    if(!building) {
                        refreshData();
                    }
                }
            };
    //load data listener
    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {
        @Override
        public final void onLoadDataError(int loadType, DataManager.DataError dataError){
            LogUtils.d1(":@@@@id is %s , error is %s",loadType,dataError);
            switch (loadType){
                case LOAD_REFRESH:
                    if(CommonUtils.isNetworkConnected(context)){
                        ZhiDaHelper.showErrorToast(context,dataError,"id="+loadType);
                    }
                    break;
                // A failed load-more always toasts, drops the bottom loading row and steps the page
                // back so a retry asks for the same page.
                case LOAD_MORE:
                    if (pageNumber > 1) {
                        pageNumber -= 1;
                    }
                    removeBottomEntityIfPresent();
                    ZhiDaHelper.showErrorToast(context,dataError,"id="+loadType);
                    break;
            }
            stopLoadingAnimation(false);
            loadError = true;
            updateViewState();
        }

        // Only the first element of the response list is read, as a ZhiDaAtSiteList. An error
        // response checks user validity, shows the empty placeholder, drops the bottom row and
        // toasts. Either way the spinner ends as successful and loadError is cleared.
        private void handleResponseList(int loadType, List<?> responseList) {
            if(responseList != null && responseList.size() > 0){
                ZhiDaAtSiteList responseList13 = (ZhiDaAtSiteList) responseList.get(0);
                if(ZhiDaProtocol.isErrorResponse(responseList13)){
                    ZhiDaHelper.checkUserValid(context,responseList13);
                    setListEmptyView();
                    removeBottomEntityIfPresent();
                    ZhiDaHelper.showErrorToast(context,responseList13,"id="+loadType);
                } else if(responseList13 != null){
                    applyResponse(loadType, responseList13);
                }
            }
            //stop loading
            stopLoadingAnimation(true);
            //update loadError
            loadError = false;
            //updateViewState
            updateViewState();
        }

        // The saved summary changes only on page 1 and only when its total differs: cached total 5
        // with a page-1 total of 6 replaces and saves it, while any page-2 response leaves it
        // alone. totalCount follows every response, and a total of 0 shows the empty placeholder.
        private void applyResponse(int loadType, ZhiDaAtSiteList responseList) {
            //step 1 : save to SimpleZhiDaList
            if(responseList != null){
                if(responseList.pn == 1 && (simpleZhiDaList == null ||
                        simpleZhiDaList.total != responseList.total)){
                    simpleZhiDaList = ZhiDaHelper.getSimpleZhiDaList(responseList);
                    ZhiDaHelper.saveSimpleZhiDaList(context,simpleZhiDaList);
                }
                totalCount = responseList.total;
                if(totalCount == 0) {
                    setListEmptyView();
                } else if(responseList.list != null){
                    boolean hasItems = hasResponseItems(loadType, responseList);
                    if(hasItems){
                        applyResponseItems(loadType, responseList);
                    }
                }
            }
        }

        // An empty refresh page shows the placeholder and returns false. An empty load-more page
        // does the same only when the adapter holds exactly one row whose view type is not 0;
        // otherwise true is returned, and applying the empty page just removes the bottom row and
        // appends nothing.
        private boolean hasResponseItems(int loadType, ZhiDaAtSiteList responseList) {
            boolean flag = true ;
            if(responseList == null){
                flag = false ;
            } else if(responseList.list == null || responseList.list.length <= 0){
                switch (loadType){
                    case LOAD_REFRESH:
                        if(responseList.list.length == 0){
                            setListEmptyView();
                            flag = false ;
                        }
                        break;
                    case LOAD_MORE:
                        //get itemViewType
                        int itemViewType = adapter.getItemViewType(0);
                        boolean singleItem = ( (getAdapterItemCount() == 1) &&
                                ( itemViewType != 0 ));
                        if(singleItem){
                            setListEmptyView();
                            flag = false ;
                        }
                        break;
                }
            }
            return flag;
        }

        // The converted page overwrites entityList; a refresh then replaces every adapter row and
        // scrolls to the top, while a load-more appends the page after removing the bottom row.
        private void applyResponseItems(int loadType, ZhiDaAtSiteList responseList) {
            //step 2 : save to entityList
            List<SimpleZhiDaEntity> responseEntityList = ZhiDaHelper.
                    transferToZhiDaEntityList(responseList);
            replaceDataList(responseEntityList);
            //step 3 : pull data to adapter
            switch (loadType){
                case LOAD_REFRESH:
                    pullData(true);
                    break;
                case LOAD_MORE:
                    pullData(false);
                    break;
            }
        }

        @Override
        public final void onLoadDataComplete(int loadType, List<?> responseList){
            switch (loadType){
                case LOAD_REFRESH:
                case LOAD_MORE:
                    handleResponseList(loadType,responseList);
                    break;
            }
        }
        // View type 2 marks the bottom loading row; it is removed only when it is the last row, so
        // an error never deletes a data row.
        private void removeBottomEntityIfPresent() {
            if(getAdapterItemCount() != 0){
                //remove bottom data when the last item is the bottom view (type 2)
                int itemViewType = adapter.getItemViewType(getAdapterItemCount()-1);
                boolean isBottomEntity = (itemViewType == 2);
                if(isBottomEntity){
                    adapter.removeBottomData(bottomEntity);
                    if(animationEnabled){
                        animationAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        private boolean isLastItemBottom() {
            int itemViewType = adapter.getItemViewType(getAdapterItemCount()-1);
            return (itemViewType == 2);
        }
    };

    /**
     * toolbar事件监听
     */
    private final Subscribe<TplEventHub.OnToolbarAction> toolbarSubscriber = new Subscribe<TplEventHub.OnToolbarAction>() {
        @Override
        public void onPublish(TplEventHub.OnToolbarAction msg) {
            // The tag string is turned into a CrmParamType; unknown tags become null and are
            // ignored. Only notifyToolbarClick is handled, with toolbar id 0 when the parameter is
            // missing.
            if (msg.params != null) {

                TplEventHub.CrmParamType paramType = FrwUtils.convertStringToEnum(
                        TplEventHub.CrmParamType.class, msg.params.getTag());

                if (null != paramType) {

                    switch (paramType) {
                        case notifyToolbarClick:
                            int toolbarId = msg.params.getInt(TplEventHub.CrmParamType.toolbarId, 0);
                            onToolbarClick(toolbarId);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * item的点击事件,切换到对应的直达号
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            LogUtils.d1("v="+v);
            // The clicked row's tag carries its entity; views with any other tag or no tag are
            // ignored.
            Object tag = v.getTag();
            if(tag != null && tag instanceof SimpleZhiDaEntity){
                SimpleZhiDaEntity entity = (SimpleZhiDaEntity) tag;
                onItemClick(entity);
            }
        }
    };

    /**
     * 全局事件监听,收到关闭通知时结束本页面
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public void onPublish(TplEventHub.OnGlobalAction msg) {
            if (msg.params != null) {

                // Only notifyFinish is acted on, by finishing this fragment through ZhiDaHelper.
                TplEventHub.CrmParamType paramType = FrwUtils.convertStringToEnum(
                        TplEventHub.CrmParamType.class, msg.params.getTag());

                if (null != paramType) {

                    switch (paramType) {
                        case notifyFinish:
                            //如果关闭本页面
                            ZhiDaHelper.finishFragment(ZhiDaListFragment.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Only the search item is handled; fromLogin is passed on so the search screen gets the same
     * login flag.
     */
    private void onToolbarClick(int toolbarId) {
        LogUtils.d1("toolbarId="+toolbarId);
        switch (toolbarId){
            case R.id.itemSearch:
                //搜索执行逻辑
                Intent intent = new Intent();
                intent.putExtra("extra_from_login", fromLogin);
                ActivityUtils.startSlidrSearchActivity(getContext(),
                        ActivityUtils.FrwBusType.raw_slidr_zhida_search, null,intent);
                break;
        }
    }
    /**
     * Both the currently selected entity and the clicked one are handed to ZhiDaHelper, which
     * performs the switch.
     */
    private void onItemClick(SimpleZhiDaEntity entity) {
        //点击条目打开对应的直达号
        if(entity != null){
            ZhiDaHelper.switchToZhiDaHao(
                    context, currentZhiDaEntity,entity,fromLogin);
        }
    }

    /**
     * A null list leaves entityList untouched; otherwise it is created on first use, cleared and
     * refilled, so it holds exactly the given page.
     */
    public void replaceDataList(List<SimpleZhiDaEntity> responseEntityList) {
        //copy data
        if(responseEntityList != null){
            if(entityList == null){
                entityList = new ArrayList<>();
            }
            if(entityList != null){
                entityList.clear();
                entityList.addAll(responseEntityList);
            }
        }
    }
    /**
     * Sets the normal background, which setListEmptyView had turned white. The loaded hint
     * receives getTotalCount() and the adapter row count, for example 45 and 40 after two pages of
     * 20, and is prefixed with subHint when opened from login; nothing is updated when the adapter
     * is missing.
     */
    protected void pullData(boolean refreshAll) {
        refreshLayout.setBackgroundColor(
                context.getResources().getColor( R.color.general_bg_color));

        if(adapter != null){
            if(refreshAll){
                if(animationEnabled){
                    //clear animation
                    resetAnimation(animationAdapter);
                }
                adapter.replaceDataList(entityList);
                if(animationEnabled){
                    animationAdapter.notifyDataSetChanged();
                }
                //scroll to top when refresh
                if(recyclerView != null){
                    recyclerView.scrollToPosition(0);
                }
            } else {
                stopBottomAnimation();
                adapter.removeBottomData(bottomEntity);
                adapter.addDataList(entityList);
                if(animationEnabled){
                    animationAdapter.notifyDataSetChanged();
                }
            }
            //updateLoadedHint
            if(loadedHintView != null){
                String loadedHint = String.format(loadedFormat,getTotalCount(),getAdapterItemCount());
                if(fromLogin){
                    loadedHint = subHint+loadedHint;
                }
                loadedHintView.setText(loadedHint);
            }
        }
    }
    private int getAdapterItemCount(){
        return adapter != null ? adapter.getItemCount() : 0;
    }
    /**
     * Reduces entityList to the single empty marker and shows only that row; the null branch
     * replaces the adapter list, the other branch uses replaceData. Setting emptyShown blocks
     * load-more until the next refresh or load-more starts.
     */
    protected void setListEmptyView() {
        if(entityList == null){
            entityList = new ArrayList<>();
            entityList.clear();
            entityList.add(emptyEntity);
            adapter.replaceDataList(entityList);
        }else{
            entityList.clear();
            entityList.add(emptyEntity);
            adapter.replaceData(emptyEntity);
        }
        emptyShown = true;
        refreshLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

        if(animationEnabled){
            animationAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 停止加载进度条动画
     */
    protected void stopLoadingAnimation(boolean success) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete(success);
        }
        loading = false;
    }
    private void stopBottomAnimation(){
        if(bottomEntity.mGifImageView != null){
            bottomEntity.mGifImageView.stopAnimation();
        }
    }
    private void clearBottomAnimation(){
        if(bottomEntity.mGifImageView != null){
            bottomEntity.mGifImageView.clear();
        }
    }
    /**
     * 网络状态事件监听
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber =
            new Subscribe<TplEventHub.OnNetworkAction>() {
                @Override
                public void onPublish(TplEventHub.OnNetworkAction msg) {
                    // Going offline only shows the banner. Coming back online clears loadError,
                    // redraws and schedules a refresh, and each reconnect message schedules
                    // another one.
                    networkConnected = msg.isNetworkConnected;
                    if (!msg.isNetworkConnected) {
                        //show view
                        netErrorView.setVisibility(View.VISIBLE);
                    }else{
                        loadError = false;
                        updateViewState();
                    }
                    //网络恢复时刷新
                    if(msg.isNetworkConnected){
                        refreshLayout.postDelayed(refreshRunnable, 300);
                    }
                }
            };

    /**
     *  UI 逻辑
     */
    private void updateViewState() {
        // Panels are chosen in a fixed order: relogin when a load error meets an error status;
        // reload when a load failed while online and the adapter has no rows; no-site when the
        // saved summary is missing or its total is 0; otherwise the list, with the offline banner
        // following connectivity. The placeholder row counts as an adapter row here.
        boolean netError = loadError;
        boolean netConnected = networkConnected ;
        boolean relogin = false ;
        if( netError && errorStatus ){
            //错误状态下只能重新登录
            relogin = true ;
        }
        if(relogin){
            extraContainer.setVisibility(View.VISIBLE);
            noDataTitleView.setText(R.string.release_status_error_tips);
            noDataActionResId = R.string.zhida_no_data_relogin;
            noDataButtonView.setText(R.string.zhida_no_data_relogin);
            noDataHintView.setText(R.string.release_status_error_tips_content);
            noDataHintView.setVisibility(View.VISIBLE);
            WidgetUtils.showCptToolbar(context,false);
        } else {
            // Offline failures skip this panel, so the offline banner or the empty refresh layout
            // covers them instead.
            if( netError && netConnected && getAdapterItemCount() == 0){
                extraContainer.setVisibility(View.VISIBLE);
                noDataTitleView.setText(R.string.network_invalid_reload_again);
                noDataActionResId = R.string.workbench_net_error_reload;
                noDataButtonView.setText(R.string.workbench_net_error_reload);
                noDataHintView.setVisibility(View.GONE);
            }else if(simpleZhiDaList == null || simpleZhiDaList.total == 0) {
                extraContainer.setVisibility(View.VISIBLE);
                noDataTitleView.setText(R.string.no_zhida_site_title);
                noDataActionResId = R.string.zhida_no_data_relogin;
                noDataButtonView.setText(R.string.zhida_no_data_relogin);
                noDataHintView.setVisibility(View.VISIBLE);
                WidgetUtils.showCptToolbar(context,false);
            } else {
                noDataActionResId = 0 ;
                extraContainer.setVisibility(View.GONE);
                if(netErrorView != null){
                    netErrorView.setVisibility(netConnected ? View.GONE : View.VISIBLE);
                    // With rows on screen the list stays visible even offline; with no rows,
                    // offline shows the empty refresh layout in place of the list.
                    if (getAdapterItemCount() > 0) {
                        refreshEmptyLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshEmptyLayout.setVisibility(netConnected ? View.GONE : View.VISIBLE);
                        mainLayout.setVisibility(netConnected ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    @Override
    @OnClick({R.id.noDataButton,R.id.errorReload})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.noDataButton:
                onNoDataButtonClick();
                break;
            case R.id.errorReload:
                //network setting
                ActivityUtils.gotoSettingUi(context);
                break;
        }
    }
    /**
     * noDataActionResId, set by updateViewState, decides the action: relogin logs out and opens
     * the account start screen, reload redraws and schedules a refresh only while online, and 0
     * does nothing.
     */
    private void onNoDataButtonClick() {
        switch (noDataActionResId ){
            case R.string.zhida_no_data_relogin:
                LoginManager.getInstance().logout();
                ActivityUtils.startAccountBeginActivity(getContext());
                break;
            case R.string.workbench_net_error_reload:
                if(networkConnected){
                    loadError = false;
                    updateViewState();
                    refreshLayout.postDelayed(refreshRunnable, 300);
                }
                break;
        }
    }
}
