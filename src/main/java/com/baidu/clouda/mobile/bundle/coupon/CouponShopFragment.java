/*
 * Lets the user choose which shops a coupon rule applies to, using two tabs: shops that can still
 * be added and shops already linked, where unticking a linked shop marks it for removal.
 * onActivityCreated requests the linked shops first, and that result's handler then requests the
 * addable shops; both results flow through mLoadDataListener into the two lists, the per-tab
 * selected counts and the card titles. Taps on rows and on the select-all box reach onItemClicked,
 * which flips isSelected on the tagged entity and keeps mTotalCount, the selected counts and
 * mAllSelected in step. A notifyCouponShopFinish global event collects the shop ids, sends an add
 * request and then a delete request, and finishes with the number of shops that stay selected.
 */
package com.baidu.clouda.mobile.bundle.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.coupon.adapter.CouponShopRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.coupon.entity.ShopChoseAllEntity;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponShopListResponse;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponShopListResponse.CouponShopEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardSelecter;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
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
import java.util.List;

/**
 * 优惠券选择关联门店Fragment
 */
public class CouponShopFragment extends FrwFragment implements View.OnClickListener {
    /**
     * String resource ids that serve three roles at once: request ids passed to
     * DataManager.loadData, the ids of the two tab cards, and the card title ids matched in
     * onClick.
     */
    private static final int ID_COMMIT_SHOP = R.string.coupon_shop_commit_action;
    private static final int ID_DELETE_SHOP = R.string.coupon_shop_delete_action;
    private static final int ID_CAN_CONFIG_SHOP = R.string.coupon_no_choose_shop_titile;
    private static final int ID_CONFIG_DONE_SHOP = R.string.coupon_have_choose_shop_titile;

    /**
     * Business error code from the server that gets its own toast text instead of the raw code and
     * message.
     */
    private static final String ERROR_CODE_SERVER_ENV = "156005";

    /**
     * These views are bound by ViewUtils.inject in buildSelfContent, so they stay null until then.
     */
    @ViewInject(R.id.nonetworkLayout)
    private View mNoNetworkLayout;
    @ViewInject(R.id.networkErrorLayout)
    private ViewGroup mNetworkErrorLayout;
    @ViewInject(R.id.refreshEmptyLayout)
    private ViewGroup mEmptyLayout;
    @ViewInject(R.id.cardSelecter)
    private CardSelecter mCardSelecter;
    @ViewInject(R.id.generalRecycler)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.shopChoseContainer)
    private ViewGroup mChoseAllContainer;
    /**
     * Carries a ShopChoseAllEntity tag, and onItemClicked uses that tag to tell the select-all box
     * apart from a shop row.
     */
    @ViewInject(R.id.itemCheckBox)
    private View mChoseAllCheckBox;
    @ViewInject(R.id.system_empty_first_tv)
    private TextView mEmptyFirstText;
    @ViewInject(R.id.system_empty_second_tv)
    private TextView mEmptySecondText;


    private Context mContext;
    private FrwContext mFrwContext;
    private DataManager mDataManager;
    /**
     * Shops already linked to the rule. Each one starts out selected, and a shop the user unticks
     * is sent in the delete request.
     */
    private List<CouponShopEntity> mConfigDoneShops;
    /**
     * Stays null until the addable-shops request first succeeds; the network subscriber relies on
     * this to decide whether loading must restart.
     */
    private List<CouponShopEntity> mCanConfigShops;
    /**
     * Both id lists are rebuilt each time the finish event arrives and are read by
     * submitAddedShops and submitDeletedShops.
     */
    private List<String> mAddShopIds;
    private List<String> mDeleteShopIds;

    private CouponShopRecyclerAdapter mAdapter;
    /**
     * Mirrors the select-all box for the current tab and is recomputed by updateAllSelected from
     * that tab's selected count.
     */
    private boolean mAllSelected = false;
    /**
     * True when the addable tab is shown, matching the card set by setInitialId; it picks which
     * list and which counter a tap changes.
     */
    private boolean mIsCanConfigTab = true;
    /**
     * Size of the list on the tab now shown. Tab switches and load results overwrite it, and it is
     * the upper bound for both selected counters.
     */
    private int mTotalCount = 0;
    private int mCanConfigCount = 0;
    private int mConfigDoneCount = 0;

    /**
     * Number of selected shops on each tab, clamped to the range 0 to mTotalCount whenever a
     * single row is toggled.
     */
    private int mCanConfigSelectedCount = 0;
    private int mConfigDoneSelectedCount = 0;
    /**
     * Shops that will stay linked after submitting, computed in the finish handler and returned by
     * finishWithResult.
     */
    private int mResultCount = 0;

    private String mAppId;
    private String mRuleId;
    private String mCanConfigTitleFormat;
    private String mConfigDoneTitleFormat;


    /**
     * Shared by the shop rows and the select-all container. Each path ends in onItemClicked, which
     * reads the tag of the found view.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果是点击复选框的时候直接处理
            CheckBox cbs = (CheckBox) v.findViewById(R.id.itemCheckBox);
            if (cbs != null) {
                onItemClicked(cbs);
            }
        }
    };

    /**
     * 做数据处理用
     */
    private DataManager.OnLoadDataListener mLoadDataListener = new DataManager.OnLoadDataListener() {
        // Request failures: each request id gets its own toast, and a failed addable-shops load
        // also shows the empty layout for the current tab.
        @Override
        public void onLoadDataError(int id, DataManager.DataError dataError) {

            switch (id) {
                case ID_COMMIT_SHOP:
                    ToastUtils.showToast(mContext, R.string.coupon_shop_commit_action_failure_tips);
                    break;
                case ID_CAN_CONFIG_SHOP:
                    updateEmptyTips();
                    showEmptyLayout(true);
                    ToastUtils.showToast(mContext, R.string.coupon_shop_can_config_failure_tips);
                    break;
                case ID_CONFIG_DONE_SHOP:
                    ToastUtils.showToast(mContext, R.string.coupon_shop_config_done_failure_tips);
                    break;
                default:
                    break;
            }
            // Runs for every id so that the waiting dialog shown by the load and submit paths is
            // closed.
            ZhiDaHelper.hideWaitingDialog();
            LogUtils.d1("debug_api", "error msg =" + dataError.toString() + " ,id=" + id);
        }

        @Override
        public void onLoadDataComplete(int id, List<?> data) {
            // A response is used only when the list holds exactly one ZhiDaEntity. Any other shape
            // leaves it null, and then every case below falls through to the failure toast or does
            // nothing.
            ZhiDaEntity zhiDaEntity = null;
            if (data != null && data.size() == 1) {
                zhiDaEntity = (ZhiDaEntity) data.get(0);
            }

            // A business error stops the chain here: no follow-up request is made and the fragment
            // does not finish.
            if (zhiDaEntity != null && ZhiDaProtocol.isErrorResponse(zhiDaEntity)) { // 业务错误
                ZhiDaHelper.checkUserValid(mContext, zhiDaEntity);
                ZhiDaHelper.hideWaitingDialog();
                if (TextUtils.equals(zhiDaEntity.errorCode, ERROR_CODE_SERVER_ENV)) {
                    ToastUtils.showToast(mContext, R.string.coupon_shop_pull_server_env_error);
                } else {
                    ToastUtils.showToast(mContext, "error_code=" + zhiDaEntity.errorCode + ",error_msg=" + zhiDaEntity.errorMsg);
                }
            } else {
                switch (id) {
                    case ID_COMMIT_SHOP:
                        // A successful add (error code "0") moves on to the delete step, which
                        // keeps adds and deletes in sequence.
                        if (zhiDaEntity != null && TextUtils.equals(zhiDaEntity.errorCode, "0")) {
                            submitDeletedShops();
                        } else ToastUtils.showToast(mContext, R.string.coupon_shop_commit_action_failure_tips);
                        break;
                    case ID_DELETE_SHOP:
                        // The fragment finishes only after the delete succeeds; a failure leaves
                        // the user on this screen with a toast.
                        if (zhiDaEntity != null && TextUtils.equals(zhiDaEntity.errorCode, "0")) {
                            finishWithResult();
                        } else ToastUtils.showToast(mContext, R.string.coupon_shop_delete_action_failure_tips);
                        break;
                    case ID_CAN_CONFIG_SHOP:
                    case ID_CONFIG_DONE_SHOP:
                        if (zhiDaEntity != null && zhiDaEntity instanceof CouponShopListResponse) {
                            CouponShopListResponse couponShopListResponse = (CouponShopListResponse) zhiDaEntity;
                            switch (id) {
                                case ID_CAN_CONFIG_SHOP:
                                    // The list is replaced rather than appended to, and the
                                    // selected count is reset, so a reload starts with nothing
                                    // ticked.
                                    mCanConfigShops = new ArrayList<CouponShopEntity>();
                                    if (couponShopListResponse.list != null && couponShopListResponse.list.length > 0) {
                                        // The addable tab is shown first, so mTotalCount takes its
                                        // size here; for example, 4 shops give mTotalCount 4 and a
                                        // selected count of 0.
                                        mTotalCount = couponShopListResponse.list.length;
                                        mCanConfigSelectedCount = 0;
                                        mCanConfigCount = couponShopListResponse.list.length;
                                        mCanConfigShops.addAll(Arrays.asList(couponShopListResponse.list));
                                        mAdapter.replaceData(mCanConfigShops);
                                        showEmptyLayout(false);

                                    } else {
                                        updateEmptyTips();
                                        showEmptyLayout(true);
                                    }
                                    updateCardTitles();
                                    break;
                                case ID_CONFIG_DONE_SHOP:
                                    // Issues the second request of the load chain, which is why
                                    // the addable list depends on this response arriving.
                                    loadCanConfigShops();
                                    mConfigDoneShops = new ArrayList<CouponShopEntity>();
                                    if (couponShopListResponse.list != null && couponShopListResponse.list.length > 0) {
                                        // Linked shops start fully selected, so 3 linked shops set
                                        // the total, the selected count and the linked count all
                                        // to 3.
                                        mTotalCount = (couponShopListResponse.list.length > 0 ? couponShopListResponse.list.length : 0);
                                        mConfigDoneSelectedCount = (couponShopListResponse.list.length > 0 ? couponShopListResponse.list.length : 0);
                                        mConfigDoneCount = (couponShopListResponse.list.length > 0 ? couponShopListResponse.list.length : 0);
                                        List<CouponShopEntity> entityList = Arrays.asList(couponShopListResponse.list);
                                        // Every linked shop is marked selected, so untouched rows
                                        // are kept and only rows the user unticks end up in the
                                        // delete list.
                                        for (CouponShopEntity entity : entityList) {
                                            entity.isSelected = true;
                                        }
                                        mConfigDoneShops.addAll(entityList);
                                    }
                                    updateCardTitles();
                                    break;
                            }
                        }
                        break;
                }
                ZhiDaHelper.hideWaitingDialog();
            }
        }

    };

    /**
     * Builds the add and delete id lists when the finish event arrives and starts the submit
     * chain. Only the notifyCouponShopFinish tag is handled.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> mGlobalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public void onPublish(TplEventHub.OnGlobalAction msg) {
            TplEventHub.OnGlobalAction paramMsg = (TplEventHub.OnGlobalAction) msg;
            // 处理 对应tag 的数据
            if (paramMsg.params != null) {
                TplEventHub.CrmParamType crmParamType = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, paramMsg.params.getTag());
                if (crmParamType != null) {
                    switch (crmParamType) {
                        case notifyCouponShopFinish:
                            // 统计选中的门店
                            ZhiDaHelper.showWaitingDialog(mContext, mContext.getString(R.string.loading_more), true);
                            // t counts the shops that remain linked: ticked addable shops plus
                            // linked shops still ticked. For example, 2 newly ticked and 3 of 4
                            // linked still ticked give 5.
                            int t = 0;
                            List<String> addList = new ArrayList<String>();
                            if (mCanConfigShops != null && mCanConfigShops.size() > 0) {
                                for (int i = 0; i < mCanConfigShops.size(); i++) {
                                    CouponShopEntity couponShopEntity = mCanConfigShops.get(i);
                                    if (couponShopEntity != null) {
                                        // Shops with an empty spNo are skipped, so they are
                                        // neither submitted nor counted.
                                        if (!TextUtils.isEmpty(couponShopEntity.spNo)
                                                && couponShopEntity.isSelected) {
                                            t = t + 1;
                                            addList.add(couponShopEntity.spNo);
                                        }
                                    }
                                }
                            }
                            mAddShopIds = addList;

                            List<String> deleteList = new ArrayList<String>();
                            if (mConfigDoneShops != null && mConfigDoneShops.size() > 0) {
                                for (int i = 0; i < mConfigDoneShops.size(); i++) {
                                    CouponShopEntity couponShopEntity = mConfigDoneShops.get(i);
                                    if (couponShopEntity != null) {
                                        // A linked shop still ticked counts toward the result; an
                                        // unticked one is queued for deletion.
                                        if (!TextUtils.isEmpty(couponShopEntity.spNo))
                                            if (couponShopEntity.isSelected) {
                                                t = t + 1;
                                            } else deleteList.add(couponShopEntity.spNo);
                                    }
                                }
                            }
                            mDeleteShopIds = deleteList;
                            // Stored now because finishWithResult runs later, from inside the
                            // response callbacks.
                            mResultCount = t;
                            // 开始提交门店数据
                            submitAddedShops();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Updates both no-network layouts on every connectivity change and, on reconnect, restarts
     * loading if the addable list never arrived.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> mNetworkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            TplEventHub.OnNetworkAction paramMsg = (TplEventHub.OnNetworkAction) msg;
            updateNoNetworkLayout(paramMsg.isNetworkConnected);
            updateNetworkErrorLayout();
            // 网络恢复的处理
            if (paramMsg.isNetworkConnected) {
                // A null addable list means the load chain never completed, so it restarts from
                // the linked-shops request, which then requests the addable shops.
                if (mCanConfigShops == null) {
                    if (hasValidParams()) {
                        loadConfigDoneShops();
                    }
                }
            }
        }
    };

    /**
     * Order matters: mContext must exist before inflating, injection must run before any view
     * field is used, and the intent extras must be read before any request. The adapter and the
     * title formats are ready before onActivityCreated starts loading.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void buildSelfContent() {
        // 1. Prepared basic things
        initBasics();
        // 2. Create content view
        mFragmentView = LayoutInflater.from(mContext).inflate(R.layout.coupon_fragment_shop_chose_layout, null);

        // 3. Inject view and event
        ViewUtils.inject(this, mFragmentView);
        // 4. Init data
        initIntentData();

        // Creates one card per tab, keyed by the same ids that the load listener and onClick
        // switch on.
        int[] cardId = {ID_CAN_CONFIG_SHOP, ID_CONFIG_DONE_SHOP};
        List<CardEntity> cardEntityList = new ArrayList<CardEntity>();
        for (int i = 0; i < cardId.length; i++) {
            cardEntityList.add(new CardEntity(cardId[i]));
        }
        if (mCardSelecter != null) {
            // Starts on the addable card, which matches the default mIsCanConfigTab value of true.
            mCardSelecter.setInitialId(R.string.coupon_no_choose_shop_titile);
            mCardSelecter.setOnClickListener(this);
            mCardSelecter.updateList(cardEntityList);
        }
        // Vertical list with divider lines aligned to the row text. Rows share mItemClickListener
        // with the select-all container.
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            // item修饰
            LineItemDecoration lineItemDecoration = new LineItemDecoration(mContext, 1);
            lineItemDecoration.setAlignId(R.id.itemText);
            mRecyclerView.addItemDecoration(lineItemDecoration);
            // adapter 的创建
            mAdapter = new CouponShopRecyclerAdapter(mContext);
            mAdapter.setOnClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        }
        // Must run before any load result, because updateCardTitles formats these strings.
        initTitleFormats();
        // 5. Init view and event
        initChoseAllView();
        // 6. Init network status
        updateNetworkErrorLayout();
        updateNoNetworkLayout(CrmApplication.isNetworkConnected());
        // 7. Subscribe
        mNetworkSubscriber.subsribe(mContext.getApplicationContext());
        mGlobalActionSubscriber.subsribe(mContext.getApplicationContext());

    }


    /**
     * Pulls the context, framework context and DataManager; requests are skipped later if any of
     * these is null.
     */
    private void initBasics() {
        mContext = getContext();
        mFrwContext = getFrwContext();
        if (mFrwContext != null) {
            mDataManager = mFrwContext.getDataManager();
        }
    }

    /**
     * Reads the app id and rule id that every request needs; hasValidParams checks that both are
     * non-empty.
     */
    private void initIntentData() {
        // 获取入参
        if (mFrwContext != null && mFrwContext.getIntent() != null) {
            FrwIntent intent = mFrwContext.getIntent();
            if (intent != null) {
                mAppId = intent.getString("extra_appid");
                mRuleId = intent.getString("extra_ruleid");
            }
        }
    }

    /**
     * The tag set here sends taps on the select-all container into the select-all branch of
     * onItemClicked.
     */
    private void initChoseAllView() {
        mChoseAllContainer.setOnClickListener(mItemClickListener);
        ShopChoseAllEntity shopChoseAllEntity = new ShopChoseAllEntity();
        mChoseAllCheckBox.setTag(shopChoseAllEntity);
    }

    private void initTitleFormats() {
        mCanConfigTitleFormat = mContext.getString(R.string.coupon_no_choose_shop_titile_format);
        mConfigDoneTitleFormat = mContext.getString(R.string.coupon_have_choose_shop_titile_format);
    }


    /**
     * Starts the load chain only when both ids are present; otherwise the lists stay empty until a
     * network reconnect retries the check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (hasValidParams()) {
            loadConfigDoneShops();
        }
    }

    /**
     * Unsubscribes both event listeners so they stop calling into this fragment after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mNetworkSubscriber.unsubscribe();
        mGlobalActionSubscriber.unsubscribe();
    }

    /**
     * First request of the load chain. Its success handler issues loadCanConfigShops, and the
     * waiting dialog is closed by the listener.
     */
    private void loadConfigDoneShops() {
        // 发送已配置门店的请求
        if (mContext != null && mFrwContext != null && mDataManager != null) {
            DataParam dataParam = CouponHelper.buildShopConfigDoneParam(mContext, mAppId, mRuleId, mLoadDataListener);
            mDataManager.loadData(ID_CONFIG_DONE_SHOP, dataParam, 2);
            ZhiDaHelper.showWaitingDialog(mContext, mContext.getString(R.string.loading_more), true);
        }
    }

    /**
     * Second request of the load chain; besides the checks made for the first request, it also
     * checks hasValidParams.
     */
    private void loadCanConfigShops() {
        // 发送可配置门店的请求
        if (mContext != null && mFrwContext != null && mDataManager != null && hasValidParams()) {
            DataParam dataParam = CouponHelper.buildShopCanConfigParam(mContext, mAppId, mRuleId, mLoadDataListener);
            mDataManager.loadData(ID_CAN_CONFIG_SHOP, dataParam, 2);
            ZhiDaHelper.showWaitingDialog(mContext, mContext.getString(R.string.loading_more), true);
        }
    }

    /**
     * True only when both the app id and the rule id are non-empty.
     */
    private boolean hasValidParams() {
        return !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mRuleId);
    }

    /**
     * Builds the two tab cards and selects the addable one, the same steps buildSelfContent
     * performs inline.
     */
    private void initCardSelecter() {
        int[] cardId = {ID_CAN_CONFIG_SHOP, ID_CONFIG_DONE_SHOP};
        List<CardEntity> cardEntityList = new ArrayList<CardEntity>();
        for (int i = 0; i < cardId.length; i++) {
            cardEntityList.add(new CardEntity(cardId[i]));
        }
        if (mCardSelecter != null) {
            mCardSelecter.setInitialId(R.string.coupon_no_choose_shop_titile);
            mCardSelecter.setOnClickListener(this);
            mCardSelecter.updateList(cardEntityList);
        }
    }

    /**
     * Sets up the list layout, dividers and adapter, the same steps buildSelfContent performs
     * inline.
     */
    private void initRecyclerView() {
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            // item修饰
            LineItemDecoration lineItemDecoration = new LineItemDecoration(mContext, 1);
            lineItemDecoration.setAlignId(R.id.itemText);
            mRecyclerView.addItemDecoration(lineItemDecoration);
            // adapter 的创建
            mAdapter = new CouponShopRecyclerAdapter(mContext);
            mAdapter.setOnClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Handles a tap using the view's tag: a shop entity toggles that row on the current tab, and a
     * ShopChoseAllEntity toggles the whole current list. The adapter is refreshed in every case.
     */
    private void onItemClicked(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof CouponShopEntity) {
                CouponShopEntity entity = (CouponShopEntity) tag;
                if (mIsCanConfigTab) {
                    if (entity != null) {
                        boolean isSelected = entity.isSelected;
                        entity.isSelected = !isSelected;
                        // The counter moves only within the range 0 to mTotalCount; for example,
                        // with a total of 3 and a count of 3, ticking one more row leaves the
                        // count at 3.
                        if (!isSelected) {
                            if (mCanConfigSelectedCount < mTotalCount) {
                                mCanConfigSelectedCount = mCanConfigSelectedCount + 1;
                            }
                        } else {
                            if (mCanConfigSelectedCount > 0) {
                                mCanConfigSelectedCount = mCanConfigSelectedCount - 1;
                            }
                        }
                    }
                    // Once the count reaches the total, the select-all box turns on, and any
                    // untick turns it off: total 3 with count 3 gives true, and count 2 gives
                    // false.
                    updateAllSelected(mCanConfigSelectedCount);
                    mChoseAllCheckBox.setSelected(mAllSelected);
                } else {
                    if (entity != null) {
                        boolean isSelected = entity.isSelected;
                        entity.isSelected = !isSelected;
                        if (!isSelected) {
                            if (mConfigDoneSelectedCount < mTotalCount) {
                                mConfigDoneSelectedCount = mConfigDoneSelectedCount + 1;
                            }
                        } else {
                            if (mConfigDoneSelectedCount > 0) {
                                mConfigDoneSelectedCount = mConfigDoneSelectedCount - 1;
                            }
                        }
                    }
                    updateAllSelected(mConfigDoneSelectedCount);
                    mChoseAllCheckBox.setSelected(mAllSelected);
                }
            } else if (tag instanceof ShopChoseAllEntity) {
                ShopChoseAllEntity entity = (ShopChoseAllEntity) tag;
                if (mIsCanConfigTab) {
                    if (entity != null && mCanConfigShops != null) {
                        // mAllSelected is refreshed from this tab's count first, because
                        // toggleAllSelection decides between clearing and filling from it.
                        updateAllSelected(mCanConfigSelectedCount);
                        toggleAllSelection(mCanConfigShops);
                    }
                } else {
                    if (entity != null && mConfigDoneShops != null) {
                        updateAllSelected(mConfigDoneSelectedCount);
                        toggleAllSelection(mConfigDoneShops);
                    }
                }
            }
        }
        // Rows are rebound after any change, because only the entities' isSelected flags were
        // changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Single-row toggle for the addable tab with the same clamped counting as onItemClicked,
     * followed by a select-all refresh.
     */
    private void toggleCanConfigShop(CouponShopEntity tag) {

        if (tag != null) {
            boolean isSelected = tag.isSelected;
            tag.isSelected = !isSelected;
            if (!isSelected) {
                if (mCanConfigSelectedCount < mTotalCount) {
                    mCanConfigSelectedCount = mCanConfigSelectedCount + 1;
                }
            } else {
                if (mCanConfigSelectedCount > 0) {
                    mCanConfigSelectedCount = mCanConfigSelectedCount - 1;
                }
            }
        }
        updateAllSelected(mCanConfigSelectedCount);
        mChoseAllCheckBox.setSelected(mAllSelected);
    }

    /**
     * Single-row toggle for the linked tab with the same clamped counting as onItemClicked,
     * followed by a select-all refresh.
     */
    private void toggleConfigDoneShop(CouponShopEntity tag) {

        if (tag != null) {
            boolean isSelected = tag.isSelected;
            tag.isSelected = !isSelected;
            if (!isSelected) {
                if (mConfigDoneSelectedCount < mTotalCount) {
                    mConfigDoneSelectedCount = mConfigDoneSelectedCount + 1;
                }
            } else {
                if (mConfigDoneSelectedCount > 0) {
                    mConfigDoneSelectedCount = mConfigDoneSelectedCount - 1;
                }
            }
        }
        updateAllSelected(mConfigDoneSelectedCount);
        mChoseAllCheckBox.setSelected(mAllSelected);
    }

    /**
     * Tab titles show the size of each list, formatted from the strings loaded in
     * initTitleFormats; with 4 addable and 2 linked shops, 4 and 2 are passed.
     */
    private void updateCardTitles() {
        // 刷新UI，传入数据，并显示
        if (mCardSelecter != null) {
            List<String> listTitles = new ArrayList<String>();
            listTitles.add(String.format(mCanConfigTitleFormat, mCanConfigCount));
            listTitles.add(String.format(mConfigDoneTitleFormat, mConfigDoneCount));
            mCardSelecter.updateCardTitleList(listTitles);
        }
    }

    /**
     * Select-all handling for the current tab, the same steps as the select-all branch of
     * onItemClicked; nothing happens while that tab's list is null.
     */
    private void onChoseAllClicked(ShopChoseAllEntity shopChoseAllEntity) {
        if (mIsCanConfigTab) {
            if (shopChoseAllEntity != null && mCanConfigShops != null) {
                updateAllSelected(mCanConfigSelectedCount);
                toggleAllSelection(mCanConfigShops);
            }
        } else {
            if (shopChoseAllEntity != null && mConfigDoneShops != null) {
                updateAllSelected(mConfigDoneSelectedCount);
                toggleAllSelection(mConfigDoneShops);
            }
        }
    }

    /**
     * Sets the flag to false when some rows are unticked and to true when the count equals a
     * non-zero total; otherwise the flag is left as it was. With a total of 0 and a count of 0,
     * the previous value stays.
     */
    private void updateAllSelected(int choseCount) {

        if (choseCount < mTotalCount) {
            mAllSelected = false;
        } else if (choseCount != 0) {
            if (choseCount == mTotalCount) {
                mAllSelected = true;
            }
        }
    }

    /**
     * Flips the whole list: if everything was selected, all rows are cleared and the count becomes
     * 0; otherwise all rows are ticked and the count becomes mTotalCount. For example, a total of
     * 5 with 2 selected becomes 5 selected.
     */
    private void toggleAllSelection(List<CouponShopEntity> entityList) {
        // 做全选被选择的处理
        if (mAllSelected) {
            mChoseAllCheckBox.setSelected(false);
            for (CouponShopEntity entity : entityList) {
                entity.isSelected = false;
            }
            if (mIsCanConfigTab) mCanConfigSelectedCount = 0;
            else mConfigDoneSelectedCount = 0;
            mAllSelected = false;
        } else {
            mChoseAllCheckBox.setSelected(true);
            for (CouponShopEntity entity : entityList) {
                entity.isSelected = true;
            }
            if (mIsCanConfigTab) mCanConfigSelectedCount = mTotalCount;
            else mConfigDoneSelectedCount = mTotalCount;
            mAllSelected = true;
        }

    }

    /**
     * Sets the current tab's counter to the total, without changing any entity flags.
     */
    private void selectAllCount() {
        if (mIsCanConfigTab) mCanConfigSelectedCount = mTotalCount;
        else mConfigDoneSelectedCount = mTotalCount;
    }

    /**
     * Resets the current tab's counter to 0, without changing any entity flags.
     */
    private void clearSelectedCount() {
        if (mIsCanConfigTab) mCanConfigSelectedCount = 0;
        else mConfigDoneSelectedCount = 0;
    }

    /**
     * Hides or shows only the empty layout; the list itself keeps its data.
     */
    private void showEmptyLayout(boolean visible) {
        mEmptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the empty-state texts for the tab now shown, so the caller must set mIsCanConfigTab
     * before calling this.
     */
    private void updateEmptyTips() {

        if (mEmptyFirstText != null && mEmptySecondText != null) {

            if (mIsCanConfigTab) {
                mEmptyFirstText.setText(R.string.coupon_shop_can_config_empty_first_tips);
                mEmptySecondText.setText(R.string.coupon_shop_can_config_empty_second_tips);
            } else {
                mEmptyFirstText.setText(R.string.coupon_shop_config_done_empty_first_tips);
                mEmptySecondText.setText(R.string.coupon_shop_config_done_empty_second_tips);
            }
        }
    }

    /**
     * Bound to the reload button through xutils injection and also set as the card listener, so
     * the default branch handles taps on the tab cards.
     */
    @OnClick(R.id.errorReload)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.errorReload:
                // 打开网络设置界面
                ActivityUtils.gotoSettingUi(mContext);
                break;
            default:
                // Card views are recognised by their CardEntity tag, and its mainTitleId selects
                // the tab.
                Object tag = view.getTag();
                if (tag != null && tag instanceof CardEntity) {
                    CardEntity cardEntity = (CardEntity) tag;
                    if (cardEntity != null) {
                        switch (cardEntity.mainTitleId) {
                            case ID_CAN_CONFIG_SHOP:
                                mIsCanConfigTab = true;
                                // Switching tabs moves mTotalCount to that tab's size before the
                                // select-all box is recomputed, so the box reflects the new tab's
                                // own count.
                                mTotalCount = mCanConfigCount;
                                if (mCanConfigShops != null && mCanConfigShops.size() > 0) {
                                    showEmptyLayout(false);
                                    updateAllSelected(mCanConfigSelectedCount);
                                    mChoseAllCheckBox.setSelected(mAllSelected);
                                    mAdapter.replaceData(mCanConfigShops);
                                } else {
                                    updateEmptyTips();
                                    showEmptyLayout(true);
                                }
                                break;
                            case ID_CONFIG_DONE_SHOP:
                                mIsCanConfigTab = false;
                                mTotalCount = mConfigDoneCount;
                                if (mConfigDoneShops != null && mConfigDoneShops.size() > 0) {
                                    showEmptyLayout(false);
                                    updateAllSelected(mConfigDoneSelectedCount);
                                    mChoseAllCheckBox.setSelected(mAllSelected);
                                    mAdapter.replaceData(mConfigDoneShops);
                                } else {
                                    updateEmptyTips();
                                    showEmptyLayout(true);
                                }
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Switches to the tab named by the card, the same steps as the card branch of onClick.
     */
    private void switchCard(CardEntity cardEntity) {

        if (cardEntity != null) {

            switch (cardEntity.mainTitleId) {
                case ID_CAN_CONFIG_SHOP:
                    mIsCanConfigTab = true;
                    mTotalCount = mCanConfigCount;
                    if (mCanConfigShops != null && mCanConfigShops.size() > 0) {
                        showEmptyLayout(false);
                        updateAllSelected(mCanConfigSelectedCount);
                        mChoseAllCheckBox.setSelected(mAllSelected);
                        mAdapter.replaceData(mCanConfigShops);
                    } else {
                        updateEmptyTips();
                        showEmptyLayout(true);
                    }
                    break;
                case ID_CONFIG_DONE_SHOP:
                    mIsCanConfigTab = false;
                    mTotalCount = mConfigDoneCount;
                    if (mConfigDoneShops != null && mConfigDoneShops.size() > 0) {
                        showEmptyLayout(false);
                        updateAllSelected(mConfigDoneSelectedCount);
                        mChoseAllCheckBox.setSelected(mAllSelected);
                        mAdapter.replaceData(mConfigDoneShops);
                    } else {
                        updateEmptyTips();
                        showEmptyLayout(true);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the addable tab, or its empty tips when that list is null or empty.
     */
    private void showCanConfigTab() {
        mIsCanConfigTab = true;
        mTotalCount = mCanConfigCount;
        if (mCanConfigShops != null && mCanConfigShops.size() > 0) {
            showEmptyLayout(false);
            updateAllSelected(mCanConfigSelectedCount);
            mChoseAllCheckBox.setSelected(mAllSelected);
            mAdapter.replaceData(mCanConfigShops);
        } else {
            updateEmptyTips();
            showEmptyLayout(true);
        }
    }


    /**
     * Shows the linked tab, or its empty tips when that list is null or empty.
     */
    private void showConfigDoneTab() {
        mIsCanConfigTab = false;
        mTotalCount = mConfigDoneCount;
        if (mConfigDoneShops != null && mConfigDoneShops.size() > 0) {
            showEmptyLayout(false);
            updateAllSelected(mConfigDoneSelectedCount);
            mChoseAllCheckBox.setSelected(mAllSelected);
            mAdapter.replaceData(mConfigDoneShops);
        } else {
            updateEmptyTips();
            showEmptyLayout(true);
        }
    }


    /**
     * First submit step. With nothing to add it goes straight to the delete step, and otherwise
     * the delete step runs from the add request's success callback.
     */
    private void submitAddedShops() {
        // 提交门店数据
        if (mAddShopIds != null && mAddShopIds.size() > 0) {
            if (mDataManager != null && hasValidParams()) {
                // Ids are sent as one comma-separated string, for example "s1,s2".
                String sids = joinValues(mAddShopIds, "");
                DataParam dataParam = CouponHelper.buildSubmitShopParam(mContext, mAppId, mRuleId, sids, mLoadDataListener);
                mDataManager.loadData(ID_COMMIT_SHOP, dataParam, 2);
            }
        } else {
            submitDeletedShops();
        }
    }

    /**
     * Sends the delete request when there are ids to remove. Otherwise it finishes directly, as
     * long as the id lists were built by the finish handler.
     */
    private void submitDeletedShops() {
        // 删除门店数据
        if (mDeleteShopIds != null && mDeleteShopIds.size() > 0 && mDataManager != null && hasValidParams()) {
            String sids = joinValues(mDeleteShopIds, "");
            DataParam dataParam = CouponHelper.buildDeleteShopParam(mContext, mAppId, mRuleId, sids, mLoadDataListener);
            mDataManager.loadData(ID_DELETE_SHOP, dataParam, 2);
        } else {
            // Reached when nothing needs deleting: the screen finishes whether or not shops were
            // added, because any add has already succeeded at this point.
            if (mAddShopIds != null && mDeleteShopIds != null) {
                if (mAddShopIds.size() > 0 && mDeleteShopIds.size() == 0) {
                    finishWithResult();
                }
                if (mAddShopIds.size() == 0 && mDeleteShopIds.size() == 0) {
                    finishWithResult();
                }
            }
        }
    }

    /**
     * Joins values with commas after the prefix and adds no trailing comma: ["s1","s2","s3"] with
     * "" gives "s1,s2,s3", and an empty list returns just the prefix.
     */
    private static String joinValues(List<String> values, String prefix) {
        String returnVal = prefix;
        for (int i = 0; i < values.size(); i++) {
            if (i == (values.size() - 1)) {
                returnVal = returnVal + values.get(i);
            } else {
                returnVal = returnVal + values.get(i) + ",";
            }
        }
        return returnVal;
    }

    /**
     * Returns the count of shops that stay linked, under the extra "extra_data", with result code
     * 1000.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("extra_data", mResultCount);
        finishByResult(1000, intent);
    }


    /**
     * Uses the connectivity flag passed in, from the event or from CrmApplication at build time.
     */
    private void updateNoNetworkLayout(boolean isNetworkConnected) {
        if (mNoNetworkLayout != null) {
            mNoNetworkLayout.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Queries connectivity itself through CommonUtils instead of taking a flag.
     */
    private void updateNetworkErrorLayout() {
        if (mNetworkErrorLayout != null) {
            mNetworkErrorLayout.setVisibility(CommonUtils.isNetworkConnected(mContext) ? View.GONE : View.VISIBLE);
        }
    }
}
