/*
 * Drives one paged commodity list. It reads appId and an optional group tagId, asks DataManager
 * for pages through loadListener, and keeps dataList, the adapters and the pull-to-refresh layout
 * in step with each result. Every fresh load goes through startRefresh, which puts the layout into
 * refreshing so that refreshListener asks for page 1; reaching the bottom asks for page + 1 behind
 * a footer row. Row buttons open the editor, copy a link, or confirm a delete or a status change,
 * and the row is kept in selectedProduct for the result handler. Network and global events from
 * TplEventHub switch the error views and the status filter and trigger reloads, while
 * publishWrapper tells the outer page to enable or disable its wrapper.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.bundle.commodity.adapter.CommodityListRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.commodity.response.CommodityListResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemDeleteResponse;
import com.baidu.clouda.mobile.bundle.commodity.response.SpuItemListResponse;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.AlphaInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.animator.adapter.ScaleInAnimationAdapter;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwProp;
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
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商品列表：商品首页三个选项卡共用的列表，也是分组下的商品列表（raw_slidr_plugin_commodity_list，带tagId）。
 * 下拉刷新、滑到底加载下一页，行内编辑、复制链接、删除、上架/下架。
 */
public class CommodityFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Request ids passed to loadData and handed back to loadListener, which routes each result by
     * id. LIST and MORE share handleListResult but differ in whether rows are replaced or
     * appended.
     */
    private static final int REQUEST_LIST = 1;
    private static final int REQUEST_MORE = 2;
    private static final int REQUEST_DELETE = 3;
    private static final int REQUEST_PUTAWAY = 4;
    private static final int REQUEST_DELIST = 5;

    /**
     * 发给服务器的上架状态：全部不带，已上架300，已下架301
     */
    private static final String STATUS_LISTED = "300";
    private static final String STATUS_DELISTED = "301";

    /**
     * Filled by ViewUtils.inject in buildSelfContent; all five stay null until then, so nothing
     * that touches them may run earlier.
     */
    @ViewInject(R.id.commodity_swipeRefreshLayout)
    private PullToRefreshFrameLayout refreshLayout;
    @ViewInject(R.id.commodity_ListRecycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.commodity_list_layout)
    private View listLayout;
    @ViewInject(R.id.refreshEmptyLayout)
    private View refreshEmptyLayout;
    @ViewInject(R.id.netError)
    private View netErrorLayout;

    private Context context;
    /**
     * Comes from the two-argument constructor, or from getFrwContext in buildSelfContent when the
     * framework built the fragment without arguments.
     */
    private FrwContext frwContext;
    /**
     * Applied as the list's top padding; it is 0 when the no-argument constructor was used.
     */
    private int listPaddingTop;

    private CommodityListRecyclerAdapter listAdapter;
    /**
     * Wraps listAdapter and is the adapter the RecyclerView holds, which is why every data change
     * here ends with notifyDataSetChanged on this wrapper.
     */
    private ScaleInAnimationAdapter animationAdapter;
    private BaseLinearLayoutManager layoutManager;
    /**
     * Backing rows for listAdapter. Besides products, it can hold a single ListEmptyEntity for the
     * empty state or end with bottomEntity while a next page loads; removeBottom and
     * onBottomWhenScrollIdle check for these markers.
     */
    private List<ZhiDaEntity> dataList = new ArrayList<ZhiDaEntity>();
    /**
     * One footer instance reused for every load-more; its animation is stopped in removeBottom and
     * cleared in onDestroy.
     */
    private final BottomEntity bottomEntity = new BottomEntity();
    private ClipboardManager clipboardManager;

    private String appId;
    private String tagId;
    /**
     * 当前选项卡的文字，空列表的提示按它来
     */
    private String statusLabel;
    /**
     * Empty for the all tab, otherwise STATUS_LISTED or STATUS_DELISTED; set by applyStatusLabel
     * and sent with every search.
     */
    private String publishStatus = "";
    /**
     * The last page shown. It only advances when a REQUEST_MORE result succeeds, so a failed
     * next-page load asks for the same page again; totalPage stays 0 until the first result
     * arrives, which blocks load-more before that.
     */
    private int page = 1;
    private int totalPage = 0;
    /**
     * Blocks onBottomWhenScrollIdle from sending a second next-page request while one is pending;
     * removeBottom and stopRefresh clear it.
     */
    private boolean loadingMore = false;
    private boolean networkConnected = true;
    private boolean toolbarVisible = true;
    /**
     * Distance scrolled in the direction that would flip toolbarVisible; onScrolled compares it
     * with 25 pixels and resets it on each flip.
     */
    private int scrollDelta = 0;
    /**
     * The row the user last confirmed a delete or status change for; the result handlers update or
     * remove this row.
     */
    private CommodityListResponse.ZhidaCommodityProductInfo selectedProduct;

    /**
     * 框架按raw页面创建时用
     */
    public CommodityFragment() {
    }

    public CommodityFragment(FrwContext frwContext, int listPaddingTop) {
        this.frwContext = frwContext;
        this.listPaddingTop = listPaddingTop;
    }

    @Override
    protected void buildSelfContent() {
        context = getContext();
        if (frwContext == null) {
            frwContext = getFrwContext();
        }
        // frwContext is filled before this check, and an existing mFragmentView makes any repeat
        // call do nothing, so the view is inflated and both subscribers are registered only once.
        if (context == null || mFragmentView != null) {
            return;
        }
        // Intent arguments are read before any view exists, because applyNetworkState and the
        // first refresh depend on statusLabel, tagId and appId.
        readIntentArgs();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_commodity_list, null);
        // Injection has to come before the two init calls, which use the injected views.
        ViewUtils.inject(this, mFragmentView);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        initRecyclerView();
        initRefreshLayout();
        // The first network state is applied directly because the subscriber only reports later
        // changes.
        applyNetworkState(CommonUtils.isNetworkConnected(context));
        // Paired with the unsubscribe calls in onDestroy.
        networkSubscriber.subsribe();
        actionSubscriber.subsribe();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildSelfContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bottomEntity.mGifImageView != null) {
            bottomEntity.mGifImageView.clear();
        }
        networkSubscriber.unsubscribe();
        actionSubscriber.unsubscribe();
    }

    private void readIntentArgs() {
        // appId is read once from the current ZhiDa entity and used for every request this
        // fragment makes.
        appId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(context));
        statusLabel = context.getString(R.string.commodity_item_all);
        FrwIntent intent = frwContext != null ? frwContext.getIntent() : null;
        if (intent != null) {
            tagId = intent.getString("tagId");
            // 分组列表的空提示用分组文字
            if (!TextUtils.isEmpty(tagId)) {
                statusLabel = intent.getString("user_name");
            }
        }
    }

    private void initRecyclerView() {
        layoutManager = new BaseLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Two listeners with different jobs: the location listener starts load-more at the bottom,
        // and the scroll listener sets the pull mode and hides or shows the wrapper.
        layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
        layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
        // Only the top padding is replaced; the sides and bottom keep the layout's values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), listPaddingTop,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new CommodityListRecyclerAdapter(dataList);
        listAdapter.setOnClickListener(this);
        // The item animations wrap listAdapter in two layers; only the outer wrapper goes to the
        // RecyclerView.
        animationAdapter = new ScaleInAnimationAdapter(new AlphaInAnimationAdapter(listAdapter));
        recyclerView.setAdapter(animationAdapter);
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnPullEventListener(pullEventListener);
        refreshLayout.getLoadingLayoutProxy().setRefreshingLabel(
                context.getString(R.string.pull_to_refresh_loading_label));
        refreshLayout.getLoadingLayoutProxy().setRefreshCompleteLabel(
                context.getString(R.string.pull_to_refresh_load_completing_label));
        // The first load is started 300 ms later through startRefresh, so the pull header shows
        // the loading label; loadFirstPage itself runs only from refreshListener.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        }, 300L);
    }

    private void startRefresh() {
        // A request that is already refreshing is not restarted. The mode is forced back to
        // PULL_FROM_START because the scroll listener may have left it DISABLED.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            refreshLayout.setRefreshing(true);
        }
    }

    private void loadFirstPage() {
        // page is reset before the request, and totalPage is replaced when the result arrives.
        page = 1;
        loadData(REQUEST_LIST, CommodityHelper.buildSearchParam(context, loadListener, appId,
                publishStatus, tagId, page, null));
    }

    private void loadMoreData() {
        // The flag and footer are set before the request goes out, so a second bottom event in
        // between is ignored.
        loadingMore = true;
        listAdapter.addBottomData(bottomEntity);
        animationAdapter.notifyDataSetChanged();
        // Asks for page + 1 without touching page; handleListResult increments it only on success.
        loadData(REQUEST_MORE, CommodityHelper.buildSearchParam(context, loadListener, appId,
                publishStatus, tagId, page + 1, null));
    }

    private void loadData(int id, DataParam param) {
        if (param != null && frwContext != null && frwContext.getDataManager() != null) {
            // When param is null or there is no DataManager the call is dropped, and no callback
            // arrives for it.
            frwContext.getDataManager().loadData(id, param, 2);
        }
    }

    /**
     * 选项卡文字换成上架状态
     */
    private void applyStatusLabel(String label) {
        // Matches the label against the localized tab strings. For example, the label of
        // commodity_item_list gives "300"; any other text, including the all tab or a group name,
        // gives "".
        statusLabel = label;
        if (TextUtils.equals(label, context.getString(R.string.commodity_item_list))) {
            publishStatus = STATUS_LISTED;
        } else if (TextUtils.equals(label, context.getString(R.string.commodity_item_delist))) {
            publishStatus = STATUS_DELISTED;
        } else {
            publishStatus = "";
        }
    }

    private final DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataComplete(int id, List<?> data) {
            // Only the first returned entity is used, and it is checked for user validity before
            // being routed by id.
            ZhiDaEntity entity = data != null && data.size() > 0 ? (ZhiDaEntity) data.get(0) : null;
            if (entity != null) {
                ZhiDaHelper.checkUserValid(context, entity);
            }
            switch (id) {
                case REQUEST_LIST:
                case REQUEST_MORE:
                    handleListResult(id, entity);
                    break;
                case REQUEST_DELETE:
                    handleDeleteResult(entity);
                    break;
                case REQUEST_PUTAWAY:
                    handlePublishResult(entity, R.string.commodity_item_action_putaway_success,
                            R.string.commodity_item_action_putaway_fail);
                    break;
                case REQUEST_DELIST:
                    handlePublishResult(entity, R.string.commodity_item_action_soldout_success,
                            R.string.commodity_item_action_soldout_fail);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoadDataError(int id, DataManager.DataError error) {
            LogUtils.d1("id=%d, error=%s", id, error);
            switch (id) {
                case REQUEST_LIST:
                    // The toast is skipped while offline, since applyNetworkState already shows
                    // the error views; the list then falls back to the empty row.
                    if (CommonUtils.isNetworkConnected(context)) {
                        ZhiDaHelper.showErrorToast(context, error, "id=" + id);
                    }
                    showEmpty();
                    break;
                case REQUEST_MORE:
                    // Rows already loaded stay in place and page is unchanged, so the same page is
                    // asked for again at the next bottom event.
                    removeBottom();
                    ZhiDaHelper.showErrorToast(context, error, "id=" + id);
                    break;
                case REQUEST_DELETE:
                    ToastUtils.showToast(context, R.string.commodity_item_action_del_fail);
                    break;
                case REQUEST_PUTAWAY:
                    ToastUtils.showToast(context, R.string.commodity_item_action_putaway_fail);
                    break;
                case REQUEST_DELIST:
                    ToastUtils.showToast(context, R.string.commodity_item_action_soldout_fail);
                    break;
                default:
                    break;
            }
            // Runs for every failing id, including the row actions, which also clears loadingMore.
            stopRefresh();
        }
    };

    private void handleListResult(int id, ZhiDaEntity entity) {
        // The footer is removed first, so new rows are appended after the real rows and not after
        // the footer.
        if (id == REQUEST_MORE) {
            removeBottom();
        }
        // Any of a wrong type, a protocol error, a non-zero code or missing data counts as
        // failure. A first-page failure shows the empty row, while a failed next page keeps the
        // rows already shown.
        if (!(entity instanceof CommodityListResponse) || ZhiDaProtocol.isErrorResponse(entity)
                || ((CommodityListResponse) entity).code != 0 || ((CommodityListResponse) entity).data == null) {
            ToastUtils.showToast(context, R.string.commodity_server_feed_back_tips);
            if (id == REQUEST_LIST) {
                showEmpty();
            }
            stopRefresh();
            return;
        }
        CommodityListResponse.ZhidaCommodityInfo info = ((CommodityListResponse) entity).data;
        List<ZhiDaEntity> products = new ArrayList<ZhiDaEntity>();
        if (info.productList != null) {
            products.addAll(Arrays.asList(info.productList));
        }
        // Example: page 1 returns 20 products with totalPage 3. The bottom loads page 2 and page
        // becomes 2, then page 3, after which page < totalPage stops further loads.
        totalPage = info.totalPage;
        if (id == REQUEST_LIST) {
            dataList.clear();
            dataList.addAll(products);
            // An empty first page shows the empty row in place of the product list.
            if (dataList.isEmpty()) {
                showEmpty();
            } else {
                listAdapter.replaceDataList(dataList);
            }
        } else {
            page++;
            dataList.addAll(products);
            listAdapter.replaceDataList(dataList);
        }
        animationAdapter.notifyDataSetChanged();
        stopRefresh();
    }

    private void showEmpty() {
        // Replaces every row with one empty entry whose text is statusLabel. Because dataList is
        // then not empty, applyNetworkState keeps the list visible, and the bottom check skips
        // load-more by testing the first entry.
        ListEmptyEntity empty = new ListEmptyEntity();
        empty.mMsg = statusLabel;
        dataList.clear();
        dataList.add(empty);
        listAdapter.replaceDataList(dataList);
        animationAdapter.notifyDataSetChanged();
    }

    private void removeBottom() {
        // The footer is removed only when it is actually the last row, so a second call does
        // nothing but clear the flag.
        if (!dataList.isEmpty() && dataList.get(dataList.size() - 1) instanceof BottomEntity) {
            if (bottomEntity.mGifImageView != null) {
                bottomEntity.mGifImageView.stopAnimation();
            }
            listAdapter.removeBottomData(bottomEntity);
            animationAdapter.notifyDataSetChanged();
        }
        loadingMore = false;
    }

    private void stopRefresh() {
        loadingMore = false;
        // While the layout is refreshing it is completed, and pullEventListener publishes the
        // load-finish notice on RESET; otherwise the notice is published here.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete(true);
        } else {
            ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyPluginLoadFinish);
        }
    }

    private void handleDeleteResult(ZhiDaEntity entity) {
        // errorCode "0" means success. Only the all-failed code combined with a first item marked
        // goods-not-found gives the not-found toast; anything else gives the generic server
        // message.
        if (entity instanceof SpuItemDeleteResponse && "0".equals(entity.errorCode)) {
            if (selectedProduct != null) {
                removeSelectedProduct();
                ToastUtils.showToast(context, R.string.commodity_item_action_del_success);
            }
        } else if (entity instanceof SpuItemDeleteResponse
                && CommodityHelper.ERROR_CODE_ALL_FAILED.equals(entity.errorCode)
                && ((SpuItemDeleteResponse) entity).data != null
                && ((SpuItemDeleteResponse) entity).data.length > 0
                && CommodityHelper.ERROR_CODE_GOODS_NOT_FOUND.equals(
                ((SpuItemDeleteResponse) entity).data[0].errorCode)) {
            ToastUtils.showToast(context, R.string.commodity_goods_not_found);
        } else {
            ToastUtils.showToast(context, R.string.commodity_server_feed_back_tips);
        }
    }

    private void handlePublishResult(ZhiDaEntity entity, int successId, int failId) {
        if (entity instanceof SpuItemListResponse && "0".equals(entity.errorCode)
                && ((SpuItemListResponse) entity).data != null && selectedProduct != null) {
            // 全部选项卡下只改这一行的状态；已上架/已下架选项卡下这一行不再符合，移走
            if (TextUtils.isEmpty(publishStatus)) {
                // data[0].now carries the new status. A negative index means the row is not in the
                // adapter, and then nothing is redrawn.
                int index = listAdapter.notifyItemData(selectedProduct,
                        ((SpuItemListResponse) entity).data[0].now);
                if (index >= 0) {
                    animationAdapter.notifyDataSetChanged();
                }
            } else {
                removeSelectedProduct();
            }
            ToastUtils.showToast(context, successId);
        } else {
            ToastUtils.showToast(context, failId);
        }
    }

    private void removeSelectedProduct() {
        // The row leaves both the adapter and dataList; when it was the last one, the empty row
        // takes its place.
        listAdapter.removeItemData(selectedProduct);
        dataList.remove(selectedProduct);
        if (dataList.isEmpty()) {
            showEmpty();
        } else {
            animationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The empty-state add button has no product tag, so it is checked before the tag test. It
        // opens the editor with tagId, so a new commodity made from a group list goes into that
        // group.
        if (v.getId() == R.id.commodity_empty_add_button) {
            CommodityHelper.onStartCommodityEditFragment(context, appId, null, tagId, null);
            return;
        }
        // Row action views carry their product as the tag; any other click is ignored.
        if (!(tag instanceof CommodityListResponse.ZhidaCommodityProductInfo)) {
            return;
        }
        CommodityListResponse.ZhidaCommodityProductInfo entity =
                (CommodityListResponse.ZhidaCommodityProductInfo) tag;
        switch (v.getId()) {
            case R.id.commodity_item_action_edit:
                // 只有在本应用里建的商品（input_source 4）能编辑
                if (entity.inputSource == CommodityHelper.INPUT_SOURCE_CRM) {
                    CommodityHelper.onStartCommodityEditFragment(context, appId, entity.thirdId, null, null);
                }
                break;
            case R.id.commodity_item_action_copylink:
                CommodityHelper.onCopylinkClick(context, clipboardManager, entity);
                break;
            case R.id.commodity_item_action_del:
                showDeleteDialog(entity);
                break;
            case R.id.commodity_item_action_listordelist:
                showPublishDialog(entity);
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog(final CommodityListResponse.ZhidaCommodityProductInfo entity) {
        showConfirmDialog(R.string.commodity_item_action_del_hint, new Runnable() {
            public void run() {
                // selectedProduct is set only on confirm, so cancelling keeps the previous value.
                selectedProduct = entity;
                loadData(REQUEST_DELETE, CommodityHelper.buildSpuItemDeleteParam(context,
                        appId, entity.thirdId, loadListener));
            }
        });
    }

    private void showPublishDialog(final CommodityListResponse.ZhidaCommodityProductInfo entity) {
        // A product with publishStatus 1 is offered delisting, and any other value is offered
        // listing.
        final boolean listed = entity.publishStatus == 1;
        showConfirmDialog(listed ? R.string.commodity_item_action_delist_hint
                : R.string.commodity_item_action_list_hint, new Runnable() {
            public void run() {
                selectedProduct = entity;
                if (listed) {
                    loadData(REQUEST_DELIST, CommodityHelper.buildSpuItemDelistParam(context,
                            appId, entity.thirdId, loadListener));
                } else {
                    loadData(REQUEST_PUTAWAY, CommodityHelper.buildSpuItemListParam(context,
                            appId, entity.thirdId, loadListener));
                }
            }
        });
    }

    /**
     * 确认对话框：确定时执行onConfirm
     */
    private void showConfirmDialog(int messageResId, final Runnable onConfirm) {
        new WarringDialog.Builder(context)
                .setMessage(messageResId)
                .setMessageGravity(Gravity.CENTER)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The action runs before the dialog is cancelled.
                        onConfirm.run();
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Broadcasts a notifyWrapper global action with the enabled flag. It is sent with false while
     * offline, while pulling or after scrolling down, and with true at the top or after a reset.
     */
    private void publishWrapper(boolean enabled) {
        TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context);
        action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyWrapper)
                .setBoolean(TplEventHub.CrmParamType.enabled, enabled).build();
        action.publish();
    }

    private void applyNetworkState(boolean connected) {
        // Example: offline with no rows shows refreshEmptyLayout and hides the list; offline with
        // rows keeps the list and shows only the netError view.
        networkConnected = connected;
        netErrorLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        // 还没有数据时，没网就整页提示
        boolean hasData = !dataList.isEmpty();
        refreshEmptyLayout.setVisibility(connected || hasData ? View.GONE : View.VISIBLE);
        listLayout.setVisibility(connected || hasData ? View.VISIBLE : View.GONE);
        if (!connected) {
            publishWrapper(false);
        }
    }

    private final PullToRefreshBase.OnRefreshListener<FrameLayout> refreshListener =
            new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
                @Override
                public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                    loadFirstPage();
                }
            };

    private final PullToRefreshBase.OnPullEventListener<FrameLayout> pullEventListener =
            new PullToRefreshBase.OnPullEventListener<FrameLayout>() {
                @Override
                public void onPullEvent(PullToRefreshBase<FrameLayout> refreshView,
                                        PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                    // Pulling or a manual refresh turns the wrapper off; RESET turns it back on
                    // only when online, and always publishes the load-finish notice.
                    switch (state) {
                        case PULL_TO_REFRESH:
                        case MANUAL_REFRESHING:
                            publishWrapper(false);
                            break;
                        case RESET:
                            if (networkConnected) {
                                publishWrapper(true);
                            }
                            ZhiDaHelper.publishSimpleGlobalAction(context,
                                    TplEventHub.CrmParamType.notifyPluginLoadFinish);
                            break;
                        default:
                            break;
                    }
                }
            };

    private final OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // Pulling is enabled only when the first row is fully visible, so a drag in the middle
            // of the list just scrolls.
            refreshLayout.setMode(layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                    ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // While offline the wrapper stays off, so scrolling does not turn it back on.
            if (!networkConnected) {
                return;
            }
            // 往下滑25像素以上藏起选项卡，往上滑或回到顶部再显示
            if (layoutManager.findFirstVisibleItemPosition() == 0 || scrollDelta < -25) {
                if (!toolbarVisible) {
                    toolbarVisible = true;
                    publishWrapper(true);
                }
                scrollDelta = 0;
            } else if (scrollDelta > 25 && toolbarVisible) {
                toolbarVisible = false;
                publishWrapper(false);
                scrollDelta = 0;
            }
            // The threshold is tested before dy is added, so a flip happens on the event after it
            // is crossed. Example: with the wrapper on, downward moves of 10, 10 and 10 reach 30,
            // and the next event hides it and resets scrollDelta.
            if ((toolbarVisible && dy > 0) || (!toolbarVisible && dy < 0)) {
                scrollDelta += dy;
            }
        }
    };

    private final OnRecyclerViewScrollLocationListener scrollLocationListener =
            new OnRecyclerViewScrollLocationListener() {
                @Override
                public void onTopWhenScrollIdle(RecyclerView view) {
                }

                @Override
                public void onBottomWhenScrollIdle(RecyclerView view) {
                    // Load-more needs no pending load, a network, another page on the server, and
                    // real product rows rather than the empty row.
                    if (!loadingMore && networkConnected && page < totalPage
                            && !dataList.isEmpty() && !(dataList.get(0) instanceof ListEmptyEntity)) {
                        loadMoreData();
                    }
                }
            };

    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber =
            new Subscribe<TplEventHub.OnNetworkAction>() {
                @Override
                public void onPublish(TplEventHub.OnNetworkAction msg) {
                    // On reconnect the views are switched back and the first page is reloaded.
                    applyNetworkState(msg.isNetworkConnected);
                    if (msg.isNetworkConnected) {
                        startRefresh();
                    }
                }
            };

    private final Subscribe<TplEventHub.OnGlobalAction> actionSubscriber =
            new Subscribe<TplEventHub.OnGlobalAction>() {
                @Override
                public void onPublish(TplEventHub.OnGlobalAction msg) {
                    // Actions without params or with a tag that is not a CrmParamType are ignored.
                    if (msg.params == null) {
                        return;
                    }
                    TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(
                            TplEventHub.CrmParamType.class, msg.params.getTag());
                    if (type == null) {
                        return;
                    }
                    switch (type) {
                        case notifyCommodityStatusChanged:
                            // A tab change maps its label to a status filter before reloading from
                            // page 1.
                            applyStatusLabel(msg.params.getString(TplEventHub.CrmParamType.commodityStatus));
                            startRefresh();
                            break;
                        case notifyCommoditySave:
                            // 保存后回到“全部”
                            if (TextUtils.isEmpty(tagId)) {
                                applyStatusLabel(context.getString(R.string.commodity_item_all));
                            }
                            startRefresh();
                            break;
                        case notifyCommodityListChanged:
                            // Other list changes just reload with the current filter.
                            startRefresh();
                            break;
                        default:
                            break;
                    }
                }
            };
}
