/*
 * Drives an order search screen: a phone number or order number typed into the search bar,
 * together with a month range picked from a popup, is sent as a load request, and the returned
 * orders fill a RecyclerView. Searches are posted through a Handler message, so only the latest
 * pending one runs. search then chooses the mobile or order-number loader and adds a progress row.
 * The shared data listener removes that row and either shows an error toast and the empty view, or
 * copies the orders on an AsyncTask and replaces the adapter's list. keyword, searchType,
 * monthBefore and page are shared by these steps, and buildSelfContent must run first to inject
 * views and fill the type maps.
 */
package com.baidu.clouda.mobile.bundle.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.order.manager.OrderManagerHelper;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.component.CptSearchBar;
import com.baidu.clouda.mobile.component.popupButton.PopupAdapter;
import com.baidu.clouda.mobile.component.popupButton.PopupButton;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderList;
import com.baidu.clouda.mobile.template.CrmApplication;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListSearchFragment extends FrwFragment implements View.OnClickListener{

    /**
     * The only message the handler acts on; its obj carries the keyword, which may be null to
     * clear the search.
     */
    private static final int MSG_SEARCH = 0x100;
    private static final int FLAG_NONE = 0;
    /**
     * LOAD_MOBILE and LOAD_ORDER_NO are the request ids given to the data manager, and
     * onLoadDataComplete acts only on these two ids.
     */
    private static final int LOAD_MOBILE = 0x01;
    private static final int LOAD_ORDER_NO = 0x10;
    /**
     * Two month options. Position 0 is the default because resolveTypeNames assigns its label to
     * searchType and initPopupAdapter marks position 0 pressed. The resource ids double as keys in
     * typeNames and values in typeIds.
     */
    private static final int[] MONTH_OPTION_RES_IDS = new int[]{R.string.order_search_date_month_inner, R.string.order_search_date_month_before};
    /**
     * Compared with the errorCode of an error response to show the expired-request toast instead
     * of the generic error toast.
     */
    private static final String EXPIRED_ERROR_CODE = "70305";
    private Context context;
    /**
     * Last keyword passed to search; it is rerun as is when a month option is picked, and
     * formatted into the empty message.
     */
    String keyword;
    int highlightColor;
    /**
     * Results page number; search and selectType reset it to 1.
     */
    private int page = 1;
    private View popupArrow;
    private EditText searchInput;
    @ViewInject(R.id.searchHeader)
    CptSearchBar searchBar;
    @ViewInject(R.id.search_bar_item_popup_button)
    private PopupButton popupButton;
    @ViewInject(R.id.searchEmptyLayout)
    ViewGroup emptyLayout;
    @ViewInject(R.id.searchEmptyMsg)
    TextView emptyMessage;
    @ViewInject(R.id.listContainer)
    private ViewGroup listContainer;
    /**
     * Maps each month option resource id to its label, while typeIds maps the label back;
     * initSearchTypes fills both together so each is the inverse of the other.
     */
    private SparseArray<String> typeNames;
    private Map<String, Integer> typeIds;
    /**
     * Label of the chosen month option; search turns it into monthBefore through typeIds.
     */
    private String searchType;
    String emptyFormat;
    @ViewInject(R.id.netError)
    private View netErrorView;
    /**
     * Count that the bottom-scroll check compares with the adapter's item count.
     */
    private int totalCount = 0;
    /**
     * False for the inner-month option, true for the before-month option; read by both loaders
     * when building a request.
     */
    private boolean monthBefore = false;
    @ViewInject(R.id.searchRecycler)
    private RecyclerView recyclerView;
    OrderListRecyclerAdapter adapter;

    /**
     * Runs queued searches on the looper of the thread that created the fragment. The message obj
     * is the keyword, while searchType is read when the message is handled, not when it was sent.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    String key = (String) msg.obj;
                    search(key, searchType);
                    break;
            }
        }
    };

    /**
     * 上下拉列表位置监听器
     */
    private OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {
        @Override
        public void onTopWhenScrollIdle(RecyclerView recyclerView) {
        }

        @Override
        public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
            // Advances page only when totalCount is above what the adapter holds and no progress
            // row is present, so a load in flight does not move the page.
            if (adapter != null && totalCount > adapter.getItemCount() && !adapter.hasProgressEntity()) {
                page++;
            }
        }
    };

    /**
     * 上下拉列表滚动监听器
     */
    private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                default:
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // Hides the keyboard once the user drags or flings a list holding more than
                    // one item.
                    if (adapter.getItemCount() > 1) {
                        searchBar.hideKeyboard();
                    }
                    break;
            }
        }
    };

    private CptSearchBar.OnSearchBarListener searchBarListener = new CptSearchBar.OnSearchBarListener() {

        @Override
        public void onKeywordChanged(String keyword) {}

        @Override
        public void onClearKeyword() {
            // Clearing hides the list and posts a search with a null keyword, which resets keyword
            // and page but starts no load because the keyword is empty.
            setListVisible(false);
            Message message = Message.obtain(handler, MSG_SEARCH, null);
            sendMessageWithDelay(message, 0);
        }

        @Override
        public void onCancelSearch() {
            // Cancel leaves the screen through the activity's back handling.
            getActivity().onBackPressed();
        }

        @Override
        public void onQueryTextSubmit(String keyword) {
            // Posts the typed keyword with no delay; sendMessageWithDelay drops any earlier
            // pending search first.
            Message message = Message.obtain(handler, MSG_SEARCH, keyword);
            sendMessageWithDelay(message, 0);
        }

        @Override
        public void onEmptyTextCallback() {
            setListVisible(false);
            Message message = Message.obtain(handler, MSG_SEARCH, null);
            sendMessageWithDelay(message, 0);
        }
    };

    private PopupButton.PopupButtonListener popupListener = new PopupButton.PopupButtonListener() {

        @Override
        public void onShow() {
            // The arrow is looked up in initSearchBar and stays null if that lookup fails, hence
            // the checks.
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

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener(){

        @Override
        public boolean onLongClick(View v) {
            // Only the copy area is handled; returning false for other views lets their long click
            // go on to other handlers.
            boolean processed = false;
            switch (v.getId()) {
                case R.id.itemCopyArea:
                    // Reads the order number from the view's tag; an empty number shows the
                    // failure toast instead of the copy popup.
                    String content = OrderListSearchFragment.getOrderNo(v);
                    if (!TextUtils.isEmpty(content)) {
                        OrderManagerHelper.showCopyPopupWindow(context, v, content, R.string.order_copy_order_success_tip);
                    } else {
                        ToastUtils.showToast(context, R.string.order_copy_all_failure_tip);
                    }
                    processed = true;
                    break;
            }

            return processed;
        }
    };

    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            TplEventHub.OnNetworkAction action = (TplEventHub.OnNetworkAction) msg;
            handleNetworkAction(action);
        }

        private void handleNetworkAction(final TplEventHub.OnNetworkAction action) {
            // The error view shows when isNetworkConnected is false and hides when it is true.
            setNetErrorVisible(action.isNetworkConnected);
        }
    };

    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataError(int id, DataManager.DataError dataError) {
            // On a failed load the progress row is removed and the empty view is refreshed from
            // whatever the adapter still holds.
            hideLoadingEntry();
            updateEmptyView();
            LogUtils.d1("id=" + id + ",dataError=" + dataError.toString());
        }

        @Override
        public void onLoadDataComplete(int id, List<?> result) {
            // Results for any other request id are ignored, and a null or empty result only
            // removes the progress row.
            if (id == LOAD_ORDER_NO || id == LOAD_MOBILE) {
                hideLoadingEntry();
                if(result != null && result.size() > 0){
                    ZhiDaOrderList value = (ZhiDaOrderList) result.get(0);
                    // An error response lets ZhiDaHelper check the user, refreshes the empty view,
                    // then shows the expired toast for the expired code or the generic error toast
                    // for any other non-empty code. A success response is copied off the main
                    // thread by runFilterTask.
                    if(ZhiDaProtocol.isErrorResponse(value)){
                        ZhiDaHelper.checkUserValid(context, value);
                        updateEmptyView();
                        if (!TextUtils.isEmpty(value.errorCode)) {
                            if (TextUtils.equals(value.errorCode, EXPIRED_ERROR_CODE)) {
                                ToastUtils.showToast(context, R.string.order_error_no_request_expired);
                            } else {
                                ZhiDaHelper.showErrorToast(context, value, "id=" + id);
                            }
                        }
                    } else {
                        runFilterTask(value);
                    }
                }
            }
        }

        private void handleLoadError(int id, ZhiDaOrderList value) {
            if (!TextUtils.isEmpty(value.errorCode)) {
                if (TextUtils.equals(value.errorCode, EXPIRED_ERROR_CODE)) {
                    ToastUtils.showToast(context, R.string.order_error_no_request_expired);
                } else {
                    ZhiDaHelper.showErrorToast(context, value, "id=" + id);
                }
            }
        }
    };

    @Override
    @SuppressLint("InflateParams")
    public void buildSelfContent() {
        // Order matters: views are injected before initResources uses popupButton, and
        // initResources sets searchType before initSearchBar puts it on the popup button.
        this.context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_plugin_order_search,
                null);
        ViewUtils.inject(this, mFragmentView);

        initResources();

        // Shows the current network state at once, then subscribes with the application context so
        // later changes update the error view until onDestroy unsubscribes.
        setNetErrorVisible(CrmApplication.isNetworkConnected());
        networkSubscriber.subsribe(context.getApplicationContext());

        initSearchBar();
        initRecyclerView();
    }

    private void initResources() {
        highlightColor = context.getResources().getColor(R.color.customer_search_highlight_color);
        emptyFormat = context.getString(R.string.order_search_empty_format);
        initSearchTypes(context);

        initPopupAdapter(popupButton, resolveTypeNames(MONTH_OPTION_RES_IDS));
    }

    private void initSearchBar(){
        // Setup happens only when both the search bar and the popup button were injected;
        // otherwise no listener is attached and the bar starts no search.
        if (searchBar != null) {
            if (popupButton != null) {
                popupArrow = searchBar.findViewById(R.id.search_bar_item_popup_arrow);
                searchInput = (EditText) searchBar.findViewById(R.id.searchParam);
                if(searchInput != null) {
                    searchInput.setHint(R.string.order_search_query_hint_tips);
                    searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                }
                popupButton.setText(searchType);
                searchBar.setOnSearchBarListener(searchBarListener);
            }
        }
    }

    private void initRecyclerView(){
        if (recyclerView != null) {
            // The custom layout manager reports top and bottom idle positions to
            // scrollLocationListener and forwards scroll state changes to scrollListener.
            BaseLinearLayoutManager layoutManager = new BaseLinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
            layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
            recyclerView.setLayoutManager(layoutManager);
            LineItemDecoration itemDecoration = new LineItemDecoration(context, LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
            // The adapter starts with null data; item clicks go to this fragment's onClick and
            // long clicks to longClickListener.
            adapter = new OrderListRecyclerAdapter(context, null);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter.setOnClickListener(this);
            adapter.setOnLongClickListener(longClickListener);
        }
    }

    private void initSearchTypes(Context context) {
        // Reads each option's label and stores it both ways; two options with the same label would
        // leave typeIds holding only the later id.
        typeNames = new SparseArray<String>();
        typeIds = new HashMap<String, Integer>();
        for(int i = 0; i < MONTH_OPTION_RES_IDS.length; i++){
            String month = context.getString(MONTH_OPTION_RES_IDS[i]);
            typeNames.put(MONTH_OPTION_RES_IDS[i], month);
            typeIds.put(month, MONTH_OPTION_RES_IDS[i]);
        }
    }

    private String[] resolveTypeNames(int[] ids) {
        // Looks up each id's label in order, so the array lines up with MONTH_OPTION_RES_IDS, and
        // stores the first label as the default searchType; ids must be non-empty.
        String[] types = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            types[i] = typeNames.get(ids[i]);
        }
        searchType = types[0];
        return types;
    }

    @SuppressLint("InflateParams")
    public void initPopupAdapter(final PopupButton popupButton, final String[] items) {

        View popupView = LayoutInflater.from(context).inflate(
                R.layout.commodity_widget_popup_search_list_layout, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listView);
        final PopupAdapter popupAdapter = new PopupAdapter(context,
                R.layout.listview_commodity_search_popup_list_item, items);
        listView.setAdapter(popupAdapter);
        // Marks the first row pressed to match the default searchType.
        popupAdapter.setPressPostion(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a row highlights it, shows its label on the button and closes the popup.
                // It then stores the new type with page reset to 1 and reruns the current keyword,
                // so the list follows the new month range.
                popupAdapter.setPressPostion(position);
                popupAdapter.notifyDataSetChanged();
                popupAdapter.getTextView(parent, position).setSelected(true);
                popupButton.setText(items[position]);
                popupButton.setGravity(Gravity.CENTER);
                popupButton.setSelected(false);
                popupButton.hidePopup(popupButton);
                selectType(items, position);
                search(keyword, searchType);
            }
        });
        popupButton.setPopupWindow(popupView);
        popupButton.setPopupListener(popupListener);
    }

    private void selectType(final String[] items, int position) {
        // Stores the chosen label and restarts paging.
        searchType = items[position];
        page = 1;
    }

    /**
     * Starts a fresh search: stores the keyword, resets page to 1 and passes the keyword to the
     * adapter. type is turned into monthBefore before any request is built, since both loaders
     * read monthBefore.
     */
    private void search(String key, String type) {
        keyword = key;
        page = 1;
        if (adapter != null) {
            adapter.setKeyword(keyword);
        }
        if(!TextUtils.isEmpty(type)) {
            // type must be one of the labels in typeIds, because the Integer lookup is unboxed and
            // an unknown label throws. Example: the label of order_search_date_month_before sets
            // monthBefore to true.
            int option = typeIds.get(type);
            switch (option) {
                case R.string.order_search_date_month_inner:
                    monthBefore = false;
                    break;
                case R.string.order_search_date_month_before:
                    monthBefore = true;
                    break;
            }
        }
        if (!TextUtils.isEmpty(keyword)) {
            // A keyword that CommonUtils.isMobileNo accepts is searched as a phone number, and any
            // other non-empty keyword as an order number; an empty or null keyword skips the load
            // and the list changes.
            if (CommonUtils.isMobileNo(keyword)) {
                loadByMobile(keyword);
            } else {
                loadByOrderNo(keyword);
            }
            setListVisible(true);
            if (emptyMessage.isShown()) {
                emptyMessage.setVisibility(View.GONE);
            }
            if (adapter != null) {
                // page was just reset to 1, so the adapter is asked for its first-page progress
                // row; the list then scrolls toward the position equal to the item count.
                adapter.addProgressEntity(page <= 1);
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        }
    }

    private void applyMonthOption(String type){
        if(!TextUtils.isEmpty(type)) {
            int option = typeIds.get(type);
            switch (option) {
                case R.string.order_search_date_month_inner:
                    monthBefore = false;
                    break;
                case R.string.order_search_date_month_before:
                    monthBefore = true;
                    break;
            }
        }
    }

    private void sendMessageWithDelay(Message message, long delay) {
        // Removes any pending message with the same what, so rapid submits leave only the newest
        // keyword queued. A zero delay still posts through the queue rather than calling search
        // directly.
        handler.removeMessages(message.what);
        if (delay > 0) {
            handler.sendMessageDelayed(message, delay);
        } else {
            handler.sendMessage(message);
        }
    }


    private static String getOrderNo(View view) {
        // The tag must be a ZhiDaOrderInfo: any other type fails the cast, and a null tag fails on
        // the field read.
        ZhiDaOrderList.ZhiDaOrderInfo orderInfo = (ZhiDaOrderList.ZhiDaOrderInfo) view.getTag();
        return orderInfo.orderNo;
    }


    private void openOrderDetail(View v){
        Object object = v.getTag();
        if (object instanceof ZhiDaOrderList.ZhiDaOrderInfo) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ZhiDaOrderList.ZhiDaOrderInfo orderInfo = (ZhiDaOrderList.ZhiDaOrderInfo) object;
            if (!TextUtils.isEmpty(orderInfo.id)) {
                intent.putExtra("extra_order_detail_id", orderInfo.id);
            }
            ActivityUtils.startSlidrContactActivity(context, ActivityUtils.FrwBusType.raw_slidr_plugin_order_detail_list, null, intent);
        }
    }

    private void openOrderDetailInfo(Object object){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZhiDaOrderList.ZhiDaOrderInfo orderInfo = (ZhiDaOrderList.ZhiDaOrderInfo) object;
        if (!TextUtils.isEmpty(orderInfo.id)) {
            intent.putExtra("extra_order_detail_id", orderInfo.id);
        }
        ActivityUtils.startSlidrContactActivity(context, ActivityUtils.FrwBusType.raw_slidr_plugin_order_detail_list, null, intent);
    }

    private void loadOrders() {
        if (!TextUtils.isEmpty(keyword)) {
            if (CommonUtils.isMobileNo(keyword)) {
                loadByMobile(keyword);
            } else {
                loadByOrderNo(keyword);
            }
            setListVisible(true);
            if (emptyMessage.isShown()) {
                emptyMessage.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.addProgressEntity(page <= 1);
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        }
    }


    private void runFilterTask(ZhiDaOrderList value) {
        // Copies the order list on a background thread; onPostExecute then updates the adapter on
        // the main thread.
        new AsyncTask<ZhiDaOrderList, List<ZhiDaEntity>, List<ZhiDaEntity>>() {

            @Override
            protected List<ZhiDaEntity> doInBackground(ZhiDaOrderList... params) {
                return filterOrders(params);
            }

            @Override
            protected void onPostExecute(List<ZhiDaEntity> value) {
                LogUtils.v1("value=" + value + "," + (value != null ? value.size() : 0));
                // A null or empty copy leaves the adapter's current rows in place. In both cases
                // the list is shown and the empty view is refreshed from the adapter's item count.
                if (adapter != null && value != null && value.size() > 0) {
                    adapter.setSearchMode(true);
                    adapter.replaceDataList(value);
                    searchBar.hideKeyboard();
                }
                setListVisible(true);
                updateEmptyView();
            }

        }.execute(value);
    }

    /**
     * Copies resultList of the first argument into a new list, and no argument or a null first
     * argument returns null. If resultList is null, Arrays.asList throws; the exception is logged
     * and the already created empty list is returned. It reads only its arguments, so the
     * background thread touches no fragment field.
     */
    private static List<ZhiDaEntity> filterOrders(ZhiDaOrderList... params) {
        List<ZhiDaEntity> valueList = null;
        try {
            ZhiDaOrderList result = null;
            if (params != null && params.length > 0) {
                result = params[0];
            }
            if (result != null) {
                valueList = new ArrayList<ZhiDaEntity>();
                valueList.addAll(Arrays.asList(result.resultList));
            }
        } catch (Exception e) {
            LogUtils.e1("e=" + e);
        }
        return valueList;
    }

    private void showFilteredOrders(final List<ZhiDaEntity> value){
        LogUtils.v1("value=" + value + "," + (value != null ? value.size() : 0));
        if (adapter != null && value != null && value.size() > 0) {
            adapter.setSearchMode(true);
            adapter.replaceDataList(value);
            searchBar.hideKeyboard();
        }
        setListVisible(true);
        updateEmptyView();
    }

    private void loadByMobile(String phone) {
        // Builds the phone-number request with the current monthBefore and loads it under
        // LOAD_MOBILE, so the listener can tell which request answered.
        DataParam dataParam = OrderManagerHelper.getListByMobile2(context, loadDataListener, phone, monthBefore);
        getFrwContext().getDataManager().loadData(LOAD_MOBILE, dataParam, 2);
    }

    private void loadByOrderNo(String orderNo) {
        // Builds the order-number request with the current monthBefore and loads it under
        // LOAD_ORDER_NO.
        DataParam dataParam = OrderManagerHelper.getListByOrderNo2(context, loadDataListener, orderNo, monthBefore);
        getFrwContext().getDataManager().loadData(LOAD_ORDER_NO, dataParam, 2);
    }

    private void reconnectNetworkListener(){
        setNetErrorVisible(CrmApplication.isNetworkConnected());
        networkSubscriber.subsribe(context.getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a queued search so it cannot run after destruction, releases the adapter's GIF
        // view, and ends the network subscription started in buildSelfContent.
        handler.removeMessages(MSG_SEARCH);
        adapter.releaseGifView();
        networkSubscriber.unsubscribe();
    }

    @Override
    @OnClick(R.id.orderListItem)
    public void onClick(View v) {
        // The errorReload view opens the system settings screen. Any other view opens the order
        // detail page when its tag is a ZhiDaOrderInfo, and the order id is passed only when it is
        // non-empty.
        switch (v.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(context);
                break;
            default:
                Object object = v.getTag();
                if (object instanceof ZhiDaOrderList.ZhiDaOrderInfo) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ZhiDaOrderList.ZhiDaOrderInfo orderInfo = (ZhiDaOrderList.ZhiDaOrderInfo) object;
                    if (!TextUtils.isEmpty(orderInfo.id)) {
                        intent.putExtra("extra_order_detail_id", orderInfo.id);
                    }
                    ActivityUtils.startSlidrContactActivity(context, ActivityUtils.FrwBusType.raw_slidr_plugin_order_detail_list, null, intent);
                }
                break;
        }
    }

    private void hideLoadingEntry(){
        if (adapter != null) {
            // Asks the adapter to drop its progress row.
            adapter.removeProgressEntity(true);
        }
    }

    private void updateEmptyView() {
        if (adapter != null) {
            // A list with no items counts as empty. With a keyword, the message is emptyFormat
            // filled with the keyword and styled by CommonUtils.buildSpannableString with
            // highlightColor, the quote character and the index of the last character; without one
            // the message is blanked but stays visible.
            boolean empty = adapter.getItemCount() <= 0;
            if (emptyLayout != null) {
                emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                if (emptyMessage != null && !TextUtils.isEmpty(emptyFormat)) {
                    if (empty && !TextUtils.isEmpty(keyword)) {
                        String content = String.format(emptyFormat, keyword);
                        CharSequence ss = CommonUtils.buildSpannableString(highlightColor, content, "\"", content.length() - 1);
                        emptyMessage.setVisibility(View.VISIBLE);
                        emptyMessage.setText(ss);
                    } else {
                        emptyMessage.setVisibility(View.VISIBLE);
                        emptyMessage.setText("");
                    }
                }
            }
        }
    }

    private void setEmptyVisible(boolean visible){
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (emptyMessage != null && !TextUtils.isEmpty(emptyFormat)) {
                if (visible && !TextUtils.isEmpty(keyword)) {
                    String content = String.format(emptyFormat, keyword);
                    CharSequence ss = CommonUtils.buildSpannableString(highlightColor, content, "\"", content.length() - 1);
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText(ss);
                } else {
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText("");
                }
            }
        }
    }

    /**
     * Set list visible
     */
    private void setListVisible(boolean visible) {
        if (listContainer != null) {
            // Uses GONE rather than INVISIBLE, so the hidden list takes no layout space.
            listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Show the network error view when the network is not connected
     */
    private void setNetErrorVisible(boolean isNetworkConnected) {
        if (netErrorView != null) {
            netErrorView.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
        }
    }

}
