/*
 * Shows contacts as an expandable list of groups whose members are fetched lazily, 15 per page,
 * with pull-to-refresh, a loading dialog, status layouts and a remark-name editor. The view is
 * built in buildSelfContent. onActivityCreated then posts a delayed refresh, and refreshListener
 * sends the group-list request, whose reply reaches dataListener under REQUEST_GROUP_LIST.
 * Expanding a group sends its first page and reaching its last child sends later pages, both under
 * the id group position plus CHILD_REQUEST_OFFSET, so dataListener can tell the replies apart.
 * Per-group state sits in sparse arrays keyed by group position, and resetGroupState rebuilds them
 * after each group-list reply that has a result. Global and network events come through two
 * subscribers registered in buildSelfContent and released in onDestroy, and remark edits return
 * through onActivityResult.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.android.imbclient.adapters.ChatContactAdapter;
import com.baidu.android.imbclient.adapters.ChatContactAdapter.ChildViewHolder;
import com.baidu.android.imbclient.adapters.ChatContactAdapter.OnExpandableScrollLocationListener;
import com.baidu.android.imbclient.entity.ChildListInfo;
import com.baidu.android.imbclient.entity.ChildListInfo.CustomerEntity;
import com.baidu.android.imbclient.entity.GroupListInfo;
import com.baidu.android.imbclient.entity.GroupListInfo.GroupEntity;
import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.android.imbclient.ui.widget.dialog.MaterialDialog;
import com.baidu.android.imbclient.ui.widget.fgelv.FloatingGroupExpandableListView;
import com.baidu.android.imbclient.ui.widget.fgelv.FloatingGroupExpandableListView.OnScrollFloatingGroupListener;
import com.baidu.android.imbclient.ui.widget.fgelv.WrapperExpandableListAdapter;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager.DataError;
import com.baidu.clouda.mobile.manager.data.DataManager.OnLoadDataListener;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase.Mode;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase.OnRefreshListener;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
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

/**
 * 联系人列表
 *
 */
public class ChatContactFragment extends FrwFragment implements OnClickListener {

    /**
     * Taken from getContext() in onCreate, and again in buildSelfContent when that method inflates
     * the view itself; it is used for resources, toasts, dialogs and activity launches.
     */
    private Context context;

    /**
     * Set by onCreateView or by buildSelfContent; the builders of header, footer and loading views
     * need it to be non-null.
     */
    private LayoutInflater inflater;

    /**
     * Filled by ViewUtils.inject from the inflated layout, so the list calls here work only after
     * injection has run.
     */
    @ViewInject(R.id.contact_fragment_listview)
    private FloatingGroupExpandableListView groupListView;

    /**
     * Holds the group and child data; the group positions it uses are the keys of the sparse
     * arrays below.
     */
    private ChatContactAdapter contactAdapter;

    /**
     * Wraps contactAdapter for the floating-group list view; collapseAllGroups reads its group
     * count.
     */
    private WrapperExpandableListAdapter wrapperAdapter;

    /**
     * Modal dialog shown while a group's first page loads; later pages show a bottom row in the
     * group instead.
     */
    private MaterialDialog loadingDialog;

    private View loadingView;

    /**
     * Animated indicator inside loadingView, started and stopped together with the dialog and
     * cleared in clearBottomData.
     */
    private GifImageView loadingProgress;

    /**
     * Request description for the group list, with dataListener attached; it is rebuilt on
     * notifyZhiDaData before the next refresh.
     */
    private DataParam groupListParam;

    /**
     * Last group-list reply; it is kept when a later reply has no results, and it is read by
     * expandSingleGroup, resetGroupState and the visibility checks.
     */
    private GroupListInfo groupListInfo;

    /**
     * Last child page reply; only its customerList is used.
     */
    private ChildListInfo childListInfo;

    /**
     * Stays null until the first group-list reply that has a result; the status layouts and
     * onGroupExpanded treat null as nothing loaded yet.
     */
    private List<GroupEntity> groupEntities;

    /**
     * A new list for each child reply, holding only that page's customers.
     */
    private List<ZhiDaEntity> childEntities;

    /**
     * One BottomEntity per group position, reused as the loading row that sits below a group's
     * children while a later page loads.
     */
    private SparseArray<BottomEntity> bottomEntities = new SparseArray<BottomEntity>();

    /**
     * 分组是否可以加载
     */
    private SparseBooleanArray groupLoadable = new SparseBooleanArray();

    /**
     * 子列表是否正在加载
     */
    private SparseBooleanArray childLoading = new SparseBooleanArray();

    /**
     * 分组加载的页码
     */
    private SparseIntArray groupPageIndex = new SparseIntArray();

    /**
     * 后续页刚加载失败的分组，用户再次拖动列表前不再自动请求
     */
    private SparseBooleanArray pageFailed = new SparseBooleanArray();

    /**
     * 客户数量，默认0
     */
    private static final String ZERO_COUNT = "0";

    /**
     * Request id for the group list; child ids start at CHILD_REQUEST_OFFSET, so a child id never
     * equals it.
     */
    private static final int REQUEST_GROUP_LIST = 100;

    /**
     * Child request ids are groupPosition + 1000 and are decoded with % 1000: group 3 sends id
     * 1003, and 1003 % 1000 gives 3 back. The round trip holds only for positions 0 to 999.
     */
    private static final int CHILD_REQUEST_OFFSET = 1000;

    /**
     * Request code used when the remark dialog opens; onActivityResult does not check it and
     * reacts only to resultCode.
     */
    private static final int REMARK_REQUEST_CODE = 1;

    private static final boolean FLAG_TRUE = true;

    private static final boolean FLAG_FALSE = false;

    /**
     * Pages needed for a group at 15 customers per page, rounded up: 30 gives 2, 31 gives 2 plus 1
     * for the remainder, so 3, and 0 gives 0.
     */
    private static int pageCount(int customerCount) {
        int result = customerCount / 15;
        if (customerCount % 15 != 0) {
            result++;
        }
        return result;
    }

    /**
     * Set only when buildSelfContent or ensureViewCreated inflates the view itself, so that
     * onCreateView then returns that view instead of inflating again; the value is also sent as
     * extra_actions with the customer detail intent.
     */
    private boolean viewCreated = false;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment; frwContext is
     * then set only if buildSelfContent inflates the view itself.
     */
    public ChatContactFragment() {
    }

    /**
     * Stores the framework context whose data manager sends this fragment's requests.
     */
    public ChatContactFragment(FrwContext frwContext) {
        this.frwContext = frwContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Skips inflation when buildSelfContent has already built the view on its own, so the same
        // view and header are returned instead of being built twice.
        if (!viewCreated) {
            this.inflater = inflater;
            mFragmentView = this.inflater.inflate(R.layout.contact_fragment_main_layout, null);
            // Binds the @ViewInject fields and the @OnClick handler; buildSelfContent uses
            // groupListView and the status layouts right after.
            ViewUtils.inject(this, mFragmentView);
            // Runs with mFragmentView already set, so buildSelfContent skips its own inflation
            // branch.
            buildSelfContent();
        }
        return mFragmentView;
    }

    @Override
    protected void buildSelfContent() {
        // When called before any view exists, the view is inflated and injected here, and
        // viewCreated makes onCreateView return it unchanged later.
        if (mFragmentView == null) {
            viewCreated = true;
            context = getContext();
            frwContext = getFrwContext();
            inflater = LayoutInflater.from(context);
            mFragmentView = inflater.inflate(R.layout.contact_fragment_main_layout, null);
            ViewUtils.inject(this, mFragmentView);
        }
        // 初始化ListView的HeaderView
        View headerView = inflater.inflate(R.layout.contact_fragment_list_header_layout, groupListView, false);
        // The search box in the header goes to clickListener, which opens the search screen.
        headerView.findViewById(R.id.searchContainer).setOnClickListener(clickListener);
        // The header is item 0 of the list, and onScroll uses that to decide when pull-to-refresh
        // is allowed.
        groupListView.addHeaderView(headerView);
        // 初始化ListView的FooterView
        View footerView = inflater.inflate(R.layout.contact_fragment_footer_layout, groupListView, false);
        groupListView.addFooterView(footerView);
        // 设置子元素分割线
        Drawable childDrawable = context.getResources().getDrawable(R.color.bd_im_contact_fgelv_group_divider_color);
        groupListView.setChildDivider(childDrawable);
        // 初始化Loading框
        loadingView = inflater.inflate(R.layout.bd_im_dialog_contact_loading_layout, groupListView, false);
        loadingProgress = (GifImageView) loadingView.findViewById(R.id.itemProgress);
        // showLoading and dismissLoading act only once both this dialog and loadingProgress are
        // set.
        loadingDialog = new MaterialDialog(context).setContentView(loadingView);
        // 初始化适配器
        contactAdapter = new ChatContactAdapter(context);
        contactAdapter.setOnExpandableScrollLocationListener(scrollLocationListener);
        contactAdapter.setOnClickListener(clickListener);
        // The list gets the wrapper, while data changes are made on contactAdapter.
        wrapperAdapter = new WrapperExpandableListAdapter(contactAdapter);
        groupListView.setAdapter(wrapperAdapter);
        groupListView.setGroupIndicator(null);
        // The scroll listener clears page failures on drags and toggles pull-to-refresh; the
        // expand listener below starts first-page loads.
        groupListView.setOnScrollListener(scrollListener);
        groupListView.setOnScrollFloatingGroupListener(floatingGroupListener);
        groupListView.setOnGroupExpandListener(groupExpandListener);
        // Both subscriptions use the application context and stay active until onDestroy, so
        // events can arrive while the fragment is not in front.
        globalActionSubscriber.subsribe(context.getApplicationContext());
        networkSubscriber.subsribe(context.getApplicationContext());
        // Shows the no-network banner at once instead of waiting for the first network event.
        updateNoNetworkLayout(CrmApplication.isNetworkConnected());
    }

    @SuppressLint("InflateParams")
    private void ensureViewCreated() {
        if (mFragmentView == null) {
            viewCreated = true;
            context = getContext();
            frwContext = getFrwContext();
            inflater = LayoutInflater.from(context);
            mFragmentView = inflater.inflate(R.layout.contact_fragment_main_layout, null);
            ViewUtils.inject(this, mFragmentView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshLayout is injected from the view, so it is null if no view was built, and then
        // nothing is requested here.
        if (refreshLayout != null) {
            // 初始化下拉刷新
            refreshLayout.setOnRefreshListener(refreshListener);
            // 初始化请求
            groupListParam = ContactHelper.getGroupListParam(context, dataListener);
            // 延迟启动刷新
            refreshLayout.postDelayed(refreshRunnable, 300);
        }
    }

    /**
     * Same adapter and listener setup as buildSelfContent; each call installs a new, empty
     * ChatContactAdapter, so rows loaded before are no longer shown.
     */
    private void initAdapter() {
        contactAdapter = new ChatContactAdapter(context);
        contactAdapter.setOnExpandableScrollLocationListener(scrollLocationListener);
        contactAdapter.setOnClickListener(clickListener);
        wrapperAdapter = new WrapperExpandableListAdapter(contactAdapter);
        groupListView.setAdapter(wrapperAdapter);
        groupListView.setGroupIndicator(null);
        groupListView.setOnScrollListener(scrollListener);
        groupListView.setOnScrollFloatingGroupListener(floatingGroupListener);
        groupListView.setOnGroupExpandListener(groupExpandListener);
    }

    /**
     * Same steps as onActivityCreated: attach refreshListener, build groupListParam and post
     * refreshRunnable after 300 ms.
     */
    private void initRefresh() {
        if (refreshLayout != null) {
            // 初始化下拉刷新
            refreshLayout.setOnRefreshListener(refreshListener);
            // 初始化请求
            groupListParam = ContactHelper.getGroupListParam(context, dataListener);
            // 延迟启动刷新
            refreshLayout.postDelayed(refreshRunnable, 300);
        }
    }

    /**
     * Restores PULL_FROM_START first, because onScroll sets Mode.DISABLED whenever the list is
     * away from its top; the isRefreshing check stops repeated events from restarting a running
     * refresh.
     */
    private void startRefresh() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setMode(Mode.PULL_FROM_START);
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * Ends the spinner only if one is showing; a group reply passes true and a group error passes
     * false.
     */
    private void finishRefresh(boolean success) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete(success);
        }
    }

    /**
     * 请求分组数据
     * @param requestId
     * @param param
     */
    private void requestGroupData(int requestId, DataParam param) {
        // Replies go to the OnLoadDataListener that was attached when param was built.
        frwContext.getDataManager().loadData(requestId, param, 2);
    }

    /**
     * 请求子列表数据
     * @param requestId
     * @param param
     */
    private void requestChildData(int requestId, DataParam param) {
        // requestId must be groupPosition + CHILD_REQUEST_OFFSET so that dataListener can recover
        // the group.
        frwContext.getDataManager().loadData(requestId, param, 2);
    }

    /**
     * 展开某组时加载数据
     * @param groupPosition
     */
    private void onGroupExpanded(int groupPosition) {
        // A null list means no group reply has been stored yet, so a tip is shown instead of
        // loading anything.
        if (groupEntities != null) {
            // SparseBooleanArray returns false and SparseIntArray returns 0 for keys never set, so
            // a position that resetGroupState never set is not loaded.
            boolean loadable = groupLoadable.get(groupPosition);
            int currentPage = groupPageIndex.get(groupPosition);
            // loadable stays true only until the first page is requested, so expanding an already
            // loaded group again sends nothing; a failed first page sets it back to true.
            if (loadable) {
                GroupEntity entity = contactAdapter.getGroup(groupPosition);
                // 验证数据
                if (entity == null || TextUtils.isEmpty(entity.groupid)) {
                    // Returning here leaves the group loadable, so a later expand tries again.
                    return;
                }
                // 标志不能再加载
                groupLoadable.put(groupPosition, FLAG_FALSE);
                // 当Entity.customer_count等于0时不请求数据
                if (!TextUtils.equals(entity.customer_count, ZERO_COUNT)) {
                    // A group whose count is the string "0" is marked loaded without a request and
                    // stays that way until the next group-list reply resets it; after a reset
                    // currentPage is 1.
                    loadGroupPage(entity, currentPage, groupPosition, FLAG_TRUE);
                }
            }
        } else {
            // Shown when a group is expanded before any group list has arrived.
            ToastUtils.showToast(context, getStringById(R.string.bd_im_contact_refresh_list_error_tips));
        }
    }

    /**
     * 加载分页数据
     * @param entity
     * @param pageIndex
     * @param groupPosition
     * @param isFirstPage
     */
    private void loadGroupPage(GroupEntity entity, int pageIndex, int groupPosition, boolean isFirstPage) {
        // 显示Loading样式 如果第一页则显示主框为MaterialDialog，否则为添加一个底部Item
        if (isFirstPage) {
            // For the first page the group is still empty, so a modal dialog covers the list.
            showLoading();
        } else {
            // For later pages the group's single BottomEntity is created once and appended as the
            // last child, which gives the loading row; removeBottomData takes it off when the
            // reply or error arrives.
            BottomEntity localEntity = bottomEntities.get(groupPosition);
            if (localEntity == null) {
                localEntity = new BottomEntity();
                bottomEntities.put(groupPosition, localEntity);
            }
            contactAdapter.addChildBottomData(groupPosition, localEntity);
        }
        // 标志正在加载
        childLoading.put(groupPosition, FLAG_TRUE);
        // Builds the child query from the group id, the page number added by appendPnQuery and
        // dataListener, then adds the hash parameters to the finished param.
        DataParam.Builder builder = ContactHelper.buildDefaultChildParam(context);
        // 添加一些基本的查询条件
        builder = ContactHelper.appendGroupIdQuery(builder, entity.groupid);
        builder = ContactHelper.appendPnQuery(builder, pageIndex);
        DataParam param = ContactHelper.appendListener(builder, dataListener);
        // 追加特殊参数
        ContactHelper.appendHashParam(context, param);
        // 请求数据
        requestChildData(groupPosition + CHILD_REQUEST_OFFSET, param);
    }

    /**
     * 收起所有组
     * @param adapter
     */
    private void collapseAllGroups(WrapperExpandableListAdapter adapter) {
        // The count is read on each pass; collapsing does not change it.
        for (int groupPosition = 0; groupPosition < adapter.getGroupCount(); groupPosition++) {
            groupListView.collapseGroup(groupPosition);
        }
    }

    /**
     * 初始化列表，添加HeaderView，FooterView，分割线和Loading框
     */
    private void setupListViews() {
        // 初始化ListView的HeaderView
        View headerView = inflater.inflate(R.layout.contact_fragment_list_header_layout, groupListView, false);
        headerView.findViewById(R.id.searchContainer).setOnClickListener(clickListener);
        groupListView.addHeaderView(headerView);
        // 初始化ListView的FooterView
        View footerView = inflater.inflate(R.layout.contact_fragment_footer_layout, groupListView, false);
        groupListView.addFooterView(footerView);
        // 设置子元素分割线
        Drawable childDrawable = context.getResources().getDrawable(R.color.bd_im_contact_fgelv_group_divider_color);
        groupListView.setChildDivider(childDrawable);
        // 初始化Loading框
        loadingView = inflater.inflate(R.layout.bd_im_dialog_contact_loading_layout, groupListView, false);
        loadingProgress = (GifImageView) loadingView.findViewById(R.id.itemProgress);
        loadingDialog = new MaterialDialog(context).setContentView(loadingView);
    }

    private void showLoading() {
        // Both views exist only after buildSelfContent, setupListViews or createLoadingDialog;
        // before that the call does nothing.
        if (loadingDialog != null && loadingProgress != null) {
            loadingProgress.startAnimation();
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        // Called after each child reply or error, also for later pages that never showed the
        // dialog.
        if (loadingDialog != null && loadingProgress != null) {
            loadingProgress.stopAnimation();
            loadingDialog.dismiss();
        }
    }

    /**
     * 构建Loading框
     */
    private void createLoadingDialog() {
        // Builds the same dialog as buildSelfContent and replaces the three fields it sets.
        loadingView = inflater.inflate(R.layout.bd_im_dialog_contact_loading_layout, groupListView, false);
        loadingProgress = (GifImageView) loadingView.findViewById(R.id.itemProgress);
        loadingDialog = new MaterialDialog(context).setContentView(loadingView);
    }

    /**
     * 设置子元素分割线
     */
    private void setupChildDivider() {
        // Uses a colour resource as the divider drawable, the same as buildSelfContent.
        Drawable childDrawable = context.getResources().getDrawable(R.color.bd_im_contact_fgelv_group_divider_color);
        groupListView.setChildDivider(childDrawable);
    }

    /**
     * 在列表底部添加FooterView
     */
    private void addFooterView() {
        // Each call adds one more footer to the list.
        View footerView = inflater.inflate(R.layout.contact_fragment_footer_layout, groupListView, false);
        groupListView.addFooterView(footerView);
    }

    /**
     * 在列表顶部添加一个搜索框View
     */
    private void addHeaderView() {
        // Each call adds one more search header, wired to clickListener like the one from
        // buildSelfContent.
        View headerView = inflater.inflate(R.layout.contact_fragment_list_header_layout, groupListView, false);
        headerView.findViewById(R.id.searchContainer).setOnClickListener(clickListener);
        groupListView.addHeaderView(headerView);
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
        super.onDestroy();
        // Empties the per-group bottom rows and clears the animated indicator.
        clearBottomData();
        // Cancels a 300 ms refresh that has not run yet, so startRefresh does not run after
        // destruction.
        refreshLayout.removeCallbacks(refreshRunnable);
        // Pairs with the subscribe calls in buildSelfContent; without these calls the subscribers
        // would keep getting events after the fragment is gone.
        globalActionSubscriber.unsubscribe();
        networkSubscriber.unsubscribe();
    }

    private void clearBottomData() {
        if (bottomEntities != null) {
            bottomEntities.clear();
        }
        if (loadingProgress != null) {
            loadingProgress.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = null;
        // Only resultCode is checked, so results for any request code are handled here; codes
        // other than OK and CANCELED are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                intent = data;
                if (intent != null) {
                    // -1 is the default when an extra is missing, and both positions must be
                    // present for a row to be updated.
                    int goupPosition = intent.getIntExtra("extra_group_position", -1);
                    int childPosition = intent.getIntExtra("extra_child_position", -1);
                    String remarkName = intent.getStringExtra("extra_remark_string");
                    if (goupPosition != -1 && childPosition != -1) {
                        // A returned remark equal to "special_key_value" is stored and published
                        // as an empty remark.
                        if (TextUtils.equals(remarkName, "special_key_value")) {
                            remarkName = "";
                        }
                        ZhiDaEntity entity = contactAdapter.getChild(goupPosition, childPosition);
                        // Only CustomerEntity rows carry a remark; the entity in memory, the saved
                        // copy and the published action all get the same value, keyed by appId, uk
                        // and uid.
                        if (entity != null && entity instanceof CustomerEntity) {
                            CustomerEntity customerEntity = (CustomerEntity) entity;
                            customerEntity.remarkName = remarkName;
                            ContactHelper.saveRemarkNameById(context, customerEntity.appId, customerEntity.uk,
                                    customerEntity.uid, remarkName, customerEntity.portrait);
                            ContactHelper.publishRemarkNameChangedAction(context, customerEntity.appId, customerEntity.uk,
                                    customerEntity.uid, remarkName, customerEntity.portrait);
                        }
                    }
                    // The list is redrawn whenever OK data came back, even if the positions were
                    // missing and nothing changed.
                    contactAdapter.notifyDataSetChanged();
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * Same update as the RESULT_OK branch of onActivityResult but without notifyDataSetChanged, so
     * the caller has to redraw the list.
     */
    private void saveRemarkName(Intent intent) {
        int goupPosition = intent.getIntExtra("extra_group_position", -1);
        int childPosition = intent.getIntExtra("extra_child_position", -1);
        String remarkName = intent.getStringExtra("extra_remark_string");
        if (goupPosition != -1 && childPosition != -1) {
            if (TextUtils.equals(remarkName, "special_key_value")) {
                remarkName = "";
            }
            ZhiDaEntity entity = contactAdapter.getChild(goupPosition, childPosition);
            if (entity != null && entity instanceof CustomerEntity) {
                CustomerEntity customerEntity = (CustomerEntity) entity;
                customerEntity.remarkName = remarkName;
                ContactHelper.saveRemarkNameById(context, customerEntity.appId, customerEntity.uk, customerEntity.uid,
                        remarkName, customerEntity.portrait);
                ContactHelper.publishRemarkNameChangedAction(context, customerEntity.appId, customerEntity.uk,
                        customerEntity.uid, remarkName, customerEntity.portrait);
            }
        }
    }

    private String getStringById(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Pull-to-refresh container; it is null until the view is injected, and onActivityCreated
     * schedules nothing without it.
     */
    @ViewInject(R.id.swipeRefreshLayout)
    private PullToRefreshFrameLayout refreshLayout;

    /**
     * Banner switched by updateNoNetworkLayout from the network state.
     */
    @ViewInject(R.id.nonetworkLayout)
    private View noNetworkLayout;

    /**
     * Shown when a group reply brings no group list, the device is online and no list was stored
     * before.
     */
    @ViewInject(R.id.refreshEmptyLayout)
    private ViewGroup refreshEmptyLayout;

    /**
     * Shown only when no group list is stored and the device is offline.
     */
    @ViewInject(R.id.networkErrorLayout)
    private ViewGroup networkErrorLayout;

    private void updateNoNetworkLayout(boolean isConnected) {
        if (noNetworkLayout != null) {
            // GONE when connected, so the banner takes no space in the layout.
            noNetworkLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        }
    }

    private void updateNetworkErrorLayout() {
        if (networkErrorLayout != null) {
            // Uses CommonUtils.isNetworkConnected, while the other checks here use
            // CrmApplication.isNetworkConnected.
            boolean isConnected = CommonUtils.isNetworkConnected(context);
            // Once a group list is stored, the error layout stays hidden even offline, so the
            // loaded data stays in view.
            if (groupEntities == null) {
                networkErrorLayout.setVisibility(!isConnected ? View.VISIBLE : View.INVISIBLE);
            } else {
                networkErrorLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateRefreshEmptyLayout(boolean tag) {
        // Acts only while no group list is stored and the device is online; offline, the empty
        // layout keeps its state.
        if (refreshEmptyLayout != null && groupEntities == null) {
            boolean isConnected = CrmApplication.isNetworkConnected();
            if (isConnected) {
                refreshEmptyLayout.setVisibility(tag ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private void setGroupListVisible(boolean visible) {
        if (groupListView != null) {
            // INVISIBLE rather than GONE, so the list keeps its space in the layout.
            groupListView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Used for the data manager; it is set by the second constructor or, when buildSelfContent
     * inflates the view itself, from getFrwContext.
     */
    private FrwContext frwContext;

    @OnClick({ R.id.errorReload })
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(getContext());
                break;
        }
    }

    /**
     * 1.分组下拉刷新回调 2.启动逻辑
     */
    private OnRefreshListener<FrameLayout> refreshListener = new OnRefreshListener<FrameLayout>() {
        @Override
        public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
            // Sends the group list request with the current groupListParam; dataListener gets the
            // reply under REQUEST_GROUP_LIST and ends the spinner there.
            frwContext.getDataManager().loadData(REQUEST_GROUP_LIST, groupListParam, 2);
        }
    };
    /**
     * Posted 300 ms after onActivityCreated and removed again in onDestroy.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            startRefresh();
        }
    };

    /**
     * 请求监听
     */
    private OnLoadDataListener dataListener = new OnLoadDataListener() {
        @Override
        public void onLoadDataComplete(int id, List<?> results) {
            // This branch is the group list reply; any other id is a child page for group id %
            // CHILD_REQUEST_OFFSET.
            if (id == REQUEST_GROUP_LIST) {
                // 请求分组列表数据
                if (results != null && results.size() > 0) {
                    // Only the first result is used, and it is cast to GroupListInfo.
                    groupListInfo = (GroupListInfo) results.get(0);
                    // An error response is checked and logged but still handled below, so any
                    // group_list it carries is shown.
                    if (ZhiDaProtocol.isErrorResponse(groupListInfo)) {
                        ZhiDaHelper.checkUserValid(context, groupListInfo);
                        LogUtils.d2("debug_api", "error_code=" + groupListInfo.errorCode + ",error_msg="
                            + groupListInfo.errorMsg + ",id=" + id);
                    }
                    if (groupListInfo != null) {
                        // A null group_list gives an empty list that is not null, and that still
                        // counts as loaded for the status layouts.
                        groupEntities = new ArrayList<GroupEntity>();
                        if (groupListInfo.group_list != null) {
                            groupEntities.addAll(Arrays.asList(groupListInfo.group_list));
                        }
                        contactAdapter.replaceGroupList(groupEntities);
                        // Every group becomes loadable again at page 1 and any loading or failure
                        // state is dropped, which matches the cleared child lists below.
                        resetGroupState();
                    }
                }
                // Runs even when the reply had no results: all groups collapse and the adapter's
                // child lists are cleared.
                collapseAllGroups(wrapperAdapter);
                contactAdapter.clearAllChildList();
                // groupListInfo can be an earlier reply here when this one had no results.
                if (groupListInfo != null && groupListInfo.group_list != null) {
                    updateNetworkErrorLayout();
                    updateRefreshEmptyLayout(FLAG_FALSE);
                    setGroupListVisible(FLAG_TRUE);
                } else {
                    updateRefreshEmptyLayout(FLAG_TRUE);
                }
                finishRefresh(FLAG_TRUE);
                // Runs after the adapter holds the new groups, because onGroupExpanded reads the
                // group from the adapter.
                expandSingleGroup();
            } else {
                // 请求子列表数据
                int groupPosition = id % CHILD_REQUEST_OFFSET;
                if (results != null && results.size() > 0) {
                    childListInfo = (ChildListInfo) results.get(0);
                    if (childListInfo != null) {
                        // The loading row comes off before the new page is added, so it does not
                        // end up between pages.
                        removeBottomData(groupPosition);
                        childEntities = new ArrayList<ZhiDaEntity>();
                        if (childListInfo.customerList != null) {
                            childEntities.addAll(Arrays.asList(childListInfo.customerList));
                        }
                        // Hands this page's customers to the adapter for the group; child lists
                        // are cleared only in the group-list branch.
                        contactAdapter.addChildList(groupPosition, childEntities);
                    }
                }
                dismissLoading();
                // Clearing the flag lets onBottomWhenScrolled ask for the next page; it is cleared
                // even when the reply had no results.
                childLoading.put(groupPosition, FLAG_FALSE);
            }
        }

        @Override
        public void onLoadDataError(int id, DataError error) {
            // A failed group list only ends the spinner and updates the error layout; groups
            // already shown stay as they are.
            if (id == REQUEST_GROUP_LIST) {
                // 请求分组列表数据
                finishRefresh(false);
                updateNetworkErrorLayout();
            } else {
                // Same decoding as in the success branch.
                int groupPosition = id % CHILD_REQUEST_OFFSET;
                // When the first page fails, the group is reopened and collapsed, so the next
                // expand sends the request again. A failed later page steps its index back, removes
                // its bottom item and is asked for again after the next drag.
                if (groupPageIndex.get(groupPosition) == 1) {
                    groupLoadable.put(groupPosition, FLAG_TRUE);
                    groupListView.collapseGroup(groupPosition);
                } else if (groupPageIndex.get(groupPosition) > 1) {
                    // Example: page 3 fails, so the index goes back to 2, and after the next drag,
                    // reaching the bottom asks for page 3 again.
                    groupPageIndex.put(groupPosition, groupPageIndex.get(groupPosition) - 1);
                    pageFailed.put(groupPosition, FLAG_TRUE);
                }
                dismissLoading();
                childLoading.put(groupPosition, FLAG_FALSE);
                removeBottomData(groupPosition);
                // Error codes other than 5, 6 and 7 keep this general connection tip.
                String tips = getStringById(R.string.bd_im_contact_refresh_list_connect_tips);
                switch (error.getErrorCode()) {
                    case 5: // 网络问题
                        tips = getStringById(R.string.bd_im_contact_refresh_list_server_http_tips);
                        break;
                    case 6: // 请求超时
                        tips = getStringById(R.string.bd_im_contact_refresh_list_connect_time_out_tips);
                        break;
                    case 7: // 数据为空
                        tips = getStringById(R.string.bd_im_contact_refresh_list_empty_tips);
                        break;
                }
                ToastUtils.showToast(context, tips);
            }
        }

        /**
         * 根据错误码提示
         * @param error
         */
        private void showErrorTips(DataError error) {
            // Same mapping from code to tip as the child branch of onLoadDataError.
            String tips = getStringById(R.string.bd_im_contact_refresh_list_connect_tips);
            switch (error.getErrorCode()) {
                case 5:
                    tips = getStringById(R.string.bd_im_contact_refresh_list_server_http_tips);
                    break;
                case 6:
                    tips = getStringById(R.string.bd_im_contact_refresh_list_connect_time_out_tips);
                    break;
                case 7:
                    tips = getStringById(R.string.bd_im_contact_refresh_list_empty_tips);
                    break;
            }
            ToastUtils.showToast(context, tips);
        }

        /**
         * 只有一组时展开该组
         */
        private void expandSingleGroup() {
            // With exactly one group, onGroupExpanded(0) sends its first page and clears its
            // loadable flag, so the expand listener that expandGroup fires finds nothing left to
            // load.
            if (groupListInfo != null && groupListInfo.group_list != null && groupListInfo.group_list.length == 1) {
                onGroupExpanded(0);
                groupListView.expandGroup(0);
            }
        };

        /**
         * 删除底部数据
         * @param groupPosition
         */
        private void removeBottomData(int groupPosition) {
            // Removes the row only if one was ever made for this group; the entity stays in
            // bottomEntities for reuse.
            if (bottomEntities != null && bottomEntities.get(groupPosition) != null) {
                contactAdapter.removeChildBottomData(groupPosition, bottomEntities.get(groupPosition));
            }
        };

        /**
         * 重置所有组状态
         */
        private void resetGroupState() {
            // Positions can differ with each new list, so state keyed by old positions is dropped
            // before the new groups are set up.
            groupLoadable.clear();
            childLoading.clear();
            groupPageIndex.clear();
            pageFailed.clear();
            if (groupListInfo != null && groupListInfo.group_list != null) {
                for (int i = 0; i < groupListInfo.group_list.length; i++) {
                    // Each group starts loadable, not loading and at page 1, which is the page
                    // onGroupExpanded asks for first.
                    groupLoadable.put(i, FLAG_TRUE);
                    childLoading.put(i, FLAG_FALSE);
                    groupPageIndex.put(i, 1);
                }
            }
        };
    };

    private OnExpandableScrollLocationListener scrollLocationListener = new OnExpandableScrollLocationListener() {
        @Override
        public void onBottomWhenScrolled(int groupPosition, int childPosition, View convertView) {
            // Entry point for later pages, registered on contactAdapter in buildSelfContent.
            boolean loading = childLoading.get(groupPosition);
            // 正在加载，或上一页刚失败且尚未再次拖动
            if (loading || pageFailed.get(groupPosition)) {
                // Skips while a page is in flight or after a later page has just failed and no
                // drag has cleared pageFailed yet.
                return;
            }
            // 网络不可用
            if (!CrmApplication.isNetworkConnected()) {
                // Offline, nothing is sent and the page index stays the same, so the next time the
                // bottom is reached it tries again.
                return;
            }
            // 获得当前页码
            int currentPageIndex = groupPageIndex.get(groupPosition);
            GroupEntity entity = contactAdapter.getGroup(groupPosition);
            // 获得总页码
            int customerCount = Integer.parseInt(entity.customer_count);
            int pageCount = pageCount(customerCount);
            // 添加页码
            currentPageIndex++;
            // 是否存在下一页
            boolean isNext = currentPageIndex <= pageCount;
            // Example with 31 customers: at page 2 the next index 3 is within 3 pages and gets
            // loaded; at page 3 the next index 4 is past the end and nothing is sent.
            if (isNext) {
                // The page index is advanced before the request. dataListener steps it back if a
                // later page fails.
                groupPageIndex.put(groupPosition, currentPageIndex);
                loadGroupPage(entity, currentPageIndex, groupPosition, false);
            }
        }

        /**
         * 加载下一页
         * @param groupPosition
         */
        private void loadNextPage(int groupPosition) {
            // Same rule as onBottomWhenScrolled but without the pageFailed check;
            // hasNextPage(current, count) is the same test as current + 1 <= pageCount.
            if (!childLoading.get(groupPosition) && CrmApplication.isNetworkConnected()) {
                int currentPageIndex = groupPageIndex.get(groupPosition);
                GroupEntity entity = contactAdapter.getGroup(groupPosition);
                int customerCount = Integer.parseInt(entity.customer_count);
                int nextPageIndex = currentPageIndex + 1;
                if (hasNextPage(currentPageIndex, customerCount)) {
                    groupPageIndex.put(groupPosition, nextPageIndex);
                    loadGroupPage(entity, nextPageIndex, groupPosition, false);
                }
            }
        }

        /**
         * 当前页之后是否还有下一页
         * @param pageIndex
         * @param customerCount
         */
        private boolean hasNextPage(int pageIndex, int customerCount) {
            // Example: page 2 of 31 customers (3 pages) gives true, and page 3 gives false.
            return pageIndex < pageCount(customerCount);
        }
    };

    private OnGroupExpandListener groupExpandListener = new OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Fires when the user expands a group and on expandGroup calls, including the one in
            // expandSingleGroup.
            onGroupExpanded(groupPosition);
        }
    };

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A finger drag clears every recent page failure, so later pages can be asked for
            // again at the bottom; flings and idle states leave the failures set.
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                pageFailed.clear();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Item 0 is the search header, so pull-to-refresh is allowed only at the very top;
            // startRefresh switches the mode back before it refreshes.
            if (firstVisibleItem == 0) {
                // 当列表滚动到第一个item时 恢复下拉刷新
                refreshLayout.setMode(Mode.PULL_FROM_START);
            } else {
                // 当列表没有滚动到第一个item时 禁止下拉刷新
                refreshLayout.setMode(Mode.DISABLED);
            }
        }
    };

    /**
     * 1.当浮动视图滚动时回调 2.用于绘制滚动时的浮动视图内容
     */
    private OnScrollFloatingGroupListener floatingGroupListener = new OnScrollFloatingGroupListener() {
        @Override
        public void onScrollFloatingGroupListener(View floatingGroupView, int scrollY) {
            // Fraction of the floating group scrolled away, with scrollY at 0 or below; a height
            // of 100 and scrollY of -50 give 0.5.
            float progress = (float) -scrollY / floatingGroupView.getHeight();
            int startColor = 0xFF3D474F;
            int endColor = 0xFFFFFFFF;
            // Each channel moves in a straight line from the start colour to white: red goes from
            // 0x3D (61) toward 255, so at 0.5 it is 61 + 194 * 0.5 = 158.
            int redColorProgress = (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor))
                * progress);
            int greenColorProgress = (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor))
                * progress);
            int blueColorProgress = (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor))
                * progress);
            int color = Color.argb(255, redColorProgress, greenColorProgress, blueColorProgress);
            ImageView image = (ImageView) floatingGroupView.findViewById(R.id.item_group_expanded_image);
            // SRC_ATOP tints the expand indicator of the floating group with the blended colour.
            image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    };

    /**
     * item点击事件和滑动布局点击监听
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.itemChildLayout:
                    // Child rows carry their ChildViewHolder as tag, and it gives the group and
                    // child positions of the row.
                    if (view.getTag() instanceof ChildViewHolder) {
                        int groupPosition = -1;
                        int childPosition = -1;
                        ChildViewHolder holder = (ChildViewHolder) view.getTag();
                        groupPosition = holder.getGroupPosition();
                        childPosition = holder.getChildPosition();
                        ZhiDaEntity entity = contactAdapter.getChild(groupPosition, childPosition);
                        if (entity != null && entity instanceof CustomerEntity) {
                            CustomerEntity childEntity = (CustomerEntity) entity;
                            if (childEntity != null) {
                                // The detail screen gets a SimpleCustomerEntity built from the
                                // adapter's customer record for appId, uk and uid together with
                                // the row entity; nothing opens if that gives null.
                                SimpleCustomerEntity data = SimpleCustomerEntity.fromCustomerEntity(
                                    contactAdapter.getCustomerEntity(childEntity.appId, childEntity.uk,
                                        childEntity.uid), childEntity);
                                if (data != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_data", data);
                                    // viewCreated is sent as the extra_actions flag.
                                    intent.putExtra("extra_actions", viewCreated);
                                    ActivityUtils.startSlidrContactActivity(context,
                                        ActivityUtils.FrwBusType.raw_slidr_customer_detail, null, intent);
                                }
                            }
                        }
                    }
                    break;
                case R.id.searchContainer:
                    // The search header opens the customer search screen.
                    ActivityUtils.startSlidrSearchActivity(context, ActivityUtils.FrwBusType.raw_slidr_customer_search,
                        null, null);
                    break;
                case R.id.contact_list_child_item_remark:
                    // The remark button sits inside the row, so the row's tag is read from the
                    // button's parent.
                    View itemView = (View) view.getParent();
                    if (itemView.getTag() instanceof ChildViewHolder) {
                        ChildViewHolder holder = (ChildViewHolder) itemView.getTag();
                        int groupPosition = holder.getGroupPosition();
                        int childPosition = holder.getChildPosition();
                        Intent intent = new FrwIntent.Builder(context, null)
                            .setString("extra_remark_string", holder.getRemarkName())
                            .setString("extra_remark_id", holder.getZhiDaId())
                            .setInt("extra_group_position", groupPosition).setInt("extra_child_position", childPosition)
                            .build();
                        // Started with this fragment as target so that the result reaches
                        // onActivityResult, which applies the returned remark to the same
                        // positions.
                        ActivityUtils.startDialogActivityForResult(getActivity(), ChatContactFragment.this,
                            ActivityUtils.FrwBusType.raw_dialog_remark_name, null, intent, REMARK_REQUEST_CODE);
                    }
                    break;
            }
        }

        /**
         * 打开备注名对话框
         * @param itemView
         */
        private void startRemarkDialog(View itemView) {
            // Casts the tag without checking its type; the click handler checks it before doing
            // the same steps.
            ChildViewHolder holder = (ChildViewHolder) itemView.getTag();
            int groupPosition = holder.getGroupPosition();
            int childPosition = holder.getChildPosition();
            Intent intent = new FrwIntent.Builder(context, null)
                .setString("extra_remark_string", holder.getRemarkName())
                .setString("extra_remark_id", holder.getZhiDaId())
                .setInt("extra_group_position", groupPosition).setInt("extra_child_position", childPosition)
                .build();
            ActivityUtils.startDialogActivityForResult(getActivity(), ChatContactFragment.this,
                ActivityUtils.FrwBusType.raw_dialog_remark_name, null, intent, REMARK_REQUEST_CODE);
        }

        /**
         * 打开客户详情
         * @param view
         */
        private void startCustomerDetail(View view) {
            // Same lookup as the itemChildLayout case, without the check on the tag's type.
            ChildViewHolder holder = (ChildViewHolder) view.getTag();
            ZhiDaEntity entity = contactAdapter.getChild(holder.getGroupPosition(), holder.getChildPosition());
            if (entity != null && entity instanceof CustomerEntity) {
                CustomerEntity childEntity = (CustomerEntity) entity;
                if (childEntity != null) {
                    SimpleCustomerEntity data = SimpleCustomerEntity.fromCustomerEntity(
                        contactAdapter.getCustomerEntity(childEntity.appId, childEntity.uk, childEntity.uid),
                        childEntity);
                    if (data != null) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_data", data);
                        intent.putExtra("extra_actions", viewCreated);
                        ActivityUtils.startSlidrContactActivity(context,
                            ActivityUtils.FrwBusType.raw_slidr_customer_detail, null, intent);
                    }
                }
            }
        }
    };

    /**
     * 全局广播 包括数据刷新、星标、会话和备注名变更
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public void onPublish(TplEventHub.OnGlobalAction post) {
            // The tag of msg.params names the action; a tag that gives no enum value is ignored.
            TplEventHub.OnGlobalAction msg = (TplEventHub.OnGlobalAction) post;
            if (msg.params != null) {
                TplEventHub.CrmParamType action = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                    msg.params.getTag());
                if (action != null) {
                    switch (action) {
                        case notifyZhiDaData:
                            // groupListParam is rebuilt before the refresh so the next group
                            // request uses the new parameters.
                            groupListParam = ContactHelper.getGroupListParam(context, dataListener);
                            startRefresh();
                            break;
                        case notifyStarChanged:
                            FrwProp starParams = msg.params;
                            if (starParams != null) {
                                String zhidaAppId = starParams.getString(CrmParamType.zhidaAppId);
                                String zhidaImId = starParams.getString(CrmParamType.imId);
                                String uid = starParams.getString(CrmParamType.uid);
                                boolean flag = starParams.getBoolean(CrmParamType.starFlag, false);
                                LogUtils.d1("appId=" + zhidaAppId + ",imId=" + zhidaImId + ",uid=" + uid
                                    + ",starFlag=" + flag);
                                // The adapter matches the entry by app id, IM id and uid; an empty
                                // uid skips the update.
                                if (contactAdapter != null && !TextUtils.isEmpty(uid)) {
                                    contactAdapter.setStarFlag(zhidaAppId, zhidaImId, uid, flag);
                                }
                            }
                            break;
                        case notifyChatCheckChanged:
                            FrwProp chatParams = msg.params;
                            if (chatParams != null) {
                                String zhidaAppId = chatParams.getString(CrmParamType.zhidaAppId);
                                String zhidaImId = chatParams.getString(CrmParamType.imId);
                                String uid = chatParams.getString(CrmParamType.uid);
                                boolean flag = chatParams.getBoolean(CrmParamType.chatFlag, false);
                                String date = chatParams.getString(CrmParamType.chatDate);
                                LogUtils.d1("appId=" + zhidaAppId + ",imId=" + zhidaImId + ",uid=" + uid
                                    + ",chatFlag=" + flag + ",chatDate=" + date);
                                // Same matching as for the star flag, with the chat date added.
                                if (contactAdapter != null && !TextUtils.isEmpty(uid)) {
                                    contactAdapter.setChatFlag(zhidaAppId, zhidaImId, uid, flag, date);
                                }
                            }
                            break;
                        case notifyChatRemarkName:
                            FrwProp remarkParams = msg.params;
                            if (remarkParams != null) {
                                String uid = remarkParams.getString(CrmParamType.uid);
                                String remarkName = remarkParams.getString(CrmParamType.chatRemarkName);
                                if (contactAdapter != null && !TextUtils.isEmpty(uid)) {
                                    // Only the uid is used for the lookup, and the list is redrawn
                                    // even when no entity matched.
                                    CustomerEntity entity = contactAdapter.getCustomerEntityByUid(uid);
                                    if (entity != null) {
                                        entity.remarkName = remarkName;
                                    }
                                    contactAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                    }
                }
            }
        }

        /**
         * 处理全局广播
         * @param msg
         */
        private void handleGlobalAction(TplEventHub.OnGlobalAction msg) {
            // Same dispatch as onPublish, with each case handed to a helper below.
            if (msg.params != null) {
                CrmParamType action = FrwUtils.convertStringToEnum(CrmParamType.class, msg.params.getTag());
                if (action != null) {
                    switch (action) {
                        case notifyZhiDaData:
                            groupListParam = ContactHelper.getGroupListParam(context, dataListener);
                            startRefresh();
                            break;
                        case notifyStarChanged:
                            updateStarFlag(msg.params);
                            break;
                        case notifyChatCheckChanged:
                            updateChatFlag(msg.params);
                            break;
                        case notifyChatRemarkName:
                            updateRemarkName(msg.params);
                            break;
                    }
                }
            }
        }

        /**
         * 更新备注名
         * @param remarkParams
         */
        private void updateRemarkName(FrwProp remarkParams) {
            if (remarkParams != null) {
                String uid = remarkParams.getString(CrmParamType.uid);
                String remarkName = remarkParams.getString(CrmParamType.chatRemarkName);
                if (contactAdapter != null && !TextUtils.isEmpty(uid)) {
                    CustomerEntity entity = contactAdapter.getCustomerEntityByUid(uid);
                    if (entity != null) {
                        entity.remarkName = remarkName;
                    }
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * 更新星标
         * @param starParams
         */
        private void updateStarFlag(FrwProp starParams) {
            if (starParams != null) {
                String zhidaAppId = starParams.getString(CrmParamType.zhidaAppId);
                String zhidaImId = starParams.getString(CrmParamType.imId);
                String uid = starParams.getString(CrmParamType.uid);
                boolean flag = starParams.getBoolean(CrmParamType.starFlag, false);
                LogUtils.d1("appId=" + zhidaAppId + ",imId=" + zhidaImId + ",uid=" + uid + ",starFlag=" + flag);
                if (contactAdapter != null && !TextUtils.isEmpty(uid)) {
                    contactAdapter.setStarFlag(zhidaAppId, zhidaImId, uid, flag);
                }
            }
        }

        /**
         * 更新会话标志和时间
         * @param chatParams
         */
        private void updateChatFlag(FrwProp chatParams) {
            if (chatParams != null) {
                String zhidaAppId = chatParams.getString(CrmParamType.zhidaAppId);
                String zhidaImId = chatParams.getString(CrmParamType.imId);
                String uid = chatParams.getString(CrmParamType.uid);
                boolean flag = chatParams.getBoolean(CrmParamType.chatFlag, false);
                String date = chatParams.getString(CrmParamType.chatDate);
                LogUtils.d1("appId=" + zhidaAppId + ",imId=" + zhidaImId + ",uid=" + uid + ",chatFlag=" + flag
                    + ",chatDate=" + date);
                if (contactAdapter != null && !TextUtils.isEmpty(uid)) {
                    contactAdapter.setChatFlag(zhidaAppId, zhidaImId, uid, flag, date);
                }
            }
        }
    };

    /**
     * 网络广播
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction post) {
            TplEventHub.OnNetworkAction msg = (TplEventHub.OnNetworkAction) post;
            // The banner follows each network event, and a regained connection also starts a group
            // refresh unless one is already running.
            updateNoNetworkLayout(msg.isNetworkConnected);
            if (msg.isNetworkConnected) {
                startRefresh();
            }
        }

        /**
         * 处理网络变化
         * @param msg
         */
        private void handleNetworkAction(TplEventHub.OnNetworkAction msg) {
            // Same handling as onPublish.
            updateNoNetworkLayout(msg.isNetworkConnected);
            if (msg.isNetworkConnected) {
                startRefresh();
            }
        }
    };
}
