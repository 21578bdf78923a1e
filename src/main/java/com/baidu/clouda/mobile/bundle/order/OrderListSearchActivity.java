/*
 * Searches orders by a typed query: on submit, a query that passes CommonUtils.isMobileNo is sent
 * as a mobile-number lookup and anything else as an order-number lookup, both through DataManager
 * with loadDataListener as the callback. The listener ends the loading indicator and then either
 * fills the RecyclerView adapter with the returned order array or swaps in a single
 * SearchEmptyEntity placeholder on an error or zero results. Tapping an order row opens its detail
 * screen, and long-pressing the copy area pops a bubble that copies the order number to the
 * clipboard. A network-state subscriber, registered in onCreate and removed in onDestroy, shows or
 * hides the network-error view.
 */
package com.baidu.clouda.mobile.bundle.order;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.order.entity.SearchEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.manager.OrderManagerHelper;
import com.baidu.clouda.mobile.bundle.order.widget.PointerPopupWindow;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderList;
import com.baidu.clouda.mobile.mdui.transition.slidr.Slidr;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrConfig;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrPosition;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * 作用：提供订单列表查询功能。
 */
public class OrderListSearchActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Offset handed to showAsPointer when the copy bubble is shown under a long-pressed copy area.
     */
    private static final int POINTER_OFFSET = 20;
    /**
     * Request codes given to loadData; the listener gets them back as resultCode and puts them in
     * the error toast, so a mobile search fails as "id=1" and an order-number search (1 << 4 = 16)
     * as "id=16".
     */
    private static final int LOAD_BY_MOBILE = 1;
    private static final int LOAD_BY_ORDER_NO = 1 << 4;
    @ViewInject(R.id.orderListRecycler)
    private RecyclerView orderListRecycler;
    @ViewInject(R.id.itemText)
    TextView itemText;
    @ViewInject(R.id.progressbar)
    private ViewGroup progressBar;
    @ViewInject(R.id.order_search_layout)
    private LinearLayout searchLayout;
    @ViewInject(R.id.netError)
    private View netErrorView;
    @ViewInject(R.id.gif_image)
    private GifImageView gifImage;
    /**
     * Inflated in initCustomView and installed by setupActionBar; tapping it finishes the
     * activity.
     */
    private View customView;
    Context context;
    /**
     * 布局填充参数设置
     */
    private ActionBar.LayoutParams actionBarLayoutParams;

    /**
     * Stays null until onCreateOptionsMenu runs; toggleSoftInput and the button branch of
     * itemClickListener dereference it, so they depend on the menu having been created.
     */
    private android.support.v7.widget.SearchView searchView;
    OrderListRecyclerAdapter adapter;
    private static final int DEFAULT_FLAG = 0;
    private SearchView.SearchAutoComplete searchEditText;
    // 数据集合
    private List<ZhiDaEntity> dataList;
    // 数据管理类
    private DataManager dataManager;
    // 气泡布局
    PointerPopupWindow pointerPopupWindow;
    // 预置空白布局实体(针对搜索结果数目为0的情形)
    private SearchEmptyEntity emptyEntity;
    /**
     * Looked up inside toggleSoftInput whenever the input method is active, so it stays null until
     * then; the button click path checks it before requesting focus.
     */
    private View searchEditFrame;
    /**
     * Read once in onCreate and used only to pick a search-box max width for three exact screen
     * sizes.
     */
    private DisplayMetrics displayMetrics;
    private View searchMagIcon;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_fragment_search_layout);
        this.context = OrderListSearchActivity.this;
        dataManager = DataManager.newInstance(this.context);
        displayMetrics = context.getResources().getDisplayMetrics();
        // Injection has to come before initNetworkState and setupRecyclerView, which read the
        // injected views; initCustomView must also run before setupActionBar, which installs
        // customView with actionBarLayoutParams.
        ViewUtils.inject(this);
        initNetworkState();
        initSlidrView();
        initCustomView();
        setupActionBar();
        setupRecyclerView();
    }

    private void initNetworkState () {
        // Sets the starting visibility from current connectivity; later changes arrive through
        // networkSubscriber.
        setNetErrorVisible(CrmApplication.isNetworkConnected());
        networkSubscriber.subsribe(context.getApplicationContext());
    }

    private void setupRecyclerView () {
        if (null != orderListRecycler) {
            // 使用LinearLayoutManager使有序列表
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            orderListRecycler.setLayoutManager(layoutManager);
            // 初始化适配器
            adapter = new OrderListRecyclerAdapter(dataList);
            adapter.setOnClickListener(itemClickListener);
            // 注册触摸长按监听器
            adapter.setOnLongClickListener(itemLongClickListener);
            // 列表视图设置适配器
            orderListRecycler.setAdapter(adapter);
            orderListRecycler.setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void initCustomView() {
        customView = getLayoutInflater().inflate(R.layout.order_fragment_search_custom_view, null);
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });
        // 为自定义ActionBar的布局做参数设置
        int viewLayoutWidth = (int) CommonUtils.dpToPx(context, 25);
        int viewLayoutHeight = (int) CommonUtils.dpToPx(context, 25);
        actionBarLayoutParams = new ActionBar.LayoutParams(viewLayoutWidth, viewLayoutHeight);
        // 重置重力参数
        actionBarLayoutParams.gravity = (actionBarLayoutParams.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) |
                Gravity.START;
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_bg_color));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setCustomView(customView, actionBarLayoutParams);
    }

    /**
     * 初始化左滑动返回SlidrView
     */
    public void initSlidrView() {
        int resourceIdPrimaryColor = R.color.black;
        int resourceIdSecondaryColor = R.color.black;
        int defaultPrimaryColor = getResources().getColor(resourceIdPrimaryColor);
        int defaultSecondaryColor = getResources().getColor(resourceIdSecondaryColor);
        SlidrConfig mConfig;
        SlidrPosition position;
        position = SlidrPosition.LEFT;
        // Both colors resolve to black; touchSize limits the swipe-back start area to a 32dp strip
        // on the left edge.
        mConfig = new SlidrConfig.Builder().
                primaryColor(defaultPrimaryColor).
                secondaryColor(defaultSecondaryColor).
                position(position).
                // 边缘滑动距离
                        touchSize(CommonUtils.dpToPx(OrderListSearchActivity.this, 32)).
                        build();
        Slidr.attach(OrderListSearchActivity.this, mConfig);
    }

    /**
     * 创建搜索菜单
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.order_search_menu, menu);
        setupSearchView(menu);
        return true;
    }

    private void setupSearchView(Menu menu) {
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        // The search box is the action view of the action_search menu item, so it only exists once
        // the menu is inflated.
        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        searchView.setOnQueryTextListener(queryTextListener);
        String index = context.getResources().getString(R.string.order_search_query_hint_tips);
        searchView.setQueryHint(index);
        // Both calls keep the search field expanded, by default and immediately, instead of
        // starting collapsed as an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        // 根据屏幕尺寸进行适配
        if (null != displayMetrics) {
            applySearchWidthMedium();
            applySearchWidthSmall();
            applySearchWidthXxl();
        }
        searchEditText = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(android.R.color.white));
        searchEditText.setTextSize(14);
        searchMagIcon = searchView.findViewById(R.id.search_mag_icon);
        // Collapses the magnifier icon to zero width with no margins; the cast requires its parent
        // to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchMagIcon.getLayoutParams();
        lp.setMargins(0,0,0,0);
        lp.width = 0;
        searchMagIcon.setLayoutParams(lp);
    }

    private void applySearchWidthXxl() {
        // For example, 1440x2560 gets a 375dp max width, while 1440x2960 matches none of the
        // rules.
        if (1440 == displayMetrics.widthPixels && 2560 >= displayMetrics.heightPixels) {
            searchView.setMaxWidth((int) CommonUtils.dpToPx(context, 375));
        }
    }

    private void applySearchWidthSmall() {
        if (480 == displayMetrics.widthPixels && 854 == displayMetrics.heightPixels) {
            searchView.setMaxWidth((int) CommonUtils.dpToPx(context, 280));
        }
    }

    private void applySearchWidthMedium() {
        if (1080 == displayMetrics.widthPixels && 1800 == displayMetrics.heightPixels) {
            searchView.setMaxWidth((int) CommonUtils.dpToPx(context, 390));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * @param item the menu item that was selected
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only item id 1 finishes the screen; every other item still returns true, so the
        // selection is consumed without any action.
        switch (item.getItemId()) {
            case 1: {
                finish();
                break;
            }
        }
        return true;
    }

    /**
     * 空白页数据处理及展示
     * @param zhiDaOrderList
     * @return
     */
    private boolean checkResultEmpty(ZhiDaOrderList zhiDaOrderList) {
        // Returns false, after showing the empty placeholder, only when resultList has length 0,
        // and true whenever it has items, so a true result means there is data to show; resultList
        // must not be null.
        boolean result = true;
        if (zhiDaOrderList.resultList.length <= 0) {
            if (zhiDaOrderList.resultList.length != 0) {
            } else {
                showEmptyView();
                result = false;
            }
        }
        return result;
    }

    private boolean empty = false;

    /**
     * Shows one placeholder row on a white background: with no list yet it builds a one-item list
     * for replaceDataList, otherwise it hands the placeholder to replaceData; adapter must already
     * exist.
     */
    private void showEmptyView () {
        emptyEntity = new SearchEmptyEntity();
        // 置空白布局背景白色
        searchLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        if (dataList == null) {
            dataList = new ArrayList<>();
            dataList.add(emptyEntity);
            adapter.replaceDataList(dataList);
        } else {
            adapter.replaceData(emptyEntity);
        }
        empty = true;
    }

    /**
     * Hides the progress layout and stops the gif only when both views were injected, then always
     * closes the keyboard so the results are not covered.
     */
    private void hideLoading() {
        if ((progressBar != null) && (gifImage!=null)) {
            gifImage.stopAnimation();
            progressBar.setVisibility(View.GONE);
        }
        // 关闭键盘
        toggleSoftInput(true);
    }

    /**
     * Does nothing unless the input method manager is active; both branches use the search edit
     * frame's window token, looked up again on each call, so searchView must be non-null.
     */
    private void toggleSoftInput(boolean hide) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
            if (hide) {
                imm.hideSoftInputFromWindow(searchEditFrame.getWindowToken(), 0);
            } else {
                imm.showSoftInputFromInputMethod(searchEditFrame.getWindowToken(), 0);
            }
        }

    }

    private void showLoading() {
        if ((progressBar != null) && (gifImage!=null)) {
            gifImage.startAnimation();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 搜索框的监听器实现
     */
    private final SearchView.OnQueryTextListener queryTextListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone starts no search; only submitting triggers a lookup.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // 查询前显示loading图标
                    showLoading();
                    // 清空空白标签
                    empty = false;
                    // A query accepted by isMobileNo goes out as request code 1; anything else,
                    // such as an order number, goes out as request code 16.
                    if (CommonUtils.isMobileNo(query)) {
                        loadByMobile(query);
                    } else {
                        loadByOrderNo(query);
                    }

                    return true;
                }

                // 手机号查询
                private void loadByMobile(String query) {
                    DataParam param = OrderManagerHelper.getListByMobile(
                            context, loadDataListener, query);
                    // The listener passed into the DataParam receives LOAD_BY_MOBILE back as
                    // resultCode.
                    dataManager.loadData(LOAD_BY_MOBILE,  param, 2);
                }

                // 订单号查询
                private void loadByOrderNo(String query) {
                    DataParam param = OrderManagerHelper.getListByOrderNo(
                            context, loadDataListener, query);
                    dataManager.loadData(LOAD_BY_ORDER_NO, param, 2);
                }
            };

    /**
     * 点击及长按监听器
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Rows whose tag is a ZhiDaOrderInfo open the detail screen; a Button without such a
            // tag instead collapses the search view and, if the query is empty, focuses the edit
            // frame and shows the keyboard.
            Object object = view.getTag();
            if (object instanceof ZhiDaOrderList.ZhiDaOrderInfo) {
                // 打开订单详情页面
                openOrderDetail(object);
            } else if (view instanceof Button) {
                searchView.setIconified(true);
                if (TextUtils.isEmpty(searchView.getQuery())) {
                    if (searchEditFrame != null) {
                        searchEditFrame.setFocusable(true);
                        searchEditFrame.requestFocus();
                    }
                    toggleSoftInput(false);
                }
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Acts only when the adapter can supply a copy-area view; a long press on the copy
            // area is consumed even when the order number is empty, in which case no bubble
            // appears.
            if (adapter.obtainView(R.id.itemCopyArea, View.class) != null) {
                switch (v.getId()) {
                    case R.id.itemCopyArea:
                        if (!TextUtils.isEmpty(getOrderNo())) {
                            createPointerWindow(context).showAsPointer(v, POINTER_OFFSET);
                        }
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }
    };


    private PointerPopupWindow createPointerWindow(Context context) {
        // A new popup is built on every long press and kept in the field so the copy handler below
        // can dismiss it.
        pointerPopupWindow = PointerPopupWindow.getDefaultWindow(OrderListSearchActivity.this.context);
        TextView tv_content = PointerPopupWindow.getDefaultTextView(context);
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) OrderListSearchActivity.this.context.getSystemService(Context
                        .CLIPBOARD_SERVICE);
                // The order number is read again at tap time through getOrderNo, not captured when
                // the bubble was opened.
                clipboard.setText(getOrderNo());
                ToastUtils.showToast(OrderListSearchActivity.this.context,
                        R.string.order_copy_order_success_tip);
                pointerPopupWindow.dismiss();
            }
        });
        pointerPopupWindow.setContentView(tv_content);
        return pointerPopupWindow;
    }

    private CharSequence getOrderNo() {
        // Takes the text of whatever view the adapter returns for itemOrderNo.
        return adapter.obtainView(R.id.itemOrderNo, TextView.class).getText();
    }

    private void openOrderDetail(Object obj) {
        Intent intent = new Intent();
        // The detail id extra is added only when info.id is non-empty; without it the detail
        // screen is opened with no id.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZhiDaOrderList.ZhiDaOrderInfo info = (ZhiDaOrderList.ZhiDaOrderInfo) obj;
        if (!TextUtils.isEmpty(info.id)) {
            intent.putExtra("extra_order_detail_id", info.id);
        }
        ActivityUtils.startSlidrContactActivity(context,
                ActivityUtils.FrwBusType.raw_slidr_plugin_order_detail_list, null, intent);
    }

    public String entityToJson(View view) throws JSONException, IllegalAccessException{
        // The view's tag must be a ZhiDaOrderInfo or the cast throws; JsonUtils serializes it and
        // may throw the declared exceptions.
        ZhiDaOrderList.ZhiDaOrderInfo info = (ZhiDaOrderList.ZhiDaOrderInfo) view.getTag();
        final String json = JsonUtils.toJson(info);
        return json;
    }

    /**
     * 数据加载监听器实现
     */
    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataError(int resultCode, DataManager.DataError dataError) {
            // On a transport error the list is replaced by the placeholder, loading ends and a
            // toast carries the request code.
            showEmptyView();
            hideLoading();
            ZhiDaHelper.showErrorToast(context, dataError, "id=" + resultCode);
        }

        @Override
        public void onLoadDataComplete(int resultCode, List<?> data) {
            // Null or empty data skips straight to hideLoading, leaving the current list as it
            // was; only the first element is used as the result.
            if (data != null && data.size() > 0) {
                ZhiDaOrderList zhiDaOrderList = (ZhiDaOrderList) data.get(0);
                // A protocol-level error response is passed to checkUserValid, then handled like a
                // transport error.
                if (ZhiDaProtocol.isErrorResponse(zhiDaOrderList)) {
                    ZhiDaHelper.checkUserValid(context, zhiDaOrderList);
                    showEmptyView();
                    hideLoading();
                    ZhiDaHelper.showErrorToast(context, zhiDaOrderList, "id=" + resultCode);
                } else {
                    // Items present: grey background and a fresh list copied from resultList, so
                    // the adapter never shares the array itself.
                    if (checkResultEmpty(zhiDaOrderList)) {
                        // 置数据集背景为灰色
                        searchLayout.setBackgroundColor(context.getResources().getColor(R.color.general_bg_color));
                        dataList = new ArrayList<>();
                        dataList.addAll(Arrays.asList(zhiDaOrderList.resultList));
                        if (null != adapter) {
                            adapter.replaceDataList(dataList);
                        }
                    }
                }
            }
            hideLoading();
        }
    };

    @Override
    @OnClick(2131493797)
    public void onClick(View v) {
        // Only the errorReload view is handled; it opens the system settings screen so the user
        // can restore the network.
        switch (v.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(OrderListSearchActivity.this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter data and the gif, and the unsubscribe here pairs with the subscribe
        // in initNetworkState.
        clearAdapterData();
        super.onDestroy();
        clearGifImage();
        networkSubscriber.unsubscribe();
    }

    private void clearGifImage() {
        if (null != gifImage) {
            gifImage.clear();
        }
    }

    private void setNetErrorVisible(boolean isNetworkConnected) {
        if (null != netErrorView) {
            // Connected hides the network-error view; disconnected shows it.
            netErrorView.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
        }
    }
    private void clearAdapterData() {
        if (null != adapter) {
            adapter.replaceData(null);
        }
    }

    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber =
            new Subscribe<TplEventHub.OnNetworkAction>() {
                @Override
                public void onPublish(final TplEventHub.OnNetworkAction msg) {
                    TplEventHub.OnNetworkAction na = (TplEventHub.OnNetworkAction) msg;
                    handleNetworkAction(na);
                }

                private void handleNetworkAction(final TplEventHub.OnNetworkAction action) {
                    // Every network broadcast re-applies visibility from its isNetworkConnected
                    // flag.
                    setNetErrorVisible(action.isNetworkConnected);
                }
            };
}
