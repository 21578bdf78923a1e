/*
 * Runs the commodity search screen: it debounces typed keywords, sends paged search requests with
 * a listed or delisted status filter, and shows the results, a progress row or a placeholder in a
 * RecyclerView. A keyword reaches the Handler as a delayed REQUEST_SEARCH message, setKeyword
 * stores it and resets paging, and requestSearch builds a DataParam and hands it to the
 * DataManager. Results come back through dataListener, which keeps only the response whose id
 * equals requestId, so a late reply to an older search is dropped. Delete, list and delist actions
 * on an item go through a confirm dialog and the same listener under fixed ids, and
 * selectedProduct carries the item between the click and the result. The popup filter, the network
 * and global event subscribers and the scroll listeners all feed back into this same request path.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.bundle.commodity.adapter.CommoditySearchRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.commodity.response.CommodityListResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemDeleteResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemListResponse;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.entity.SearchEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.CptSearchBar;
import com.baidu.clouda.mobile.component.popupButton.PopupAdapter;
import com.baidu.clouda.mobile.component.popupButton.PopupButton;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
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

//商品搜索页
public class CommoditySearchFragment extends FrwFragment implements View.OnClickListener {
    /**
     * Hidden while the network is reported connected and shown otherwise; setNetErrorVisible is
     * the only place that toggles it.
     */
    @ViewInject(R.id.netError)
    private View errorView;

    @ViewInject(R.id.searchHeader)
    private CptSearchBar searchBar;

    @ViewInject(R.id.search_bar_item_popup_button)
    private PopupButton popupButton;

    @ViewInject(R.id.popup_button_parent)
    private ViewGroup popupParent;

    @ViewInject(R.id.listContainer)
    private ViewGroup listContainer;

    @ViewInject(R.id.searchRecycler)
    private RecyclerView recyclerView;

    /**
     * Looked up inside the search bar by bindSearchBar and stays null if the bar or view is
     * missing, so popupListener null-checks it before showing it when the filter popup opens and
     * hiding it when the popup closes.
     */
    private View popupArrow;

    /**
     * Popup row highlighted at start; 0 is the first entry of FILTER_LABEL_IDS, the same label
     * that resetFilter selects, so the highlight and the filter agree.
     */
    private static final int INITIAL_STATE = 0;

    /**
     * Threshold in sendSearchMessage: a delay at or below it posts the message at once instead of
     * delaying it.
     */
    private static final int NONE_STATE = 0;

    /**
     * Used both as the Handler message code and as the first search request id; search ids only
     * grow from here, so they stay above REQUEST_DELETE, REQUEST_PUTAWAY and REQUEST_DELIST and
     * the listener's switch can tell a search reply from an item-action reply.
     */
    private static final int REQUEST_SEARCH = 1280;

    /**
     * Maps each status filter value to its display label; filled by resetFilter.
     */
    private Map<String, String> labelsByFilter;

    /**
     * Resource id to display label, filled by initLabels; toLabels and resetFilter read it.
     */
    private SparseArray<String> labelsById;

    /**
     * Display label back to resource id, so buildFilterParam can turn the chosen label into a
     * status value.
     */
    private Map<String, Integer> idsByLabel;

    /**
     * Holds the chosen display label, not the status value; buildFilterParam converts it, and
     * showSearchEmpty shows it as the title.
     */
    private String selectedFilter;

    /**
     * Last debounced search text; when null or empty, requestSearch sends nothing.
     */
    private String keyword;

    private int totalCount = 0;

    /**
     * One-based page; reset to 1 by setKeyword and selectFilter, and raised by one per load-more
     * in onBottomWhenScrollIdle.
     */
    private int currentPage = 1; // 默认分页页码

    /**
     * Stays -1 until the first search result arrives, so the check currentPage < totalPages blocks
     * load-more until a page count is known.
     */
    private int totalPages = -1;

    /**
     * Status value sent for the all-items label; buildFilterParam also falls back to it when no
     * filter is selected.
     */
    private static final String FILTER_ALL_VALUE = "";

    private static final String FILTER_LISTED_VALUE = "300";

    private static final String FILTER_DELISTED_VALUE = "301";

    /**
     * Order fixes the popup rows: row i shows the label of FILTER_LABEL_IDS[i], and index 0 is the
     * default all-items filter that handlePublishResult compares against.
     */
    private static final int[] FILTER_LABEL_IDS = {
            R.string.commodity_item_all,
            R.string.commodity_item_list,
            R.string.commodity_item_delist,
    };

    /**
     * Fixed ids for item actions, reused as request ids; the result switch matches them before
     * falling through to the search check.
     */
    private static final int REQUEST_DELETE = 512;

    private static final int REQUEST_PUTAWAY = 768;

    private static final int REQUEST_DELIST = 1024;

    /**
     * Id of the newest search. buildFilterParam raises it before each search, so the first search
     * goes out as 1281 and a second as 1282; a reply still arriving under 1281 then fails the
     * equality check and is ignored.
     */
    private int requestId = REQUEST_SEARCH;

    /**
     * Set after a delete, list or delist succeeds; onDestroyView reads it to decide whether to
     * publish a list-change action.
     */
    private boolean dataChanged = false;

    /**
     * When empty, requestSearch sends nothing and the param builders return null.
     */
    String appId;

    private ClipboardManager clipboardManager;

    /**
     * Debounce window in milliseconds for typed keywords and the post-save refresh.
     */
    private static final int SEARCH_DELAY_MS = 300;

    // 空列表数据
    private ListEmptyEntity listEmptyEntity = new ListEmptyEntity();
    /**
     * Rebuilt on each showSearchEmpty call so its titles match the current filter and keyword.
     */
    private SearchEmptyEntity searchEmptyEntity;

    /**
     * Set in buildSelfContent and used by onCreate and every callback below.
     */
    Context context;

    /**
     * Inflates the view, then injects fields before anything reads them; initLabels must run
     * before resetFilter and toLabels because both read labelsById.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(
                R.layout.fragment_commodity_search, null);
        // Fills every @ViewInject field and binds the @OnClick handler, so the null-checked view
        // fields below are only usable after this call.
        ViewUtils.inject(this, mFragmentView);
        appId = ContactHelper.getZhiDaAppid(context);
        // 初始化网络情况
        setNetErrorVisible(CrmApplication.isNetworkConnected());

        // Fills both label maps; resetFilter then selects the all-items label, and the popup is
        // built from the same labels in FILTER_LABEL_IDS order.
        initLabels(context);
        resetFilter();
        initPopupAdapter(popupButton, toLabels(FILTER_LABEL_IDS));
        bindSearchBar();

        // 填充recycle view
        setupRecycler();
    }

    /**
     * Uses context and adapter, so it expects buildSelfContent to have set them already; it
     * subscribes with the application context and starts on the empty placeholder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册网络变化的广播监听事件
        networkSubscriber.subsribe(context.getApplicationContext());
        globalSubscriber.subsribe(context.getApplicationContext());
        showEmptyList();

        clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Publishes the commodity list-change action only when an action here succeeded, which keeps a
     * view teardown with no changes silent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        publishListChange();
    }

    private void publishListChange() {
        if (dataChanged) {
            CommodityHelper.publishCommodityListChangeAction(context);
        }
    }

    /**
     * Removing pending REQUEST_SEARCH messages keeps a debounced keyword from reaching setKeyword
     * after teardown; both event subscriptions are dropped here to match the subscribe calls in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(REQUEST_SEARCH);
        adapter.releaseGifView();
        // 取消网络变化的广播监听事件
        networkSubscriber.unsubscribe();
        globalSubscriber.unsubscribe();
    }

    /**
     * The location listener drives load-more and the scroll listener hides the keyboard. The list
     * starts with one ListEmptyEntity so the adapter has a placeholder row, and item clicks are
     * routed to this fragment's onClick.
     */
    private void setupRecycler() {
        if (recyclerView != null) {
            BaseLinearLayoutManager layoutManager = new BaseLinearLayoutManager(
                    context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView,
                    scrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(
                    recyclerView, scrollListener);
            recyclerView.setLayoutManager(layoutManager);

            dataList = new ArrayList<ZhiDaEntity>();
            ListEmptyEntity listEmpty = new ListEmptyEntity();
            dataList.add(listEmpty);
            adapter = new CommoditySearchRecyclerAdapter(context, dataList);
            recyclerView.setAdapter(adapter);
            adapter.setOnClickListener(this);
        }
    }

    /**
     * Sets the commodity hint on the input and routes keyword, clear and cancel events to
     * searchBarListener; the popup arrow reference is taken here for popupListener.
     */
    private void bindSearchBar() {
        if (searchBar != null) {
            popupArrow = searchBar
                    .findViewById(R.id.search_bar_item_popup_arrow);
            final EditText inputEdit = (EditText) searchBar
                    .findViewById(R.id.searchParam);
            if (inputEdit != null) {
                inputEdit.setHint(R.string.search_bar_input_hint_commodity);
            }
            searchBar.setOnSearchBarListener(searchBarListener);
        }
    }

    private PopupButton.PopupButtonListener popupListener = new PopupButton.PopupButtonListener() {
        @Override
        public void onShow() {
            if (popupArrow != null) {
                popupArrow.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHide() {
            if (popupArrow != null) {
                popupArrow.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Builds the filter dropdown from labels; the adapter row position indexes straight into
     * labels, so labels must follow FILTER_LABEL_IDS order for the position-based lookups to hold.
     */
    @SuppressLint("InflateParams")
    public void initPopupAdapter(final PopupButton popupButton,
            final String[] labels) {
        final PopupAdapter popupAdapter;
        final View popupWindow;
        final ListView listview;

        popupWindow = LayoutInflater
                .from(context)
                .inflate(
                        R.layout.commodity_widget_popup_search_list_layout,
                        null);
        listview = (ListView) popupWindow.findViewById(R.id.listView);
        popupAdapter = new PopupAdapter(context,
                R.layout.listview_commodity_search_popup_list_item,
                labels);
        listview.setAdapter(popupAdapter);

        // Marks row 0 as pressed so the popup opens on the default filter.
        popupAdapter.setPressPostion(INITIAL_STATE);

        // 筛选条件的选择监听事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Moves the pressed mark and refreshes the list so only the clicked row shows as
                // chosen.
                popupAdapter.setPressPostion(position);
                popupAdapter.notifyDataSetChanged();
                final TextView textview = popupAdapter.getTextView(
                        parent, position);
                textview.setSelected(true); // single选择中的对勾图标

                // 设置popupButton的button文字
                popupButton.setText(labels[position]);
                popupButton.setGravity(Gravity.CENTER);
                // 关闭择popupButton
                popupButton.setSelected(false);
                popupButton.hidePopup(popupButton);

                // Stores the label and resets to page 1 before searching; requestSearch does
                // nothing while the keyword is empty, so choosing a filter alone sends no request.
                selectFilter(labels, position);
                requestSearch();
            }
        });

        popupButton.setPopupWindow(popupWindow);
        popupButton.setPopupListener(popupListener);
    }

    /**
     * Resetting currentPage means a new filter always starts from the first page.
     */
    private void selectFilter(final String[] labels, int position) {
        selectedFilter = labels[position];
        currentPage = 1;
    }

    /**
     * Debounces: any pending message with the same code is removed first. Typing three letters
     * within 300 ms cancels the first two messages, so only the last keyword is handled, 300 ms
     * after the last keystroke.
     */
    private void sendSearchMessage(Message message, long delay) {
        handler.removeMessages(message.what);
        if (delay > NONE_STATE) {
            handler.sendMessageDelayed(message, delay);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Null-checked because the container comes from view injection.
     */
    final void showListContainer() {
        if (listContainer != null) {
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created when the fragment is constructed, so it uses that thread's Looper. A REQUEST_SEARCH
     * message carries the keyword in obj, or null when the bar was cleared.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REQUEST_SEARCH:
                String input = (String) msg.obj;
                setKeyword(input);
                break;
            }
        }
    };

    /**
     * The argument means connected: true hides the error view and false shows it.
     */
    private void setNetErrorVisible(boolean status) {
        if (errorView != null) {
            errorView.setVisibility(status ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shared with the adapter at construction. showEmptyList and showSearchEmpty reduce it to one
     * placeholder, fillDataList replaces it with the latest page of products, and
     * removeSelectedProduct removes items from it.
     */
    private List<ZhiDaEntity> dataList;
    CommoditySearchRecyclerAdapter adapter;

    private OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {

        @Override
        public void onTopWhenScrollIdle(RecyclerView recyclerView) {
        }

        // Loads the next page only when more pages remain and no progress row is already showing,
        // so repeated idle events don't stack requests. With totalPages 3 it fetches page 2, then
        // page 3, then stops.
        @Override
        public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
            if (adapter != null && (currentPage < totalPages)
                    && !adapter.hasProgressEntity()) {
                // 翻到底部，加载更多数据
                currentPage++;
                loadCurrentPage();
            }
        }
    };

    private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                int newState) {
            switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                // More than one item means real rows rather than the lone placeholder, and only
                // then does scrolling close the keyboard.
                if (adapter.getItemCount() > 1)
                    searchBar.hideKeyboard();
                break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };

    private void loadCurrentPage() {
        requestSearch();
    }

    /**
     * Every new keyword restarts at page 1 and is passed to the adapter. An empty keyword raises
     * requestId so any search still in flight is ignored when it returns, then shows the
     * placeholder.
     */
    private void setKeyword(String keyword) {
        this.keyword = keyword;

        currentPage = 1;

        if (adapter != null) {
            adapter.setKeyword(this.keyword);
        }

        if (TextUtils.isEmpty(keyword)) {
            requestId++;
            showEmptyList();
        } else {
            loadCurrentPage();
        }

    }

    /**
     * Needs both an appId and a keyword. The progress row is added after the request is sent, and
     * the reply's removeProgress takes it off again.
     */
    private void requestSearch() {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(keyword)) {
            // 将筛选标签转换为状态值并生成新的请求id
            final DataParam param = buildFilterParam(selectedFilter);
            getFrwContext().getDataManager().loadData(requestId, param, 2);

            showListContainer();

            if (adapter != null) {
                // Page 1 counts as a refresh, while later pages add the progress row for
                // load-more; the smooth scroll to the end brings that row into view.
                boolean refresh = currentPage <= 1;
                adapter.addProgressEntity(refresh);
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        }
    }

    /**
     * Maps the chosen label to a status value and gives this search a fresh id. With the delisted
     * label selected, idsByLabel yields commodity_item_delist and the status becomes
     * FILTER_DELISTED_VALUE. status must be empty or one of the labels from initLabels, since the
     * looked-up id is unboxed for the switch.
     */
    private DataParam buildFilterParam(String status) {
        DataParam param;
        String preStatus = FILTER_ALL_VALUE;

        if (!TextUtils.isEmpty(status)) {
            switch (idsByLabel.get(status)) {
            case R.string.commodity_item_all:
                break;
            case R.string.commodity_item_list:
                preStatus = FILTER_LISTED_VALUE;
                break;
            case R.string.commodity_item_delist:
                preStatus = FILTER_DELISTED_VALUE;
                break;
            }
        }

        // Each built search gets a new id, which makes every earlier search stale.
        requestId++;

        final String currentStatus = preStatus;
        final int page = currentPage;
        if (!TextUtils.isEmpty(appId)) {
            param = buildSearchParam(currentStatus, keyword, page);
        } else {
            param = null;
        }

        return param;
    }

    /**
     * Passes dataListener as the callback, so every search reply comes back through it; returns
     * null without an appId.
     */
    private DataParam buildSearchParam(final String currentStatus,
            final String keyword, final int page) {
        DataParam param;
        if (!TextUtils.isEmpty(appId)) {
            param = CommodityHelper
                    .buildSearchParam(context, dataListener, appId,
                            currentStatus, "", page, keyword);
        } else {
            param = null;
        }
        return param;
    }

    /**
     * Turns the product array into a list on a background thread, then appends it to the adapter
     * on the UI thread. A null array yields a null list, and an error while copying is logged and
     * also yields null; either way nothing is appended.
     */
    private void parseProducts(
            final CommodityListResponse.ZhidaCommodityProductInfo[] productList) {
        // 开一个异步task获取
        new AsyncTask<CommodityListResponse.ZhidaCommodityProductInfo[], Void, List<ZhiDaEntity>>() {
            @Override
            protected List<ZhiDaEntity> doInBackground(
                    CommodityListResponse.ZhidaCommodityProductInfo[]... params) {
                List<ZhiDaEntity> entities = null;
                try {
                    CommodityListResponse.ZhidaCommodityProductInfo[] philList = null;
                    if (params != null && params.length > 0) {
                        philList = params[0];
                    }
                    if (philList != null) {
                        entities = new ArrayList<ZhiDaEntity>();
                        entities.addAll(Arrays.asList(philList));
                    }

                } catch (Exception e) {
                    LogUtils.e1("e=" + e);
                }

                return entities;
            }

            @Override
            protected void onPostExecute(List<ZhiDaEntity> value) {
                LogUtils.v1("value=" + value + ","
                        + (value != null ? value.size() : 0));
                // Only a non-empty list is appended, but the list container is shown in every
                // case.
                if (adapter != null && value != null && value.size() > 0) {
                    adapter.appendData(value);
                }
                showListContainer();
            }
        }.execute(productList);
    }

    /**
     * Both branches leave dataList holding just the shared ListEmptyEntity. The first branch
     * creates the list and hands the adapter the whole list, while the second clears the existing
     * list and asks the adapter to replace its rows with the single placeholder.
     */
    private void showEmptyList() {
        if (dataList == null) {
            dataList = new ArrayList<ZhiDaEntity>();
            dataList.clear();
            dataList.add(listEmptyEntity);
            adapter.replaceDataList(dataList);
        } else {
            dataList.clear();
            dataList.add(listEmptyEntity);
            adapter.replaceData(listEmptyEntity);
        }
    }

    /**
     * Same two branches as showEmptyList, but the placeholder is a new SearchEmptyEntity whose
     * title is the selected filter label and whose subtitle is the keyword.
     */
    private void showSearchEmpty() {
        searchEmptyEntity = new SearchEmptyEntity();
        searchEmptyEntity.setMainTitle(selectedFilter);
        searchEmptyEntity.setSubTitle(keyword);
        if (dataList == null) {
            dataList = new ArrayList<ZhiDaEntity>();
            dataList.clear();
            dataList.add(searchEmptyEntity);
            adapter.replaceDataList(dataList);
        } else {
            dataList.clear();
            dataList.add(searchEmptyEntity);
            adapter.replaceData(searchEmptyEntity);
        }
    }

    // the UI modifications of date loading complete listener
    private final DataManager.OnLoadDataListener dataListener = new DataManager.OnLoadDataListener() {

        // Action failures get a failure toast for their action. For a search, only the current
        // request id clears the progress row and shows the search-empty view, while a stale id is
        // only logged.
        @Override
        public void onLoadDataError(int currentId, DataManager.DataError dataError) {
            switch (currentId) {
            case REQUEST_DELETE:
                ToastUtils.showToast(context,
                        R.string.commodity_item_action_del_fail);
                break;
            case REQUEST_PUTAWAY:
                ToastUtils.showToast(context,
                        R.string.commodity_item_action_putaway_fail);
                break;
            case REQUEST_DELIST:
                ToastUtils.showToast(context,
                        R.string.commodity_item_action_soldout_fail);
                break;
            default:
                if (currentId >= REQUEST_SEARCH && currentId == requestId) {
                    removeProgress();
                    showSearchEmpty();
                }
                break;
            }
            LogUtils.d1("id=" + currentId + ",dataError="
                    + dataError.toString());
        }

        // Called only for the current search id, so a stale reply never removes the progress row
        // that belongs to a newer request.
        private void removeProgress() {
            if (adapter != null)
                adapter.removeProgressEntity(true);
        }

        // Splits replies by id: the three action ids have their own cases, and every other id is
        // treated as a search reply that counts only if it is at least REQUEST_SEARCH and equals
        // requestId.
        @Override
        public void onLoadDataComplete(int currentId, List<?> dataList) {
            switch (currentId) {
            case REQUEST_DELETE:
                if (dataList != null && dataList.size() > 0) {
                    SpuItemDeleteResponse data = (SpuItemDeleteResponse) dataList
                            .get(0);
                    // A code of "0" is success. A failure with code "151102" whose first entry
                    // carries "151404" shows the not-found toast, and other failures show the
                    // generic server tip. A "151102" reply with no entries shows no toast.
                    if (data.errorCode.equals("0")) {
                        // 删除成功
                        if (selectedProduct != null) {
                            removeSelectedProduct();
                            dataChanged = true;
                            ToastUtils
                                    .showToast(
                                            context,
                                            R.string.commodity_item_action_del_success);
                        }
                    } else {
                        if (data.errorCode.equals("151102")) {
                            if (data.data != null && data.data.length > 0) {
                                if (((SpuItemDeleteResponse.SpuItemDeleteEntity) data.data[0]).errorCode
                                        .equals("151404")) {
                                    ToastUtils.showToast(context,
                                            R.string.commodity_goods_not_found);
                                } else {
                                    ToastUtils
                                            .showToast(
                                                    context,
                                                    R.string.commodity_server_feed_back_tips);
                                }
                            }
                        } else {
                            ToastUtils
                                    .showToast(context,
                                            R.string.commodity_server_feed_back_tips);
                        }

                    }
                }
                break;
            case REQUEST_PUTAWAY:
                handlePublishResult(dataList, R.string.commodity_item_action_putaway_success);
                break;
            case REQUEST_DELIST:
                handlePublishResult(dataList, R.string.commodity_item_action_soldout_success);
                break;
            default:
                LogUtils.d1("currentId=" + currentId + ",mCurrentId="
                        + requestId);
                if (currentId >= REQUEST_SEARCH && currentId == requestId) {
                    removeProgress();

                    if (dataList != null && dataList.size() > 0) {
                        CommodityListResponse list = (CommodityListResponse) dataList
                                .get(0);

                        // An error response first checks whether the user's authorization is still
                        // valid, then shows the error toast and the search-empty view.
                        if (ZhiDaProtocol.isErrorResponse(list)) {
                            // 检查用户授权是否有效
                            ZhiDaHelper.checkUserValid(context, list);
                            ToastUtils.showToast(context,
                                    R.string.commodity_search_error_tips);
                            showSearchEmpty();
                        } else if (list.code == 0 && list.data != null) {
                            applySearchData(list);
                        }
                        // Any search reply proves the server was reached, so the network error
                        // view is hidden.
                        setNetErrorVisible(true);
                    }
                }
                break;
            }
        }

        private void handleDeleteResult(List<?> dataList) {
            if (dataList != null && dataList.size() > 0) {
                SpuItemDeleteResponse data = (SpuItemDeleteResponse) dataList
                        .get(0);
                if (data.errorCode.equals("0")) {
                    // 删除成功
                    if (selectedProduct != null) {
                        removeSelectedProduct();
                        dataChanged = true;
                        ToastUtils.showToast(context,
                                R.string.commodity_item_action_del_success);
                    }
                } else {
                    if (data.errorCode.equals("151102")) {
                        if (data.data != null && data.data.length > 0) {
                            if (((SpuItemDeleteResponse.SpuItemDeleteEntity) data.data[0]).errorCode
                                    .equals("151404")) {
                                ToastUtils
                                        .showToast(
                                                context,
                                                R.string.commodity_goods_not_found);
                            } else {
                                ToastUtils
                                        .showToast(
                                                context,
                                                R.string.commodity_server_feed_back_tips);
                            }
                        }
                    } else {
                        ToastUtils.showToast(context,
                                R.string.commodity_server_feed_back_tips);
                    }

                }
            }
        }

        // Removes the acted-on item from the adapter and from dataList. If the list is then empty,
        // or its first row is a placeholder, the search is rerun from page 1 with the same keyword
        // to refill the screen.
        private void removeSelectedProduct() {
            adapter.removeItemData(selectedProduct);
            dataList.remove(selectedProduct);
            if (dataList.size() == 0) {
                setKeyword(keyword);
            } else {
                if (dataList.get(0) instanceof ListEmptyEntity
                        || dataList.get(0) instanceof SearchEmptyEntity) {
                    dataList.remove(0);
                    setKeyword(keyword);
                }
            }
        }

        // status is the success toast message. Under the all-items filter the item stays and is
        // updated with the new value from data.data[0].now; under the listed or delisted filter it
        // is removed instead. The failure codes are handled as in the delete case.
        private void handlePublishResult(List<?> dataList, int status) {
            if (dataList != null && dataList.size() > 0) {
                final ZhiDaEntity entity = (ZhiDaEntity) dataList.get(0);
                if (entity instanceof SpuItemListResponse) {
                    SpuItemListResponse data = (SpuItemListResponse) entity;
                    if (data.errorCode.equals("0")) {
                        if (selectedProduct != null && data.data != null) {
                            if (TextUtils
                                    .equals(selectedFilter,
                                            labelsById
                                            .get(FILTER_LABEL_IDS[0]))) {
                                adapter.notifyItemData(selectedProduct,
                                        data.data[0].now);
                            } else {
                                removeSelectedProduct();
                            }
                            dataChanged = true;
                            ToastUtils.showToast(context, status);
                        }
                    } else {
                        if (data.errorCode.equals("151102")) {
                            if (data.data != null && data.data.length > 0) {
                                if (data.data[0].errorCode.equals("151404")) {
                                    ToastUtils
                                            .showToast(
                                                    context,
                                                    R.string.commodity_goods_not_found);
                                } else {
                                    ToastUtils
                                            .showToast(
                                                    context,
                                                    R.string.commodity_server_feed_back_tips);
                                }
                            }
                        } else {
                            ToastUtils
                                    .showToast(context,
                                            R.string.commodity_server_feed_back_tips);
                        }
                    }
                }
            }
        }

        private void handleSearchResult(int currentId, List<?> dataList) {
            LogUtils.d1("currentId=" + currentId + ",mCurrentId="
                    + requestId);
            if (currentId >= REQUEST_SEARCH && currentId == requestId) {
                removeProgress();
                if (dataList != null && dataList.size() > 0) {
                    CommodityListResponse list = (CommodityListResponse) dataList
                            .get(0);

                    if (ZhiDaProtocol.isErrorResponse(list)) {
                        // 检查用户授权是否有效
                        ZhiDaHelper.checkUserValid(context, list);
                        ToastUtils.showToast(context,
                                R.string.commodity_search_error_tips);
                        showSearchEmpty();
                    } else if (list.code == 0 && list.data != null) {
                        applySearchData(list);
                    }
                    setNetErrorVisible(true);
                }
            }
        }

        // Saves the total and the page count that load-more checks against. A total of 0 shows the
        // search-empty view; otherwise dataList takes this page and parseProducts appends the same
        // products to the adapter.
        private void applySearchData(CommodityListResponse list) {
            final CommodityListResponse.ZhidaCommodityInfo data = list.data;
            if (list.data != null) {
                totalCount = data.total;
                totalPages = data.totalPage;
                if (totalCount == 0) {
                    // 搜索结果为空
                    showSearchEmpty();
                } else {

                    if (data.productList != null) {
                        List<CommodityListResponse.ZhidaCommodityProductInfo> added = Arrays
                                .asList(data.productList);
                        fillDataList(added);

                        parseProducts(data.productList);
                    }
                }
            }
        }

        private void showSearchError() {
            ToastUtils.showToast(context,
                    R.string.commodity_search_error_tips);
            showSearchEmpty();
        }

        // Replaces rather than appends, so dataList holds only the latest page received.
        private void fillDataList(List<CommodityListResponse.ZhidaCommodityProductInfo> added) {
            if (added != null && dataList != null) {
                dataList.clear();
                dataList.addAll(added);
            }
        }

    };

    /**
     * Network events only toggle the error view; they don't start a search.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {

        @Override
        public void onPublish(final TplEventHub.OnNetworkAction msg) {
            TplEventHub.OnNetworkAction event = (TplEventHub.OnNetworkAction) msg;
            updateNetworkState(event);
        }

        private void updateNetworkState(TplEventHub.OnNetworkAction event) {
            CommoditySearchFragment.this.setNetErrorVisible(event.isNetworkConnected);
        }
    };

    /**
     * Typed keywords are debounced by SEARCH_DELAY_MS. Clearing sends a null keyword with no
     * delay, which makes setKeyword show the placeholder and void any search still in flight.
     * Cancel leaves the screen through the activity's back press.
     */
    private CptSearchBar.OnSearchBarListener searchBarListener = new CptSearchBar.OnSearchBarListener() {
        @Override
        public void onEmptyTextCallback() {
        }

        @Override
        public void onKeywordChanged(String keyword) {
            sendSearchMessage(Message.obtain(handler, REQUEST_SEARCH, keyword),
                    SEARCH_DELAY_MS);
        }

        @Override
        public void onQueryTextSubmit(String query) {
        }

        @Override
        public void onClearKeyword() {
            sendSearchMessage(Message.obtain(handler, REQUEST_SEARCH, null),
                    NONE_STATE);
        }

        @Override
        public void onCancelSearch() {
            CommoditySearchFragment.this.getActivity().onBackPressed();
        }
    };

    /**
     * Turns the event's parameter tag into a CrmParamType. notifyCommoditySave reruns the current
     * keyword after the debounce delay so an edited item shows its saved state; any other tag, or
     * a missing one, is ignored.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {

        @Override
        public void onPublish(TplEventHub.OnGlobalAction msg) {
            TplEventHub.OnGlobalAction event = (TplEventHub.OnGlobalAction) msg;
            handleGlobalAction(event);

        }

        private void handleGlobalAction(TplEventHub.OnGlobalAction event) {
            TplEventHub.CrmParamType type = null;
            if (event.params != null) {
                type = FrwUtils.convertStringToEnum(
                        TplEventHub.CrmParamType.class, event.params.getTag());
                if (type != null) {
                    switch (type) {
                    case notifyCommoditySave:
                        sendSearchMessage(
                                Message.obtain(handler, REQUEST_SEARCH,
                                        keyword), SEARCH_DELAY_MS);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    /**
     * Builds both lookups from the string resources in FILTER_LABEL_IDS order. Each label must be
     * distinct, since a repeated string would map back to only the last id in idsByLabel.
     */
    private void initLabels(Context context) {
        labelsById = new SparseArray<String>();
        idsByLabel = new HashMap<String, Integer>();

        String value;
        for (int i = 0; i < FILTER_LABEL_IDS.length; i++) {
            value = context.getString(FILTER_LABEL_IDS[i]);
            labelsById.put(FILTER_LABEL_IDS[i], value);
            idsByLabel.put(value, FILTER_LABEL_IDS[i]);
        }
    }

    /**
     * Selects the all-items label and maps each status value to its label, relying on the
     * FILTER_LABEL_IDS order all, listed, delisted.
     */
    private void resetFilter() {
        selectedFilter = labelsById.get(FILTER_LABEL_IDS[0]);

        labelsByFilter = new HashMap<String, String>();
        labelsByFilter.put(FILTER_ALL_VALUE,
                labelsById.get(FILTER_LABEL_IDS[0]));
        labelsByFilter.put(FILTER_LISTED_VALUE,
                labelsById.get(FILTER_LABEL_IDS[1]));
        labelsByFilter.put(FILTER_DELISTED_VALUE,
                labelsById.get(FILTER_LABEL_IDS[2]));
    }

    /**
     * Keeps the input order, so position i in the result is the label of labelIds[i].
     */
    private String[] toLabels(final int[] labelIds) {
        String[] labels = new String[labelIds.length];
        for (int i = 0; i < labelIds.length; i++) {
            labels[i] = labelsById.get(labelIds[i]);
        }
        return labels;
    }

    /**
     * The item awaiting a delete, list or delist reply; it is set just before the request goes out
     * so the result handlers know which row to update or remove.
     */
    CommodityListResponse.ZhidaCommodityProductInfo selectedProduct;

    /**
     * The reload view opens the system settings. Every other view is an item action button
     * carrying its product in the view tag, and the product's action is picked by view id.
     */
    @OnClick(R.id.errorReload)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.errorReload:
            ActivityUtils.gotoSettingUi(context);
            break;
        default:
            Object tag = v.getTag();
            if (tag instanceof CommodityListResponse.ZhidaCommodityProductInfo) {
                CommodityListResponse.ZhidaCommodityProductInfo entity = (CommodityListResponse.ZhidaCommodityProductInfo) tag;
                if (entity != null) {
                    switch (v.getId()) {
                    case R.id.commodity_item_action_del:
                        showDeleteDialog(entity);
                        break;
                    case R.id.commodity_item_action_copylink:
                        CommodityHelper.onCopylinkClick(context,
                                clipboardManager, entity);
                        break;
                    case R.id.commodity_item_action_edit:
                        CommodityHelper.onStartCommodityEditFragment(
                                context, appId, entity.thirdId, null, null);
                        break;
                    case R.id.commodity_item_action_listordelist:
                        showPublishDialog(entity);
                        break;
                    }
                }

            }
        }

    }

    /**
     * Only the positive button sends the delete. The negative button just closes the dialog.
     */
    private void showDeleteDialog(
            final CommodityListResponse.ZhidaCommodityProductInfo entity) {
        new WarringDialog(context);
        final WarringDialog.Builder builder = new WarringDialog.Builder(
                context);
        builder.setMessage(R.string.commodity_item_action_del_hint)
               .setMessageGravity(Gravity.CENTER)
               .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               })
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataParam param = CommodityHelper.buildSpuItemDeleteParam(context,
                                appId, entity.thirdId, dataListener);
                        // Set before the request is sent because the completion handler reads
                        // selectedProduct to find the row to remove.
                        selectedProduct = entity;
                        loadData(REQUEST_DELETE, param);
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * publishStatus 0 offers listing and 1 offers delisting. Any other value leaves the dialog
     * without a message, and its positive button only closes it.
     */
    private void showPublishDialog(
            final CommodityListResponse.ZhidaCommodityProductInfo entity) {
        new WarringDialog(context);
        final WarringDialog.Builder builder = new WarringDialog.Builder(
                context);
        switch (entity.publishStatus) {
        case 0:
            builder.setMessage(R.string.commodity_item_action_list_hint);
            break;
        case 1:
            builder.setMessage(R.string.commodity_item_action_delist_hint);
            break;
        }

        builder.setMessageGravity(Gravity.CENTER)
               .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               })
               .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                              // Builds the list or delist request that matches the item's current
                              // status. It sends the request under REQUEST_PUTAWAY or
                              // REQUEST_DELIST so the reply reaches handlePublishResult with the
                              // matching success toast.
                              public void onClick(DialogInterface dialog, int id) {
                                  DataParam param;
                                  int requestId;
                                  switch (entity.publishStatus) {
                                  case 0:
                                      param = CommodityHelper
                                              .buildSpuItemListParam(
                                                      context,
                                                      appId,
                                                      entity.thirdId,
                                                      dataListener);
                                      requestId = REQUEST_PUTAWAY;
                                      selectedProduct = entity;
                                      loadData(requestId, param);
                                      dialog.cancel();
                                      break;
                                  case 1:
                                      param = CommodityHelper
                                              .buildSpuItemDelistParam(
                                                      context,
                                                      appId,
                                                      entity.thirdId,
                                                      dataListener);
                                      requestId = REQUEST_DELIST;
                                      selectedProduct = entity;
                                      loadData(requestId, param);
                                      dialog.cancel();
                                      break;
                                  default:
                                      break;
                                  }
                                  dialog.cancel();
                              }
                          });
        builder.create().show();
    }

    /**
     * Sends the request only when there is a param and both the framework context and the data
     * manager exist; otherwise the call silently does nothing.
     */
    private void loadData(int id, DataParam param) {
        if (param != null && getFrwContext() != null
                && getFrwContext().getDataManager() != null) {
            getFrwContext().getDataManager().loadData(id, param, 2);
        }
    }

}
