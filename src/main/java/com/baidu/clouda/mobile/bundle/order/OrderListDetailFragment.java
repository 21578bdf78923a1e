/*
 * Shows one order's detail screen. It reads the order id from the framework intent, builds a data
 * parameter for it and asks the data manager to load it while a loading view is shown. The
 * listener takes the first result, binds its fields to the injected text views, feeds its goods to
 * the recycler adapter and then swaps the loading view for the scrolling content. An error, or an
 * error response, shows the retry area instead. A click dials the customer or retries the load,
 * and a long click offers to copy name, address and mobile.
 */
package com.baidu.clouda.mobile.bundle.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.order.manager.OrderManagerHelper;
import com.baidu.clouda.mobile.bundle.order.manager.WrapLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderInfoDetail;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderList;
import com.baidu.clouda.mobile.mdui.widget.loading.LoadingView;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.util.Arrays;
import java.util.List;

public class OrderListDetailFragment extends FrwFragment implements
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Joins name, address and mobile in buildCopyText, so the parts "A", "B" and "C" become
     * "A-B-C".
     */
    private static final String SEPARATOR = "-";

    /** 默认的合计数量 **/
    private static final int DEFAULT_AMOUNT = 0;

    /**
     * Request code passed to the data manager on every load; the listener receives it back but
     * does not check it.
     */
    private static final int REQUEST_DETAIL = 16;

    @ViewInject(R.id.itemOrderNo)
    private TextView orderNoView;

    @ViewInject(R.id.itemBaiduOrderId)
    private TextView baiduOrderIdView;

    @ViewInject(R.id.itemRecvTime)
    private TextView recvTimeView;

    @ViewInject(R.id.itemPayTime)
    private TextView payTimeView;

    @ViewInject(R.id.itemRefundTime)
    private TextView refundTimeView;

    @ViewInject(R.id.itemCustomer)
    private TextView customerNameView;

    @ViewInject(R.id.itemCustomerAddress)
    private TextView customerAddressView;

    @ViewInject(R.id.itemCustomerMobile)
    private TextView customerMobileView;

    @ViewInject(R.id.itemPayType)
    private TextView payTypeView;

    @ViewInject(R.id.itemGoodsAmount)
    private TextView goodsAmountView;

    @ViewInject(R.id.itemTotalAmount)
    private TextView totalAmountView;

    @ViewInject(R.id.itemOrderStatus)
    private TextView orderStatusView;

    @ViewInject(R.id.loadView)
    private LoadingView loadingView;

    @ViewInject(R.id.main_content)
    private ScrollView contentScrollView;

    @ViewInject(R.id.extraContainer)
    private View extraContainer;

    // 显示商品列表的列表控件
    @ViewInject(R.id.orderGoodsList)
    private RecyclerView goodsListView;

    /**
     * Created in buildSelfContent while goodsList is still null, so the first replaceData call
     * makes the adapter build its own list copy.
     */
    private OrderListDetailRecyclerAdapter adapter;

    private FrwIntent intent;

    /**
     * Set by each completed load and read by the click handlers and buildCopyText, so those need a
     * load to have finished first.
     */
    private ZhiDaOrderInfoDetail orderDetail;

    /**
     * Stays null until a bound entity has a goods array, then holds the fixed-size list view that
     * Arrays.asList puts over that array.
     */
    private List<ZhiDaOrderList.ZhiDaGoodInfo> goodsList;

    /**
     * Keeps this empty default when there is no intent or no extra, and is still passed to
     * getListDetailById in that case.
     */
    private String orderDetailId = "";

    private Context context;

    /**
     * Built once in buildSelfContent and reused by every retry, so a retry requests the same order
     * id.
     */
    private DataParam dataParam;

    // @formatter:off
    private DataManager.OnLoadDataListener loadDataListener =
            new DataManager.OnLoadDataListener() {
                @Override
                public final void onLoadDataComplete(int requestCode, List<?> data) {
                    // A null or empty result does nothing, so the loading view stays up and the
                    // retry area stays hidden.
                    if (null != data && data.size() > 0) {
                        orderDetail = (ZhiDaOrderInfoDetail) data.get(0);

                        // Error responses go to checkUserValid and show the retry area instead of
                        // binding, since an error entity has no order fields.
                        if (ZhiDaProtocol.isErrorResponse(orderDetail)) {
                            ZhiDaHelper.checkUserValid(context, orderDetail);
                            hideLoadingShowExtra();
                            return;
                        }

                        if (null != orderDetail) {
                            bindEntityData();

                            // Comes after bindEntityData because that is where goodsList is filled
                            // from the entity; if the entity has no goods array, goodsList keeps
                            // its earlier value, and a null list is ignored by replaceData.
                            adapter.replaceData(goodsList);
                            hideLoadingShowContent();
                        }

                    }
                }

                @Override
                public final void onLoadDataError(int requestCode, DataManager.DataError error) {
                    // Any load failure ends in the retry area, whose button calls loadDetail
                    // again.
                    hideLoadingShowExtra();
                }

                private void hideLoadingShowContent() {
                    loadingView.setVisibility(View.GONE);
                    contentScrollView.setVisibility(View.VISIBLE);
                }

                private void hideLoadingShowExtra() {
                    loadingView.setVisibility(View.GONE);
                    extraContainer.setVisibility(View.VISIBLE);
                }
            };
    // @formatter:on

    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        // @formatter:off
        mFragmentView = LayoutInflater.from(getContext())
                .inflate(R.layout.order_fragment_detail_layout, null);
        // @formatter:on
        ViewUtils.inject(this, mFragmentView);

        // Cached here for the helpers, the load listener and the click handlers, which all use
        // this field rather than calling getContext.
        context = getContext();

        if (null != getFrwContext()) {
            intent = getFrwContext().getIntent();
        }

        if (null != intent) {
            // 订单详情标识
            orderDetailId = intent.getString("extra_order_detail_id");
        }

        if (null != goodsListView) {
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(
                    context);
            goodsListView.setLayoutManager(layoutManager);
            goodsListView.setItemAnimator(new DefaultItemAnimator());
            adapter = new OrderListDetailRecyclerAdapter(goodsList);
            goodsListView.setAdapter(adapter);
        }

        // Needs loadDataListener and orderDetailId to be ready, and must run before loadDetail,
        // which sends this parameter.
        dataParam = OrderManagerHelper.getListDetailById(context,
                loadDataListener, orderDetailId);

        loadDetail();

    }

    /**
     * Repeats the intent read done inline in buildSelfContent.
     */
    private void loadIntentArgs() {
        if (null != getFrwContext()) {
            intent = getFrwContext().getIntent();
        }

        if (null != intent) {
            // 订单详情标识
            orderDetailId = intent.getString("extra_order_detail_id");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void requestData(int requestCode, DataParam dataParam) {
        // Hands the request to the framework's data manager, which reports back through the
        // listener held in the data parameter.
        getFrwContext().getDataManager().loadData(requestCode, dataParam, 2);
    }

    public void bindEntityData() {
        // 设置订单详情标识
        baiduOrderIdView.setText(orderDetail.id);
        // 设置退款时间
        refundTimeView.setText(CommonUtils
                .timeStamp2Date(orderDetail.refundTime));
        // 设置客户地址
        customerAddressView.setText(orderDetail.customerAddress);
        // 设置客户名称
        customerNameView.setText(orderDetail.customerName);
        // 设置订单编号
        orderNoView.setText(orderDetail.orderNo);
        // 设置支付时间
        payTimeView.setText(CommonUtils.timeStamp2Date(orderDetail.payTime));
        // 设置接收时间
        recvTimeView.setText(CommonUtils.timeStamp2Date(orderDetail.recvTime));
        // 设置合计金额
        totalAmountView.setText(CommonUtils.formatAmount(orderDetail.totalAmount));
        // 设置订单状态
        orderStatusView.setText(OrderManagerHelper.getOrderStatus(context,
                orderDetail));
        // 设置客户电话
        customerMobileView.setText(orderDetail.customerMobile);

        // 设置支付类型
        payTypeView.setText(OrderManagerHelper.getTradeType(context,
                orderDetail));

        // Replaces goodsList only when the entity carries a goods array, so the item total below
        // may still reflect an earlier load.
        if (null != orderDetail && null != orderDetail.goodsList) {
            goodsList = Arrays.asList(orderDetail.goodsList);
        }

        // 商品合计
        if (null != goodsList) {
            // For item amounts "2" and "3" the sum starts at 0 and the view shows "共 5 件".
            goodsAmountView.setText("共 " + sumGoodsAmount(goodsList, DEFAULT_AMOUNT) + " 件");
        }
    }

    /**
     * Parses each item's amount string as an int and adds it to the starting amount; a null or
     * non-numeric amount makes Integer.parseInt throw, and a sum beyond the int range wraps
     * silently.
     */
    private static String sumGoodsAmount(final List<ZhiDaOrderList.ZhiDaGoodInfo> goodsList,
                                         int amount) {
        for (int i = 0; i < goodsList.size(); i++) {
            amount += Integer.parseInt(goodsList.get(i).amount);
        }
        return String.valueOf(amount);
    }

    /**
     * Repeats the list setup done inline in buildSelfContent, creating a new adapter over the
     * current goodsList.
     */
    private void setupGoodsList() {
        if (null != goodsListView) {
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(
                    context);
            goodsListView.setLayoutManager(layoutManager);
            goodsListView.setItemAnimator(new DefaultItemAnimator());
            adapter = new OrderListDetailRecyclerAdapter(goodsList);
            goodsListView.setAdapter(adapter);
        }
    }

    @OnClick({ R.id.noDataButton,
            R.id.itemImageMobile })
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // 电话
        case R.id.itemImageMobile:
            // Reads orderDetail, which only a completed load sets, so tapping the phone icon
            // relies on a load having finished.
            if (TextUtils.isEmpty(orderDetail.customerMobile)) {
                ToastUtils.showToast(context,
                        R.string.mobile_number_null_tips);
            } else {
                String formatMobile = orderDetail.customerMobile.trim();
                // ACTION_CALL starts the call at once rather than opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + formatMobile));
                ActivityUtils.startCommonActivity(context, intent);
            }
            break;
        // 重试
        case R.id.noDataButton:
            // Retries with the same dataParam, so the same order id is requested again.
            loadDetail();
            break;
        default:
            break;
        }
    }

    private void loadDetail() {
        requestData(REQUEST_DETAIL, dataParam);
        // Shows the loading state after sending the request; showLoading also hides the retry
        // area, so pressing retry swaps one for the other.
        showLoading();
    }

    private void showLoading() {
        extraContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @OnLongClick(R.id.itemCopyArea)
    @Override
    public boolean onLongClick(View v) {

        // Only the copy area consumes the long click; any other view returns false so its default
        // long-click handling can go on.
        boolean consumed = true;

        switch (v.getId()) {
        case R.id.itemCopyArea:
            OrderManagerHelper.showCopyPopupWindow(context, v, buildCopyText(),
                    R.string.order_copy_all_success_tip);
            break;
        default:
            consumed = false;
            break;
        }

        return consumed;
    }

    /**
     * Same dialing logic as the phone-icon branch of onClick.
     */
    private void callCustomer() {
        if (TextUtils.isEmpty(orderDetail.customerMobile)) {
            ToastUtils.showToast(context, R.string.mobile_number_null_tips);
        } else {
            String formatMobile = orderDetail.customerMobile.trim();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + formatMobile));
            ActivityUtils.startCommonActivity(context, intent);
        }
    }

    /**
     * Sets empty fields to "" on orderDetail itself before joining, so neither the StringBuffer
     * constructor nor append gets null; for example name "A", an empty address and mobile "1" give
     * "A--1".
     */
    private String buildCopyText() {
        if (TextUtils.isEmpty(orderDetail.customerName)) {
            orderDetail.customerName = "";
        }
        if (TextUtils.isEmpty(orderDetail.customerAddress)) {
            orderDetail.customerAddress = "";
        }
        if (TextUtils.isEmpty(orderDetail.customerMobile)) {
            orderDetail.customerMobile = "";
        }
        return new StringBuffer(orderDetail.customerName).append(SEPARATOR)
                .append(orderDetail.customerAddress).append(SEPARATOR)
                .append(orderDetail.customerMobile).toString();
    }

}
