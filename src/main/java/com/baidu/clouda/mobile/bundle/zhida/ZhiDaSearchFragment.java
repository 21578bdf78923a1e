/*
 * Runs a keyword search screen for picking an entity: search-bar keystrokes are debounced through
 * a Handler, each non-empty keyword starts a paged network request, and the results are appended
 * to a RecyclerView adapter that also shows a progress row. A request id that only goes up ties
 * each response to the latest request, so replies for older keywords or pages are dropped.
 * Scrolling to the bottom asks for the next page while the adapter holds fewer items than the
 * server total. Tapping a tagged row switches to that entity. Event-hub subscriptions made in
 * onCreate and released in onDestroy update the network bar and close the screen.
 */
package com.baidu.clouda.mobile.bundle.zhida;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.component.CptSearchBar;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaAtSiteList;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 知道号搜索页面
 */
public class ZhiDaSearchFragment extends FrwFragment implements View.OnClickListener{

    // 搜索关键字延迟时间
    private static final int SEARCH_DELAY_MS = 300;
    /**
     * Used both as the Handler message code and as the first request id; replies whose id is below
     * it, or not equal to currentRequestId, are ignored.
     */
    private static final int SEARCH_MESSAGE = 256;
    /**
     * Rows asked for per request; sent with pageIndex to the list request.
     */
    private static final int PAGE_SIZE = 20;
    // 搜索栏
    @ViewInject(R.id.searchHeader)
    private CptSearchBar searchBar;
    /**
     * Keyword last applied by the debounce handler, not the live text in the bar; null or empty
     * means no search is active.
     */
    private String keyword;
    @ViewInject(R.id.listContainer)
    private ViewGroup listContainer;
    @ViewInject(R.id.searchRecycler)
    private RecyclerView recyclerView;
    private ZhiDaSearchRecyclerAdapter adapter;
    /**
     * One-based page of the last request. It is reset to 1 for each new keyword, raised on a
     * bottom scroll, and lowered again when a load fails, so the next bottom scroll retries the
     * same page.
     */
    private int pageIndex = 1;
    // 商家总数
    private int totalNum = 0;
    /**
     * Id of the newest request. Raising it, even without sending anything, makes any reply still
     * in flight mismatch and be dropped by loadDataListener.
     */
    private int currentRequestId = SEARCH_MESSAGE;
    /** 加载更多数据时没有数据是否显示提示信息 */
    private boolean showTipWhenNoData = false;
    /** 空内容区域: 图标和提示信息 */
    @ViewInject(R.id.searchEmptyLayout)
    private ViewGroup emptyLayout;
    @ViewInject(R.id.searchEmptyMsg)
    private TextView emptyMessage;
    /**
     * Filled in buildSelfContent from resources, together with emptyFormat, and used only when
     * building the empty-result message.
     */
    private int highlightColor;
    private String emptyFormat;
    /**
     * Entity that is active when the screen is built; passed as the current side of every switch.
     */
    private SimpleZhiDaEntity currentEntity;
    // 网络不可用提示界面
    @ViewInject(R.id.netError)
    private View netErrorView;
    /**
     * Read from the intent extra "extra_from_login" in readLoginExtra and passed on to ZhiDaHelper
     * when switching.
     */
    private boolean fromLogin; // 是否是登录后选择知道号

    /**
     * Handles only SEARCH_MESSAGE, whose obj carries the keyword (possibly null) to apply.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case SEARCH_MESSAGE:
                applyKeyword((String) msg.obj);
                break;
            }
        };
    };

    /** 搜索栏点击回调 */
    private CptSearchBar.OnSearchBarListener searchBarListener = new CptSearchBar.OnSearchBarListener() {

        // 提交搜索回调
        @Override
        public final void onQueryTextSubmit(String keyword) {
        }

        // 搜索关键字改变回调
        @Override
        public final void onKeywordChanged(String keyword) {
            LogUtils.d1("keyword=" + keyword);
            // Each change replaces any pending search, so typing "abc" quickly gives one search
            // for "abc" 300 ms after the last key.
            Message message = Message.obtain(handler, SEARCH_MESSAGE, keyword);
            sendSearchMessage(message, SEARCH_DELAY_MS);
        }

        // 清空搜索关键字回调
        @Override
        public final void onClearKeyword() {
            LogUtils.d1("");
            // A clear is sent at once with a null keyword, which applyKeyword treats as empty: the
            // list is hidden and no request is made.
            Message message = Message.obtain(handler, SEARCH_MESSAGE, null);
            sendSearchMessage(message, 0L);
        }

        // 取消关键字搜索回调
        @Override
        public final void onCancelSearch() {
            LogUtils.d1("");
            getActivity().onBackPressed();
        }

        @Override
        public void onEmptyTextCallback() {
            
        }
    };

    /** 滑动至底部滚动监听 */
    private OnRecyclerViewScrollLocationListener scrollLocationListener =
            new OnRecyclerViewScrollLocationListener(){

        @Override
        public final void onTopWhenScrollIdle(RecyclerView recyclerView) {
            LogUtils.d1("");
        }

        @Override
        public final void onBottomWhenScrollIdle(
                RecyclerView recyclerView) {
            // Only logging; the paging decision below runs only when no progress row is showing,
            // so a bottom scroll during a load does not start a second request.
            LogUtils.d1("mPageIndex=" + pageIndex + ",mTotalNum=" + totalNum
                    + ",itemCount=" + (adapter != null ? adapter.getItemCount() : 0)
                    + ",mShowTipWhenNoData=" + showTipWhenNoData);
            /** 没有拉起更多项且列表到达底部 */
            if (adapter != null && !adapter.hasProgressEntity()) {
                // Another page is fetched only while the server total is larger than the rows
                // shown; for example, total 45 with 40 rows raises pageIndex from 2 to 3.
                if (totalNum > adapter.getItemCount()) {
                    pageIndex++;
                    loadSearchPage();
                } else if (showTipWhenNoData) {
                    // The flag is true only when the last request was for page 2 or later.
                    // Clearing it here means the "no more data" toast appears at most once until
                    // another later-page request is made.
                    showTipWhenNoData = false;
                    ToastUtils.showToast(getContext(), R.string.order_load_more_data_tips);
                }
            }
        }
    };

    /** 列表滚动监听 */
    private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView,
                int newState) {
            LogUtils.d1("newState=" + newState);
            switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                // The keyboard is hidden on drag or settle only when the list has more than one
                // item.
                if(adapter.getItemCount() > 1){
                    searchBar.hideKeyboard();
                }
                break;
            }
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView,
                int dx, int dy) {
            LogUtils.d1("dx=" + dx + ",dy=" + dy);
        }
    };

    /** 数据加载监听 */
    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {

        @Override
        public final void onLoadDataError(final int id,
                final DataManager.DataError dataError) {
            LogUtils.d1("currentId=" + id + ",mCurrentId=" + currentRequestId);
            // Both callbacks act only for the latest request; stale replies are just logged.
            if (id >= SEARCH_MESSAGE && id == currentRequestId) {
                // Page 1 is never lowered; a failed later page is rolled back so it can be fetched
                // again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                hideProgressEntity();
                checkEmptyState();
            }
            LogUtils.d1("id=" + id + ",dataError=" + dataError.toString());
        }

        @Override
        public final void onLoadDataComplete(final int id,
                final List<?> dataList) {
            LogUtils.d1("currentId=" + id + ",mCurrentId=" + currentRequestId);
            if (id >= SEARCH_MESSAGE && id == currentRequestId) {
                hideProgressEntity();
                // Exactly one ZhiDaAtSiteList is expected. A null or differently sized list only
                // removes the progress row.
                if (dataList != null && dataList.size() == 1) {
                    ZhiDaAtSiteList zhiDaAtSiteList = (ZhiDaAtSiteList) dataList
                            .get(0);
                    if (!ZhiDaProtocol
                            .isErrorResponse(zhiDaAtSiteList)) {
                        appendSearchResult(zhiDaAtSiteList);
                    } else {
                        // An error response goes to ZhiDaHelper to check the user, and the empty
                        // view is updated from whatever the adapter already holds.
                        ZhiDaHelper.checkUserValid(getContext(), zhiDaAtSiteList);
                        LogUtils.d1("debug_api",
                                "error_code="
                                        + zhiDaAtSiteList.errorCode
                                        + ",error_msg="
                                        + zhiDaAtSiteList.errorMsg
                                        + ",id=" + id);
                        checkEmptyState();
                    }
                    // A true argument hides the net-error bar, so any parsed reply, error or not,
                    // hides it.
                    setNetErrorVisible(true);
                }
            }
        }
    };

	/**
	 * Removes pending messages with the same code before posting, so at most one search waits in
	 * the queue; a delay of zero or less posts at once.
	 */
	private void sendSearchMessage(Message message, long delayMillis) {
        handler.removeMessages(message.what);
        if (delayMillis > 0L) {
            handler.sendMessageDelayed(message, delayMillis);
        } else {
            handler.sendMessage(message);
        }
    }

	/**
	 * Starts a new search from page 1 and passes the keyword on to the adapter.
	 */
	private void applyKeyword(String keyword) {
        this.keyword = keyword;
        pageIndex = 1;
        if (adapter != null) {
            adapter.setKeyword(this.keyword);
        }
        if (TextUtils.isEmpty(this.keyword)) {
            /** 取消上一次未完成的网络请求 */
            currentRequestId++;
            updateEmptyView(false);
            setListVisible(false);
        } else {
            loadSearchPage();
        }
    }

    /**
     * 点击监听
     */
	@Override
	@OnClick(R.id.netError)
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.netError:
            // A tap on the net-error bar opens the system settings screen through ActivityUtils.
            ActivityUtils.gotoSettingUi(getContext());
            break;
        // Every click other than the net-error bar, including adapter rows, goes to the entity switch.
        default:
            switchToTaggedEntity(v);
            break;
        }
    }

    /**
     * 工作台知道号点击监听判断
     * 切换至当前选中的知道号
     */
    private void switchToTaggedEntity(View v) {
        Object tag = v.getTag();
        // Only views whose tag is a SimpleZhiDaEntity trigger a switch; other views are ignored.
        if (tag != null && tag instanceof SimpleZhiDaEntity) {
            //切换知道号
            ZhiDaHelper.switchToZhiDaHao(getContext(), currentEntity, (SimpleZhiDaEntity) tag, fromLogin);
        }
    }

    /**
     * 注册广播接收监听
     *
     * @param savedInstanceState
     * {@inheritDoc}
     *
     * @see #onCreate(Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Subscriptions are made with the application context and are paired with unsubscribe in
        // onDestroy.
        super.onCreate(savedInstanceState);
        // 注册全局操作广播
        globalActionSubscriber.subsribe(getContext().getApplicationContext());
        // 注册网络监听广播
        networkActionSubscriber.subsribe(getContext().getApplicationContext());
    }

    /**
     * 注销广播接收监听
     *
     * {@inheritDoc}
     *
     * @see #onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending debounced search so it does not run after the fragment is destroyed.
        // releaseGifView is called on the adapter that initRecyclerView creates.
        handler.removeMessages(SEARCH_MESSAGE);
        adapter.releaseGifView();
        globalActionSubscriber.unsubscribe();
        networkActionSubscriber.unsubscribe();
    }


    /**
     * 网络不可用提示界面是否显示
     *
     * @param visible
     */
    private void setNetErrorVisible(boolean visible) {
        if (netErrorView != null) {
            // The argument means "network connected": true hides the bar and false shows it. The
            // null check covers calls made before view injection.
            netErrorView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    private void updateEmptyView(boolean showEmpty) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            if (emptyMessage != null && !TextUtils.isEmpty(emptyFormat)) {
                // The highlighted message is built only when shown with a keyword; otherwise the
                // text is cleared so an old keyword does not stay on screen when the view is shown
                // again.
                if (showEmpty && !TextUtils.isEmpty(keyword)) {
                    String result = String.format(emptyFormat, keyword);
                    CharSequence charSequence = CommonUtils.buildSpannableString(
                            highlightColor, result, "\"", result.length() - 1);
                    emptyMessage.setText(charSequence);
                } else {
                    emptyMessage.setText("");
                }
            }
        }
    }

    private void setListVisible(boolean visible) {
        if (listContainer != null) {
            listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 知道号精准搜索
     */
    private void loadSearchPage() {
        Context context = getContext();
        if (!TextUtils.isEmpty(keyword)) {
            // Set for page 2 and later, so a bottom scroll that finds nothing more after paging
            // shows one toast.
            showTipWhenNoData = pageIndex > 1;
            // 取消上一次未完成的网络请求
            currentRequestId++;
            // 创建DataParam对象
            DataParam dataParam = ZhiDaHelper.buildZhiDalistDataParam(
                    context, loadDataListener, pageIndex,
                    PAGE_SIZE, keyword);
            // 追加hash参数
            BaiduAppSSOJni.appendHashParam(context, dataParam);
            LogUtils.d1("mCurrentId=" + currentRequestId);
            // The reply reaches loadDataListener with this id, which must still equal
            // currentRequestId when it arrives or the reply is ignored.
            getFrwContext().getDataManager().loadData(currentRequestId,
                    dataParam, 2);
            setListVisible(true);
            updateEmptyView(false);
            if (adapter != null) {
                // The adapter gets true for the first page and false for later pages.
                adapter.addProgressEntity(pageIndex > 1 ? false : true);
            }
        } else {
            // With no keyword there is nothing to load, so only the progress row is removed.
            hideProgressEntity();
        }
    }

    private void hideProgressEntity() {
        if (adapter != null) {
            adapter.removeProgressEntity(true);
        }
    }

    private void checkEmptyState() {
        if (adapter != null) {
            // The empty view is shown only when the adapter has no items at all.
            updateEmptyView(adapter.getItemCount() <= 0);
        }
    }

    private void appendSearchResult(ZhiDaAtSiteList atSiteList) {
        try {
            // 获取商家列表
            List<SimpleZhiDaEntity> searchEntities = null;
            if (atSiteList != null) {
                // The server total is stored on every page and drives the bottom-scroll paging
                // check.
                totalNum = atSiteList.total;
                List<SimpleZhiDaEntity> entityList = ZhiDaHelper.transferToZhiDaEntityList(atSiteList);
                if (entityList != null && entityList.size() > 0) {
                    searchEntities = new ArrayList<SimpleZhiDaEntity>();
                    searchEntities.addAll(entityList);
                }
            }
            LogUtils.v1("entityList="
                    + (searchEntities != null ? searchEntities.size() : 0));
            if (adapter != null) {
                if (searchEntities != null && searchEntities.size() > 0) {
                    // The progress row is removed before appending. An empty page appends nothing;
                    // the row was already removed when the reply arrived.
                    adapter.removeProgressEntity(false);
                    adapter.appendData(new ArrayList<ZhiDaEntity>(searchEntities));
                }
            }
            int current = adapter != null ? adapter.getItemCount() : 0;
            LogUtils.d1("total=" + totalNum + ",current=" + current);
            // The list is made visible even when nothing was appended, and checkEmptyState then
            // decides whether the empty view is shown.
            setListVisible(true);
            checkEmptyState();
        } catch (Exception e) {
            // Any exception is logged and swallowed, leaving the list as it was.
            LogUtils.e1("e=" + e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see FrwFragment#onResume()
     */
    @Override
    public void onResume() {

        super.onResume();
    }

    private void initRecyclerView() {
        if (recyclerView != null) {
            Context context = getContext();
            // The layout manager reports top and bottom at scroll idle to scrollLocationListener
            // and sends scroll-state changes to scrollListener.
            BaseLinearLayoutManager linearLayoutManager = new BaseLinearLayoutManager(
                    getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            linearLayoutManager.setOnRecyclerViewScrollLocationListener(
                    recyclerView, scrollLocationListener);
            linearLayoutManager.getRecyclerViewScrollManager().addScrollListener(
                    recyclerView, scrollListener);
            recyclerView.setLayoutManager(linearLayoutManager);
            LineItemDecoration lineItemDecoration = new LineItemDecoration(context, 1);
            lineItemDecoration.setAlignId(R.id.itemComment);
            recyclerView.addItemDecoration(lineItemDecoration);
            /** 设置适配器 */
            adapter = new ZhiDaSearchRecyclerAdapter(context, null);
            recyclerView.setAdapter(adapter);
            adapter.setOnClickListener(this);
        }
    }

    /**
     * Repeats the steps of loadSearchPage for the current keyword and page: a new request id, the
     * request, and the progress row.
     */
    private void reloadSearchPage() {
        Context context = getContext();
        if (!TextUtils.isEmpty(keyword)) {
            // Same rule as loadSearchPage: set for page 2 and later, so the toast can appear once
            // when no more data is found after paging.
            showTipWhenNoData = pageIndex > 1;
            // 取消上一次未完成的网络请求
            currentRequestId++;
            // 创建DataParam对象
            DataParam dataParam = ZhiDaHelper.buildZhiDalistDataParam(
                    context, loadDataListener, pageIndex,
                    PAGE_SIZE, keyword);
            // 追加hash参数
            BaiduAppSSOJni.appendHashParam(context, dataParam);
            LogUtils.d1("mCurrentId=" + currentRequestId);
            getFrwContext().getDataManager().loadData(currentRequestId,
                    dataParam, 2);
            setListVisible(true);
            updateEmptyView(false);
            if (adapter != null) {
                adapter.addProgressEntity(pageIndex > 1 ? false : true);
            }
        } else {
            hideProgressEntity();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void buildSelfContent() {
        Context context = getContext();
        // Inflated with a null parent; the view is kept in mFragmentView for the framework.
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_zhida_search,
                null);
        // Injection must run before setNetErrorVisible, bindSearchBar and initRecyclerView; those
        // check the injected views for null and do nothing without them.
        ViewUtils.inject(this, mFragmentView);
        highlightColor = context.getResources().getColor(R.color.customer_search_highlight_color);
        emptyFormat = context.getString(R.string.zhida_search_empty_format);
        /** 是否通过登录进入页面 */
        readLoginExtra();
        /** 获取当前的知道号 */
        currentEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        // 网络提示
        setNetErrorVisible(CrmApplication.isNetworkConnected());

        /** 绑定搜索栏 */
        bindSearchBar();
        /** 初始化列表 */
        initRecyclerView();
    }

   /**
    * 判断是否是登录后跳转至工作台页面
    */
   private void readLoginExtra() {
        // fromLogin keeps its default of false when the framework has no source intent.
        Intent intent = null;
        if (getFrwContext().getIntent() != null) {
            intent = getFrwContext().getIntent().getIntentSrc();
        }
        if (intent != null) {
            fromLogin = intent.getBooleanExtra("extra_from_login", false);
        }
    }

	private void bindSearchBar() {
        if (searchBar != null) {
            View singleModel = searchBar
                    .findViewById(R.id.search_bar_search_item_area);
            View multiModel = searchBar
                    .findViewById(R.id.customer_search_area);
            // The single-item area is swapped for the customer search area only when both views
            // exist.
            if (singleModel != null && multiModel != null) {
                singleModel.setVisibility(View.GONE);
                multiModel.setVisibility(View.VISIBLE);
            }
            EditText searchParam = (EditText)searchBar.findViewById(R.id.searchParam);
            if(searchParam != null){
                searchParam.setHint(R.string.search_bar_input_hint_zhidahao);//设置知道号搜索提示字符
            }
            // Connects the bar to the debounce flow; without this, typing never reaches the
            // handler.
            searchBar.setOnSearchBarListener(searchBarListener);
        }
    }

    /**
     * 应用全局事件注册广播接收
     *
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {

        @Override
        public void onPublish(TplEventHub.OnGlobalAction msg) {
            handleGlobalAction(msg);
        }
    };

    private void handleGlobalAction(TplEventHub.OnGlobalAction action) {
        // The tag string is turned into a CrmParamType, and only notifyFinish acts, closing this
        // fragment through ZhiDaHelper; other tags do nothing.
        if (action.params != null) {
            TplEventHub.CrmParamType paramTag = FrwUtils
                    .convertStringToEnum(TplEventHub.CrmParamType.class, action.params.getTag());
            if (paramTag != null) {
                switch (paramTag) {
                case notifyFinish:
                    ZhiDaHelper.finishFragment(this);
                    break;
                }
            }
        }
    }

    /**
     * 网络连接广播接收
     *
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkActionSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {

        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            handleNetworkAction(msg);
        }
    };

    private void handleNetworkAction(TplEventHub.OnNetworkAction action) {
        LogUtils.d1("isNetworkConnected=" + action.isNetworkConnected);
        // A connected network hides the net-error bar and a lost connection shows it, following
        // setNetErrorVisible.
        setNetErrorVisible(action.isNetworkConnected);
    }
}
