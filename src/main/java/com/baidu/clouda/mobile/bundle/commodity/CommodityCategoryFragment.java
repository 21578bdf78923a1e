/*
 * Shows commodity groups as a two-level expandable list, loaded for the app id passed in the
 * intent, and lets the user pick one child group. buildSelfContent reads the intent extras, wires
 * the adapters and listeners, and starts the load. mLoadDataListener then replaces the list and
 * rebuilds mGroupIndexMap, which maps each child's groupid to its (group, child) position. It then
 * uses that map to expand the parent of a preset group id and mark that child selected. A network
 * event toggles the no-network layout and reloads on reconnect, and a global notifyCategoryFinish
 * event ends the fragment with the picked group as its result.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.baidu.android.imbclient.ui.widget.fgelv.FloatingGroupExpandableListView;
import com.baidu.android.imbclient.ui.widget.fgelv.WrapperExpandableListAdapter;
import com.baidu.clouda.mobile.bundle.commodity.adapter.CategoryListAdapter;
import com.baidu.clouda.mobile.bundle.commodity.response.GroupListGetResponse;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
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
import java.util.List;

public class CommodityCategoryFragment extends FrwFragment implements View.OnClickListener {

    /**
     * 加载分组类别的请求码
     */
    private static final int LOAD_GROUP_LIST_REQUEST = 100;

    /**
     * 本地默认值
     */
    private static final int NO_VALUE = 0;

    /**
     * 父分类的id为0
     */
    private static final int NO_GROUP_ID = 0;

    private Context mContext;

    private FrwContext mFrwContext;

    private String mAppId = "";

    @ViewInject(R.id.commodity_fragment_listview)
    private FloatingGroupExpandableListView mFgListView;

    @ViewInject(R.id.nonetworkLayout)
    private View mNoNetworkLayout;

    @ViewInject(R.id.refreshEmptyLayout)
    private ViewGroup mEmptyLayout;

    private WrapperExpandableListAdapter mWrapperAdapter;

    private CategoryListAdapter mCategoryAdapter;

    /**
     * Starts as the intent's extra_groupid, or 0 (NO_GROUP_ID) when absent, and is overwritten on
     * each pick so that a later reload restores the newest choice.
     */
    private int mGroupId;

    /**
     * Stays null until the first successful response; each later response replaces it with a new
     * list.
     */
    private List<GroupListGetResponse.GroupListEntity> mGroupList;

    /**
     * The one entity this fragment has flagged isSelected; the flag is cleared on it before
     * another entity takes its place.
     */
    private GroupListGetResponse.GroupListEntity mSelectedEntity;

    private DataParam mDataParam;

    /**
     * 存放groupid与对应的group及child下标的集合，在设置分组下选中状态时提供坐标参数
     */
    private SparseArray<Pair<Integer, Integer>> mGroupIndexMap = new SparseArray<Pair<Integer, Integer>>();

    /**
     * Only logs the expansion; if no list has loaded yet it shows a refresh-error toast instead.
     */
    private ExpandableListView.OnGroupExpandListener mGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

        @Override
        public void onGroupExpand(int groupPosition) {
            if (null != mGroupList) {
                GroupListGetResponse.GroupListEntity entity = mCategoryAdapter.getGroup(groupPosition);
                if (null != entity && entity.groupid != 0) {
                    LogUtils.d1("groupPostion onExpand : " + groupPosition);
                }
            } else {
                ToastUtils.showToast(mContext, R.string.bd_im_contact_refresh_list_error_tips);
            }

        }
    };

    private FloatingGroupExpandableListView.OnScrollFloatingGroupListener mScrollFloatingGroupListener = new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {

        @Override
        public void onScrollFloatingGroupListener(View view, int state) {
            int ARGB_RGB_RANDOM_TOP = 187;
            int ARGB_RGB_RANDOM_BOTTOM = 68;
            int ARGB_B_RANDOM_TOP = 251;
            int ARGB_B_RANDOM_BOTTOM = 4;
            // state is the floating header's offset, so scrolling it up by its full height drives
            // fraction from 0 to 1. For example, at half the height fraction is 0.5, giving rgb =
            // (int)(187*0.5+68) = 161 and b = (int)(251*0.5+4) = 129. At 0 the tint is (68,68,4),
            // and at the full height both reach 255.
            float fraction = (float) -state / (float) view.getHeight();
            int rgb = (int) (ARGB_RGB_RANDOM_TOP * fraction + ARGB_RGB_RANDOM_BOTTOM);
            int b = (int) (ARGB_B_RANDOM_TOP * fraction + ARGB_B_RANDOM_BOTTOM);
            int color = Color.argb(255, rgb, rgb, b);
            ((ImageView) view.findViewById(R.id.itemCheckedView)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Only LOAD_GROUP_LIST_REQUEST is handled; results for any other id are ignored.
     */
    private DataManager.OnLoadDataListener mLoadDataListener = new DataManager.OnLoadDataListener() {

        @SuppressWarnings({ "rawtypes", "unchecked" })
        @Override
        public void onLoadDataComplete(int id, List result) {
            switch (id) {
            case LOAD_GROUP_LIST_REQUEST:
                // 加载分组数据的结果返回
                if (null != result && result.size() == 1) {
                    GroupListGetResponse response = (GroupListGetResponse) result.get(0);
                    if (ZhiDaProtocol.isErrorResponse(response)) {
                        ZhiDaHelper.checkUserValid(mContext, response);
                    } else if (null != response) {
                        applyGroupResponse(response);
                    }
                } else {
                    // 返回数据为空，需要显示空白控件
                    setEmptyLayoutVisible(true);
                }
                ZhiDaHelper.hideWaitingDialog();
                break;

            default:
                break;
            }

        }

        @Override
        public void onLoadDataError(int id, DataManager.DataError msg) {
            switch (id) {
            case LOAD_GROUP_LIST_REQUEST:
                ZhiDaHelper.hideWaitingDialog();
                ToastUtils.showToast(mContext, R.string.bd_im_contact_refresh_list_connect_tips);
                setEmptyLayoutVisible(true);
                break;

            default:
                break;
            }
            LogUtils.d1("debug_api", "error msg =" + msg.toString() + " ,id=" + id);
        }

        // The index map must be rebuilt after the adapter gets the new list and before
        // restoreSelection, because the selection is located only through that map.
        private void applyGroupResponse(GroupListGetResponse response) {
            mGroupList = new ArrayList<GroupListGetResponse.GroupListEntity>();
            if (response.data != null && response.data.list != null) {
                List<GroupListGetResponse.GroupListEntity> lists = Arrays.asList(response.data.list);
                mGroupList.addAll(lists);
            }

            mCategoryAdapter.replaceGroupList(mGroupList);
            setEmptyLayoutVisible(false);
            // 这里需要根据动态的groupId，展开对应childView所在group
            buildGroupIndexMap();
            if (mGroupList.size() > 0) {
                restoreSelection();
            }
        }

        // Only children are indexed, so a top-level group's id never resolves. For example,
        // [A{x=5, y=7}, B{z=9}] gives 5→(0,0), 7→(0,1), 9→(1,0). If a child id repeats, the later
        // pair overwrites the earlier one.
        private void buildGroupIndexMap() {
            // 建立SparseArray索引，保存子分类id和该分类所在分组及子分类的下标
            mGroupIndexMap.clear();
            if (mGroupList.size() > 0) {
                for (int i = 0; i < mGroupList.size(); i++) {
                    GroupListGetResponse.GroupListEntity groupEntity = mGroupList.get(i);
                    if (groupEntity.child.length > 0) {
                        for (int j = 0; j < groupEntity.child.length; j++) {
                            GroupListGetResponse.GroupListEntity childEntity = groupEntity.child[j];
                            int groudid = childEntity.groupid;
                            Pair<Integer, Integer> pair = new Pair<Integer, Integer>(i, j);
                            mGroupIndexMap.put(groudid, pair);
                        }
                    }
                }
            }
        }

        // With no preset id (0), every group is collapsed. Otherwise the parent of the matching
        // child is expanded and that child is flagged. An id missing from the map gives -1 and
        // changes nothing.
        private void restoreSelection() {
            if (mGroupId == NO_GROUP_ID) {
                collapseAllGroups(mWrapperAdapter);
            } else if (null != mCategoryAdapter) {
                // 标记选中项
                int groudPosition = getGroupPositionByGroupId(mGroupId);
                int childPosition = getChildPositionByGroupId(mGroupId);
                if (groudPosition != -1) {
                    mFgListView.expandGroup(groudPosition);
                    GroupListGetResponse.GroupListEntity entity = mGroupList.get(groudPosition);
                    entity = entity.child[childPosition];
                    if (entity != null) {
                        mSelectedEntity = entity;
                        mSelectedEntity.isSelected = true;
                        mCategoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    };

    /**
     * The order matters: inject must run before initAdapterAndList, which uses the injected
     * mFgListView. readIntentExtras must run before loadGroupList, which needs mAppId. Both
     * subscribers are released in onDestroy.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        // 初始化mContext
        mContext = getContext();
        mFrwContext = getFrwContext();

        mFragmentView = LayoutInflater.from(mContext).inflate(R.layout.commodity_group_list_fragment_main_layout, null);

        ViewUtils.inject(this, mFragmentView);
        // 读取页面Intent中的数据
        readIntentExtras();
        // 初始化Adapter和ListView
        initAdapterAndList();
        // 加载数据
        loadGroupList();
        // 无网页面可见性
        setNoNetworkVisible(CrmApplication.isNetworkConnected());

        mNetworkActionSubscriber.subsribe(mContext.getApplicationContext());
        mGlobalActionSubscriber.subsribe(mContext.getApplicationContext());
    }

    /**
     * With an empty app id nothing is requested and no waiting dialog is shown. The same listener
     * is reused on every reload.
     */
    private void loadGroupList() {
        if (!TextUtils.isEmpty(mAppId)) {
            ZhiDaHelper.showWaitingDialog(mContext, mContext.getString(R.string.loading_more));
            // 加载商品分组列表
            mDataParam = CommodityHelper.buildGroupListParam(mContext, mLoadDataListener, mAppId);
            requestGroupData(mDataParam);
        }

    }

    /**
     * The request id ties the result back to the LOAD_GROUP_LIST_REQUEST case in
     * mLoadDataListener. With no param or frame context, the call does nothing.
     */
    private void requestGroupData(DataParam param) {
        if (null != param && null != mFrwContext) {
            mFrwContext.getDataManager().loadData(LOAD_GROUP_LIST_REQUEST, param, 2);
        }
    }

    /**
     * Leaves mAppId as "" and mGroupId as 0 when there is no intent, so no load starts and nothing
     * is preselected.
     */
    private void readIntentExtras() {
        if (null != mFrwContext && mFrwContext.getIntent() != null) {

            FrwIntent intent = getFrwContext().getIntent();
            if (null != intent) {
                mAppId = intent.getString("extra_appid");
                mGroupId = intent.getInt("extra_groupid", 0);
            }
        }
    }

    private void initAdapterAndList() {
        mCategoryAdapter = new CategoryListAdapter(mContext);
        mCategoryAdapter.setOnClickListener(this);
        mWrapperAdapter = new WrapperExpandableListAdapter(mCategoryAdapter);
        mFgListView.setAdapter(mWrapperAdapter);
        // Passing null removes the list's built-in expand indicator.
        mFgListView.setGroupIndicator(null);
        mFgListView.setOnScrollListener(mScrollListener);
        mFgListView.setOnScrollFloatingGroupListener(mScrollFloatingGroupListener);
        mFgListView.setOnGroupExpandListener(mGroupExpandListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNetworkActionSubscriber.unsubscribe();
        mGlobalActionSubscriber.unsubscribe();
        // Each load rebuilds the index map from its new list; it is also cleared here.
        mGroupIndexMap.clear();
    }

    /**
     * The count comes from the wrapper adapter that is attached to the list, so each group index
     * it reports is valid for collapseGroup.
     */
    private void collapseAllGroups(WrapperExpandableListAdapter listAdapter) {
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            mFgListView.collapseGroup(i);
        }
    }

    private void setEmptyLayoutVisible(boolean isEmpty) {
        mEmptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag is inverted: a live connection hides the layout, and no connection shows it.
     */
    private void setNoNetworkVisible(boolean hasNetwork) {
        if (mNoNetworkLayout != null) {
            mNoNetworkLayout.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 根据groupid主动获取对应分组的groupposition，未找到时返回-1
     * 
     * @param groupId
     */
    public int getGroupPositionByGroupId(int groupId) {
        // The map holds child ids only; the first element of the pair is the parent group's index.
        Pair<Integer, Integer> pair = mGroupIndexMap.get(groupId);
        return pair != null ? pair.first : -1;
    }

    /**
     * 根据groupid主动获取对应子分组的childPosition，未找到时返回-1
     * 
     * @param groupId
     */
    public int getChildPositionByGroupId(int groupId) {
        // The second element of the pair is the child's index within its parent's child array.
        Pair<Integer, Integer> pair = mGroupIndexMap.get(groupId);
        return pair != null ? pair.second : -1;
    }

    /**
     * The event tag is turned into a CrmParamType. A null result is ignored, and only
     * notifyCategoryFinish acts.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> mGlobalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {

        @Override
        public void onPublish(TplEventHub.OnGlobalAction param) {
            TplEventHub.OnGlobalAction action = (TplEventHub.OnGlobalAction) param;
            if (null != action.params) {
                TplEventHub.CrmParamType crmParamType = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                        action.params.getTag());
                if (null != crmParamType) {
                    switch (crmParamType) {
                    case notifyCategoryFinish:

                        finishCategory();

                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    /**
     * Does nothing until a child has been picked or restored. Otherwise it returns the chosen
     * group's id, name and product type as extras.
     */
    private void finishCategory() {
        if (null != mSelectedEntity) {

            Intent intent = new Intent();
            intent.putExtra("extra_category_id", mSelectedEntity.groupid);
            intent.putExtra("extra_category_name", mSelectedEntity.name);
            intent.putExtra("extra_category_product_type", mSelectedEntity.productType);
            finishByResult(10086, intent);
        }
    }

    /**
     * On reconnect the list is loaded again, which replaces mGroupList and rebuilds the index map.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> mNetworkActionSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {

        @Override
        public void onPublish(TplEventHub.OnNetworkAction paramSubscribe) {
            TplEventHub.OnNetworkAction networkAction = (TplEventHub.OnNetworkAction) paramSubscribe;
            setNoNetworkVisible(networkAction.isNetworkConnected);
            if (networkAction.isNetworkConnected) {
                loadGroupList();
            }
        }
    };

    @OnClick(2131493797)
    @Override
    public void onClick(View v) {
        // A tap on either the child row or its check box selects that child. errorReload opens the
        // system settings screen instead of retrying.
        switch (v.getId()) {
        case R.id.itemChildLayout:
        case R.id.itemCheckBox:
            // This runs before selectChildView, so it sees the group id from before this tap. Once
            // a child with a nonzero id is picked, later taps no longer publish.
            publishToolbarFinish();
            selectChildView(v);
            break;

        case R.id.errorReload:
            ActivityUtils.gotoSettingUi(mContext);
            break;

        default:
            break;
        }
    }

    /**
     * When a group was preset through the intent, this does nothing.
     */
    private void publishToolbarFinish() {
        if (mGroupId == NO_GROUP_ID) {
            // 未指定分组时激活完成按钮
            CommodityHelper.publishToolbarFinishAction(mFrwContext, true);
        }
    }

    /**
     * The view's tag must be the adapter's ChildViewHolder; any other tag, or one without an
     * entity, is ignored. The previous entity is unflagged before the new one is flagged, which
     * keeps a single checked row.
     */
    private void selectChildView(View v) {
        Object tag = v.getTag();
        if (null != tag && tag instanceof CategoryListAdapter.ChildViewHolder) {
            CategoryListAdapter.ChildViewHolder viewHolder = (CategoryListAdapter.ChildViewHolder) tag;
            GroupListGetResponse.GroupListEntity groupEntity = viewHolder.mGroupEntity;
            if (null != groupEntity) {
                if (null == mSelectedEntity) {
                    // 首次选择
                    mSelectedEntity = groupEntity;
                } else {
                    // 选择其他项，需要改变选中状态
                    mSelectedEntity.isSelected = false;
                    mSelectedEntity = groupEntity;
                }
                mGroupId = groupEntity.groupid;
                mSelectedEntity.isSelected = true;
                mCategoryAdapter.notifyDataSetChanged();
            }
        }
    }

}
