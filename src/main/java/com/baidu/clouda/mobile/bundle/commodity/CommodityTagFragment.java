/*
 * Shows the commodity tags of one app in a pull-to-refresh RecyclerView, either for managing them
 * (open, add, rename, delete) or for picking up to ten of them and returning the picked ids.
 * Loading starts from a delayed startRefresh, which puts the pull-to-refresh layout into its
 * refreshing state; the registered refresh listener then builds a "tag.list.get" request and hands
 * it to the framework DataManager. dataListener receives the response, switches between content,
 * empty and no-network views, and rebinds the adapter while restoring check marks from
 * selectedTags or the ids passed in the intent. Network and global-action event subscriptions, the
 * result of child dialogs in onActivityResult, and the finish toolbar state all read and write the
 * same dataList, selectedTags and selectionChanged fields.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.clouda.mobile.bundle.commodity.adapter.CommodityTagAdapter;
import com.baidu.clouda.mobile.bundle.commodity.param.TagListGetParam;
import com.baidu.clouda.mobile.bundle.commodity.response.TagListGetResponse;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.AlphaInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.ScaleInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Works in one of two modes fixed in onCreate: selection mode (an app id was passed in the intent)
 * where taps toggle check boxes, and management mode where taps open the tag's commodity list and
 * long presses offer rename or delete.
 */
public class CommodityTagFragment extends FrwFragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Request codes for the child screens this fragment starts; onActivityResult switches on them,
     * so each value must stay distinct.
     */
    public static final int COMMODITY_TAG_ADD = 2;
    public static final int COMMODITY_TAG_DELETE = 1;
    public static final int COMMODITY_TAG_MODIFY = 0;
    public static final int COMMODITY_TAG_SEARCH = 3;
    private static final int LOAD_TYPE_DEFAULT = 1;
    /**
     * Upper bound enforced only when checking a new box in onClick; unchecking is never limited.
     */
    private static final int MAX_SELECTED_TAG_COUNT = 10;
    @ViewInject(R.id.commodity_tag_add_layout)
    private RelativeLayout addLayout;
    private CommodityTagAdapter adapter;
    private Activity activity;
    private String appId;
    private ScaleInAnimationAdapter animationAdapter;
    private FrwFragment fragment;
    private Context context;
    /**
     * Row picked from the long-press menu, remembered so that onActivityResult can update or
     * remove that same row once the modify or delete dialog returns.
     */
    private TagListGetResponse.TagListGetEntity currentEntity;
    /**
     * Tag ids passed by the caller under "extra_groupid"; they pre-check matching rows on the
     * first bind only.
     */
    private long[] groupIds;
    private boolean isLoading = true;
    private BaseLinearLayoutManager layoutManager;
    @ViewInject(R.id.commodity_tag_content_layout)
    private RelativeLayout contentLayout;
    @ViewInject(R.id.commodity_tag_no_msg)
    private RelativeLayout noMsgLayout;
    // 无网络提示
    @ViewInject(R.id.nonetworkLayout)
    private View noNetworkLayout;
    @ViewInject(R.id.netError)
    private View netErrorView;
    @ViewInject(R.id.commodity_tag_empty_add_button)
    private Button emptyAddButton;
    @ViewInject(R.id.commodity_tag_listview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.commodity_add_tag_icon)
    private ImageView addIcon;
    @ViewInject(R.id.commodity_swipeRefreshLayout)
    private PullToRefreshFrameLayout refreshLayout;
    private int selectedPosition = -1;
    /**
     * True only when the intent carried "extra_appid"; it decides the adapter's mode, the click
     * behaviour and whether the global-action subscriber is registered.
     */
    private boolean selectMode = false;
    /**
     * Cleared only after the first bind in selection mode, so the intent's groupIds are applied
     * once and later refreshes keep the user's own choices.
     */
    private boolean firstLoad = true;
    /**
     * Entities the user has checked, kept without duplicates by selectEntity; their tagIds become
     * the returned result.
     */
    private List<TagListGetResponse.TagListGetEntity> selectedTags = new ArrayList<>();
    /**
     * Set on any toggle, even one that is undone later; without it finishing just goes back
     * instead of returning a result.
     */
    private boolean selectionChanged = false;
    /**
     * Last successful or failed response, serialized into the result intent as "extra_data" when a
     * selection is returned.
     */
    private TagListGetResponse tagListResponse;
    private FrwContext frwContext;

    private DataParam param = null;
    /**
     * Replaced by a new list on every bind; an empty list is read elsewhere as "nothing shown
     * yet", which decides between a full error screen and a small banner.
     */
    List<ZhiDaEntity> dataList = new ArrayList<>();
    /**
     * Callback for the tag list request; both paths end by stopping the refresh animation except
     * for an empty result list, which returns without touching the UI.
     */
    private DataManager.OnLoadDataListener dataListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataError(int loadType, DataManager.DataError error) {
            // An error replaces the screen only when no tags were ever shown; otherwise the old
            // list stays visible.
            if (dataList.size() == 0) {
                showErrorState();
            }
            stopLoadingAnimation(false);
        }

        @Override
        public void onLoadDataComplete(int loadType, List<?> results) {
            if (results == null || results.size() <= 0) {
                return;
            }
            LogUtils.d1(": datalist is not null");
            // The request returns a single response object, taken from the first element.
            TagListGetResponse response = (TagListGetResponse) results.get(0);
            tagListResponse = response;
            // A null or protocol-level error response lets the helper check the user's validity,
            // then shows a toast and the no-network layout and ends the refresh as failed.
            if (response == null || ZhiDaProtocol.isErrorResponse(response)) {
                ZhiDaHelper.checkUserValid(context, response);
                ToastUtils.showToast(getContext(), R.string.commodity_search_error_tips);
                noNetworkLayout.setVisibility(View.VISIBLE);
                stopLoadingAnimation(false);
                return;
            }
            if (response.data != null) {
                // Only the first group of the response is used.
                TagListGetResponse.TagListGetGroup group = response.data[0];
                // A missing group or a total of zero or less is shown through showErrorState,
                // which picks the empty-list or no-network layout.
                if (group == null || group.total <= 0) {
                    showErrorState();
                    stopLoadingAnimation(false);
                    return;
                }
                // 正常状态
                if (contentLayout != null && noMsgLayout != null) {
                    // Both layouts are checked because the callback may arrive when the injected
                    // views are not present.
                    showNormalState();
                    bindGroup(group);
                }
                stopLoadingAnimation(true);
            }
        }

        // Makes the list, add bar and add icon visible and hides the empty message; visibility is
        // changed only when it differs, so repeated binds cost nothing.
        private void showNormalState() {
            if (contentLayout.getVisibility() == View.GONE) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            if (noMsgLayout.getVisibility() == View.VISIBLE) {
                noMsgLayout.setVisibility(View.GONE);
            }
            // Tells the surrounding toolbar that there is content to act on.
            ZhiDaHelper.publishCommodityToolBarChangedAction(context, true);
            if (!addLayout.isShown()) {
                addLayout.setVisibility(View.VISIBLE);
            }
            if (!addIcon.isShown()) {
                addIcon.setVisibility(View.VISIBLE);
            }
        }

        // Copies the group's entities into a fresh dataList, restores check marks, and pushes the
        // list into the adapter.
        private void bindGroup(TagListGetResponse.TagListGetGroup group) {
            if(null != group){
                int selectPos = -1;
                dataList = new ArrayList<>();
                if (group.list != null && group.list.length > 0) {
                    dataList.addAll(Arrays.asList(group.list));
                    // First load with caller ids: selectedTags is rebuilt from the response's own
                    // entity objects, so later toggles act on the objects the adapter displays.
                    if (firstLoad && groupIds != null && groupIds.length > 0) {
                        selectedTags.clear();
                        for (int index = 0; index < groupIds.length; ++index) {
                            for (int i = 0; i < group.list.length; ++i) {
                                TagListGetResponse.TagListGetEntity tempGroupEntity = group.list[i];
                                if (tempGroupEntity.tagId == groupIds[index]) {
                                    tempGroupEntity.isSelected = true;
                                    selectedTags.add(tempGroupEntity);
                                    // Keeps the smallest matching index; for example ids [9,4]
                                    // matching rows 6 and 3 give selectPos 3 whatever the order of
                                    // the ids.
                                    if (selectPos < 0 || selectPos > i) {
                                        selectPos = i;
                                    }
                                }
                            }
                        }
                    } else {
                        // Later loads bring new entity objects, so check marks are copied across
                        // by comparing tagId with the entities remembered in selectedTags.
                        if (selectMode) {
                            for (int index = 0; index < selectedTags.size(); ++index) {
                                TagListGetResponse.TagListGetEntity tempGroupEntity = selectedTags.get(index);
                                for (int i = 0; i < dataList.size(); ++i) {
                                    TagListGetResponse.TagListGetEntity curGroupEntity = (TagListGetResponse.TagListGetEntity) dataList.get(i);
                                    if (curGroupEntity.tagId == tempGroupEntity.tagId) {
                                        curGroupEntity.isSelected = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (recyclerView != null) {
                    // Resets to the top before the data changes so the new list is not shown at a
                    // stale offset.
                    recyclerView.scrollToPosition(0);
                }
                // The adapter owns the list it displays; replaceDataList gives it the new list
                // built above.
                adapter.replaceDataList(dataList);

                // Notifications go through the outermost wrapper set on the RecyclerView, so the
                // alpha and scale animations see the change.
                animationAdapter.notifyDataSetChanged();

                // Runs once per fragment, in selection mode only: scrolls to the first pre-checked
                // row and enables or disables the finish button.
                if (firstLoad && selectMode) {
                    firstLoad = false;
                    // Index 0 is already on screen after scrollToPosition(0) and -1 means no
                    // match, so only positive indexes scroll.
                    if (selectPos > 0) {
                        if (recyclerView != null) {
                            recyclerView.smoothScrollToPosition(selectPos);
                        }
                    }
                    publishFinishAction();
                }
            }
        }
    };

    /**
     * Registered only in selection mode; reacts to the toolbar's finish action by returning the
     * chosen tag ids to the caller.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public void onPublish(TplEventHub.OnGlobalAction msg) {
            handleGlobalAction((TplEventHub.OnGlobalAction) msg);
        }

        private void handleGlobalAction(TplEventHub.OnGlobalAction action) {
            // Actions without parameters, or whose tag string names no CrmParamType constant, are
            // ignored.
            if (action.params == null) {
                return;
            }
            TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, action.params.getTag());
            if (type == null) {
                return;
            }

            switch (type) {
                case notifyCategoryFinish:
                    // Same id collection as getSelectedTagIds; stays null when nothing is
                    // selected, never an empty array.
                    long[] groupIds = null;
                    if (selectedTags != null && selectedTags.size() > 0) {
                        groupIds = new long[selectedTags.size()];
                        for (int index = 0; index < selectedTags.size(); ++index) {
                            groupIds[index] = selectedTags.get(index).tagId;
                        }
                    }
                    // A result is returned only if the user changed something and at least one tag
                    // remains checked; for example checking then unchecking every tag ends in
                    // onBackPressed with no result.
                    if (selectionChanged && groupIds != null) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_groupid", groupIds);
                        if (tagListResponse != null) {
                            try {
                                String json = JsonUtils.toJson(tagListResponse);
                                if (!TextUtils.isEmpty(json)) {
                                    intent.putExtra("extra_data", json);
                                }
                            } catch (Exception e) {
                                LogUtils.e1("e=" + e);
                            }
                        }
                        // The caller receives the ids under "extra_groupid" and, if serialization
                        // succeeded, the whole last response as JSON under "extra_data"; a JSON
                        // failure is only logged and the ids are still returned.
                        finishByResult(10087, intent);
                    } else {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Reacts to connectivity changes published through the app context for the fragment's whole
     * life.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkActionSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            handleNetworkAction((TplEventHub.OnNetworkAction) msg);
        }

        private void handleNetworkAction(TplEventHub.OnNetworkAction action) {
            LogUtils.d1("msg.isNetWork is %s", action.isNetworkConnected);
            // With nothing loaded, a lost connection leaves the current screen as is and only a
            // regained connection refreshes.
            if (dataList.size() == 0) {
                // 第一次没有网络
                if (action.isNetworkConnected) {
                    updateNetworkState(action.isNetworkConnected);
                    // 有网络，刷新操作
                    startRefresh();
                }
            } else {
                // 不是第一次则显示网络错误
                if (!action.isNetworkConnected) {
                    // With data already shown, losing the network only shows the error banner and
                    // keeps the list; regaining it restores the views and reloads.
                    netErrorView.setVisibility(View.VISIBLE);
                } else {
                    // 有网络，刷新操作
                    updateNetworkState(action.isNetworkConnected);
                    startRefresh();
                }
            }
        }
    };

    /**
     * Only logs when scrolling stops at either end; no paging is triggered.
     */
    private OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {
        @Override
        public void onTopWhenScrollIdle(RecyclerView listView) {
            LogUtils.d1("onTopWhenScrollIdle...");
        }

        @Override
        public void onBottomWhenScrollIdle(RecyclerView listView) {
            LogUtils.d1("onBottomWhenScrollIdle...");

        }
    };

    /**
     * No-argument constructor; the framework context is then fetched in onCreate.
     */
    public CommodityTagFragment() {
        super();
    }

    /**
     * Lets the creator supply the framework context directly; onCreate keeps it instead of calling
     * getFrwContext.
     */
    public CommodityTagFragment(FrwContext context) {
        super();
        LogUtils.d1(":@@@@CommodityTagFragment");
        this.frwContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();

        fragment = this;

        context = this.getContext();
        if (frwContext == null) {
            frwContext = this.getFrwContext();
        }

        // Must run before the subscriptions below, because it decides selectMode.
        initIntentArgs();

        if (selectMode) {
            // Both subscribers use the application context, so onDestroy must unsubscribe them to
            // end delivery to this fragment.
            globalActionSubscriber.subsribe(activity.getApplicationContext());
        }
        networkActionSubscriber.subsribe(activity.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the initial delayed refresh in case the fragment is destroyed within its 300 ms
        // delay; unsubscribes exactly the subscribers onCreate registered.
        refreshLayout.removeCallbacks(refreshRunnable);
        if (selectMode) {
            globalActionSubscriber.unsubscribe();
        }
        networkActionSubscriber.unsubscribe();
    }

    /**
     * Reads the app id and preselected ids from the framework intent; for example "extra_appid"
     * set and "extra_groupid" {5,7} gives selection mode with tags 5 and 7 pre-checked on first
     * load.
     */
    private void initIntentArgs() {
        if ((getFrwContext() != null) && (getFrwContext().getIntent() != null)) {
            FrwIntent frwIntent = getFrwContext().getIntent();
            if (frwIntent != null) {
                appId = frwIntent.getString("extra_appid");
                if (frwIntent.getIntentSrc() != null) {
                    groupIds = frwIntent.getIntentSrc().getLongArrayExtra("extra_groupid");
                }
            }
        }
        // Without an app id from the intent the current ZhiDa account's id is used and the
        // fragment stays in management mode.
        if (TextUtils.isEmpty(appId)) {
            appId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(context));
        } else {
            selectMode = true;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d1(":@@@@");
        // The inflated view is stored in the base class field that onCreateView returns.
        mFragmentView = inflater.inflate(R.layout.fragment_commodity_tag, null);
        // Fills every @ViewInject field; all later view access depends on this running first.
        ViewUtils.inject(this, mFragmentView);

        /** 检查"网络是否正常"并隐藏不显示的"无网络提示UI" */
        refreshNetworkState();

        // Schedules the first load; it needs refreshLayout injected above.
        initRefresh();
        if (recyclerView != null) {
            initLayoutManager();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            initAdapter();

            // The tag adapter is wrapped twice for item animations; the outer scale wrapper is
            // what the RecyclerView and all notify calls use.
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
            animationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            recyclerView.setAdapter(animationAdapter);
        }

        return mFragmentView;
    }

    private void initRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
            // The 300 ms delay lets the layout attach before the refreshing state is started.
            refreshLayout.postDelayed(refreshRunnable, 300);
        }
    }

    /**
     * Builds the same layout manager and adapter chain as onCreateView does inline.
     */
    private void initRecyclerView() {
        if (recyclerView != null) {
            initLayoutManager();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            initAdapter();

            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
            animationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            recyclerView.setAdapter(animationAdapter);
        }
    }

    /**
     * Creates a vertical manager that reports scroll position to scrollLocationListener and scroll
     * state to scrollListener; it must exist before scrollListener runs, since that listener reads
     * it.
     */
    private void initLayoutManager() {
        layoutManager = new BaseLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
        layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
    }

    private void initAdapter() {
        LogUtils.d1(".");
        // Passes selectMode so the adapter can draw check boxes, and the current dataList as its
        // initial content.
        adapter = new CommodityTagAdapter(context, selectMode, dataList);
        adapter.setOnClickListener(this);
        adapter.setOnLongClickListener(this);
        // The add bar and the empty-screen add button both route to onClick, which starts the add
        // dialog.
        addLayout.setOnClickListener(this);
        this.emptyAddButton.setOnClickListener(this);
    }

    /**
     * Builds the "tag.list.get" POST parameters with dataListener as callback; returns null when
     * no app id is known, which loadData treats as no request.
     */
    private DataParam buildTagListParam() {
        DataParam param = null;
        if (!TextUtils.isEmpty(appId)) {
            JSONObject json = CommodityHelper.toJsonObject(TagListGetParam.toData("1"));
            param = CommodityHelper.buildPostGeneralParam(context, dataListener,
                                                          appId, json, "tag.list.get",
                                                          TagListGetResponse.class);
        }
        return param;
    }

    /**
     * Hides the list and shows either the no-network views or the empty-message layout, decided by
     * the current connectivity, not by the error that triggered it.
     */
    private void showErrorState() {
        LogUtils.d1(":");
        // The list view's presence is used as a sign that the layouts were injected.
        if (recyclerView != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            noMsgLayout.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            noMsgLayout.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Silently does nothing when the parameters or the framework data manager are missing.
     */
    private void loadData(int type, DataParam param) {
        if (param != null && frwContext != null && frwContext.getDataManager() != null) {
            frwContext.getDataManager().loadData(type, param, 2);
        }
    }

    /**
     * Toggles pull-to-refresh so a downward drag only refreshes when the list is already at its
     * top.
     */
    private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {
            // Checked on every scroll state change: the first item fully visible enables pulling
            // from the start, anything else disables pulling.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener<FrameLayout>
            refreshListener = new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
        @Override
        public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
            // Rebuilds the same request as buildTagListParam and keeps it in the param field;
            // without an app id no request is made and the refresh indicator is left to
            // dataListener or a later stop.
            DataParam param = null;
            if (!TextUtils.isEmpty(appId)) {
                JSONObject json = CommodityHelper.toJsonObject(TagListGetParam.toData("1"));
                param = CommodityHelper.buildPostGeneralParam(context, dataListener,
                                                              appId, json, "tag.list.get",
                                                              TagListGetResponse.class);
            }
            // The field is qualified because the local variable of the same name hides it.
            CommodityTagFragment.this.param = param;
            if (param != null && frwContext != null && frwContext.getDataManager() != null) {
                frwContext.getDataManager().loadData(LOAD_TYPE_DEFAULT, param, 2);
            }
        }
    };

    /**
     * Ends the pull-to-refresh animation only if it is running, passing whether the load
     * succeeded, and clears isLoading.
     */
    protected void stopLoadingAnimation(boolean success) {
        if (this.refreshLayout != null && this.refreshLayout.isRefreshing()) {
            this.refreshLayout.onRefreshComplete(success);
        }
        isLoading = false;
    }

    /**
     * Removes the current tag from the list.
     */
    private void removeCurrentTag() {
        // The adapter returns the removed row's index, or -1 if currentEntity is not in its list,
        // in which case no removal animation is posted.
        int index = adapter.removeItemData(currentEntity);
        if (index != -1) {
            animationAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * modify current tag name
     *
     * @param tagName new tag name
     */
    private void updateTagName(String tagName) {
        // The adapter renames the row holding currentEntity and returns its index, or -1 when not
        // found.
        int index = adapter.notifyItemData(currentEntity, tagName);
        if (index != -1) {
            animationAdapter.notifyItemChanged(index);
        }
    }

    private void publishFinishAction() {
        // The toolbar's finish action is enabled only while at least one tag is selected.
        boolean isAvailable = selectedTags != null && selectedTags.size() > 0 ? true : false;
        CommodityHelper.publishToolbarFinishAction(getFrwContext(), isAvailable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d1("requestCode is %s, resultCode is %s", requestCode, resultCode);
        // Hides the soft keyboard a child input dialog may have left open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only OK and CANCELED results are handled; any other result code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                LogUtils.d1(":RESULT_OK");
                String str = null;
                int index = -1;
                switch (requestCode) {
                    // A successful rename patches the single row with the name returned under
                    // "tagName" instead of reloading the list.
                    case COMMODITY_TAG_MODIFY:
                        if (data != null) {
                            str = data.getStringExtra("tagName");
                            index = adapter.notifyItemData(currentEntity, str);

                            if (index != -1) {
                                animationAdapter.notifyItemChanged(index);
                            }
                        }
                        break;
                    // A successful delete removes the row locally using currentEntity.
                    case COMMODITY_TAG_DELETE:
                        index = adapter.removeItemData(currentEntity);
                        if (index != -1) {
                            animationAdapter.notifyItemRemoved(index);
                        }
                        break;

                    // Any other successful request, such as an add or a return from the commodity
                    // list, reloads the whole list.
                    default:
                        startRefresh();
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                LogUtils.d1(":RESULT_CANCELED");
                // Failures carry an optional "errorCode" string; known codes show a matching hint
                // dialog and anything else falls back to the error screen, but only when result
                // data was sent.
                String errorCode = null;
                if (data != null) {
                    errorCode = data.getStringExtra("errorCode");
                }
                switch (requestCode) {
                    case COMMODITY_TAG_MODIFY:
                        LogUtils.d1(":COMMODITY_TAG_MODIFY");
                        if (data != null) {
                            // Codes are compared ignoring case as plain strings; rename and add
                            // share the same pair of codes and the system-error hint.
                            if (errorCode != null && errorCode.equalsIgnoreCase("151400")) {
                                showWarningDialog(context.getResources().getString(R.string.commodity_tag_modity_deny_hint));
                            } else if (errorCode != null && errorCode.equalsIgnoreCase("151500")) {
                                showWarningDialog(context.getResources().getString(R.string.commodity_tag_system_error_hint));
                            } else {
                                showErrorState();
                            }
                        }
                        break;
                    case COMMODITY_TAG_DELETE:
                        LogUtils.d1(":COMMODITY_TAG_DELETE");
                        if (data != null) {
                            if (errorCode != null && errorCode.equalsIgnoreCase("151403")) {
                                showWarningDialog(context.getResources().getString(R.string.commodity_tag_del_deny_hint));
                            } else {
                                showErrorState();
                            }
                        }
                        break;
                    case COMMODITY_TAG_ADD:
                        if (data != null) {
                            if (errorCode != null && errorCode.equalsIgnoreCase("151400")) {
                                showWarningDialog(context.getResources().getString(R.string.commodity_tag_add_deny_hint));
                            } else if (errorCode != null && errorCode.equalsIgnoreCase("151500")) {
                                showWarningDialog(context.getResources().getString(R.string.commodity_tag_system_error_hint));
                            } else {
                                showErrorState();
                            }
                        }
                        LogUtils.d1(":COMMODITY_TAG_ADD");
                        break;
                    // Returning from the commodity list by cancelling still refreshes, so counts
                    // changed there appear here.
                    case COMMODITY_TAG_SEARCH:
                        LogUtils.d1(":COMMODITY_TAG_SEARCH");
                        startRefresh();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows a centered message with one confirm button that just cancels the dialog.
     */
    private void showWarningDialog(String message) {
        new WarringDialog(context);

        WarringDialog.Builder builder = new WarringDialog.Builder(context);
        builder.setMessage(message)
               .setMessageGravity(Gravity.CENTER)
               .setPositiveButton("确定",
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.cancel();
                                      }
                                  });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // List rows carry their entity as the view tag; any other view is told apart by its id.
        Object tag = v.getTag();
        if (tag instanceof TagListGetResponse.TagListGetEntity) {
            TagListGetResponse.TagListGetEntity entity = (TagListGetResponse.TagListGetEntity) tag;
            if (selectMode) {
                if (null != entity) {
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox);
                    if (checkBox != null) {
                        // The box's state is read before toggling, so "checked" means the tag is
                        // being unselected.
                        boolean checked = checkBox.isChecked();

                        // Example: with 10 tags already chosen, tapping an unchecked 11th only
                        // shows a toast, while tapping a checked one unchecks it and leaves 9.
                        if (!checked && selectedTags.size() >= MAX_SELECTED_TAG_COUNT) {
                            ToastUtils.showToast(activity, R.string.commodity_group_exceed_maximum);
                            return;
                        }

                        // The check box and the entity are updated together so the visible state
                        // and selectedTags stay in step.
                        checkBox.setChecked(!checked);
                        boolean select = checked ? false : true;
                        selectEntity(entity, select);
                    }
                }
            } else {
                // The fast-click guard stops a double tap from opening the commodity list twice;
                // the result returns under COMMODITY_TAG_SEARCH.
                if (!WidgetUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.putExtra("tagId", String.valueOf(entity.tagId));
                    intent.putExtra("user_name", entity.tagName);
                    ActivityUtils.startThirdActivityForResult(activity, this, ActivityUtils.FrwBusType.raw_slidr_plugin_commodity_list, null, intent, COMMODITY_TAG_SEARCH);
                }
            }
        } else {
            // Both the add bar and the empty-screen button open the same add dialog for this app
            // id.
            switch (v.getId()) {
                case R.id.commodity_tag_add_layout:
                case R.id.commodity_tag_empty_add_button: {
                    if (!WidgetUtils.isFastClick()) {
                        LogUtils.d1("modify commodity tag");
                        Intent intent = new Intent();
                        intent.putExtra("mAppId", appId);
                        ActivityUtils.startDialogActivityForResult(getActivity(), this, ActivityUtils.FrwBusType.raw_dialog_commodity_tag_add, null, intent, COMMODITY_TAG_ADD);

                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long-press menu exists only in management mode; the return value is true in every
        // case, so the long press is always consumed.
        Object tag = v.getTag();
        if (tag instanceof TagListGetResponse.TagListGetEntity) {
            final TagListGetResponse.TagListGetEntity entity = (TagListGetResponse.TagListGetEntity) tag;
            if (!selectMode) {
                View view = LayoutInflater.from(context).inflate(R.layout.bd_im_quickmsg_item_longclick, null);
                ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.bd_im_quickmsg_morefragment_longclick_item,
                                                                getResources().getStringArray(R.array.quick_msg_dialog));
                ListView listView = (ListView) view.findViewById(R.id.bd_im_quickmsg_item_longclick_list);
                listView.setAdapter(adapter);

                // The dialog is shown before setContentView, so its window exists when the custom
                // menu view is set.
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.show();
                dialog.getWindow().setContentView(view);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        Intent intent = new Intent();
                        LogUtils.d1(":@@@tmp is " + entity.tagId);
                        // Menu position 0 renames and 1 deletes; currentEntity is set before
                        // either dialog starts so onActivityResult can find the row.
                        switch (position) {
                            case 0:
                                LogUtils.d1("modify commodity tag");
                                currentEntity = entity;
                                intent.putExtra("tagId", String.valueOf(entity.tagId));
                                intent.putExtra("tagName", entity.tagName);
                                intent.putExtra("mAppId", appId);
                                ActivityUtils.startDialogActivityForResult(activity, fragment, ActivityUtils.FrwBusType.raw_dialog_commodity_tag_modify, null, intent, COMMODITY_TAG_MODIFY);
                                break;

                            case 1:
                                LogUtils.d1("delete commodity tag");
                                currentEntity = entity;
                                intent.putExtra("tagId", String.valueOf(entity.tagId));
                                intent.putExtra("mAppId", appId);
                                intent.putExtra("count", entity.count);
                                // A tag whose count is not zero is not sent to the delete dialog;
                                // the delete-denied hint is shown instead.
                                if (entity.count != 0) {
                                    showWarningDialog(context.getResources().getString(R.string.commodity_tag_del_deny_hint));
                                } else {
                                    ActivityUtils.startDialogActivityForResult(activity, fragment, ActivityUtils.FrwBusType.raw_dialog_commodity_tag_del, null, intent, COMMODITY_TAG_DELETE);
                                }
                                break;

                            default:
                                break;
                        }
                        // The menu closes after any choice, including positions with no action.
                        dialog.dismiss();
                    }
                });
            }
        }
        return true;
    }

    private void selectEntity(TagListGetResponse.TagListGetEntity entity, boolean select) {
        // Updates the entity's flag, keeps selectedTags free of duplicates, and refreshes the
        // toolbar's finish state.
        if (null != entity && null != selectedTags) {
            entity.isSelected = select;
            // Set on every call, so toggling a tag on and off still counts as a change.
            selectionChanged = true;

            if (select && !selectedTags.contains(entity)) {
                selectedTags.add(entity);
            } else if (!select && selectedTags.contains(entity)) {
                selectedTags.remove(entity);
            }

            publishFinishAction();
        }
    }

    /**
     * Returns the ids in selection order, or null rather than an empty array when nothing is
     * selected.
     */
    private long[] getSelectedTagIds() {
        long[] groupIds = null;
        if (selectedTags != null && selectedTags.size() > 0) {
            groupIds = new long[selectedTags.size()];
            for (int index = 0; index < selectedTags.size(); ++index) {
                groupIds[index] = selectedTags.get(index).tagId;
            }
        }
        return groupIds;
    }

    /** 刷新 */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once, 300 ms after onCreateView, and again when posted by later refreshes.
            startRefresh();
        }
    };

    /**
     * 遭遇无网络，要先初始化 无网络UI 更改页面noNetworkLayout所有View状态
     */
    private void refreshNetworkState() {
        // Called in onCreateView before the list is set up, so the first screen already matches
        // the current connectivity.
        updateNetworkState(CommonUtils.isNetworkConnected(context));
    }

    /**
     * 无网状态，UI模式转换
     *
     * @param isNetConnected 网络可用状态
     */
    private void updateNetworkState(boolean isNetConnected) {
        // netErrorView being non-null is taken as proof that injection ran; then the error views
        // and the content layout are switched in opposite directions.
        if (null != netErrorView) {
            netErrorView.setVisibility(isNetConnected ? View.GONE : View.VISIBLE);
            noNetworkLayout.setVisibility(isNetConnected ? View.GONE : View.VISIBLE);
            contentLayout.setVisibility(isNetConnected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 触发手动刷新
     */
    private void startRefresh() {
        // Skipped while a refresh is running, so overlapping triggers cause only one load.
        if (!refreshLayout.isRefreshing()) {
            // Pulling must be re-enabled here because scrollListener may have disabled it while
            // the list was scrolled away from the top.
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshLayout.setRefreshing(true);
        }
    }
}
