/*
 * Shows a pull-to-refresh list that, on each pull, requests an order list through the framework's
 * data manager and puts the returned entities at the top of the list. buildSelfContent inflates
 * the layout, injects the annotated views, binds the adapter and registers the fragment as refresh
 * listener, so it must run before any refresh can start. onRefresh calls loadOrderList, and the
 * shared dataListener feeds results into the same adapter and stops the spinner after either
 * success or error. The adapter draws three entity types, each with its own text and background
 * colour, and sets nothing for any other type.
 */
package com.baidu.clouda.mobile.bundle.sample;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwProp.FrwPropType;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.baidu.clouda.mobile.manager.data.DataManager.DataError;
import com.baidu.clouda.mobile.manager.data.DataManager.OnLoadDataListener;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.data.DataParam.DataParamType;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol.ZhiDaParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol.ZhiDaType;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaAreaList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaPriviledgeInfo;
import com.baidu.clouda.mobile.mdui.adapter.BaseAdapterHelper;
import com.baidu.clouda.mobile.mdui.adapter.ListQuickAdapter;
import com.baidu.clouda.mobile.mdui.pulltorefresh.baoyz.PullRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Arrays;
import java.util.List;

public class SplNetDataListFragment extends FrwFragment implements PullRefreshLayout.OnRefreshListener {

    /**
     * Filled by ViewUtils.inject in buildSelfContent; they stay null before that, which is why
     * every use is null-checked.
     */
    @ViewInject(R.id.pullToRefresh) private PullRefreshLayout refreshLayout;
    @ViewInject(R.id.listView) private ListView listView;

    /**
     * Created on the first getAdapter call; the list view and the load listener share this one
     * instance.
     */
    private ListQuickAdapter<BaseEntity> adapter = null;
    private static final int LOAD_MODE_REFRESH = 1;
    private static final int LOAD_MODE_APPEND = 2;

    /* 加载的类型 */
    private static final int LOAD_TYPE_ORDER = 3;

    /**
     * One listener serves every order request; both callbacks end in stopRefreshing, so the
     * indicator is cleared whether the load succeeds or fails.
     */
    private OnLoadDataListener dataListener = new OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int requestId, List<?> dataList) {
            // A null or empty result adds no rows but still falls through to stopRefreshing.
            if (dataList != null && dataList.size() > 0) {
                // Rows are inserted at index 0 and never cleared, so refreshes accumulate: two
                // pulls that each return one entity leave two rows, the newer one on top.
                getAdapter().addAll(0, (List<BaseEntity>) dataList);
            }

            stopRefreshing();
        }

        @Override
        public void onLoadDataError(int requestId, DataError error) {
            stopRefreshing();
        }
    };

    @Override
    public void buildSelfContent() {
        // Inflated with no parent view; injection must come after this line because it looks views
        // up inside mFragmentView.
        mFragmentView = LayoutInflater.from(getFrwContext().getContext()).inflate(R.layout.fragment_sample_list, null);
        ViewUtils.inject(this, mFragmentView);

        if (listView != null) {
            listView.setAdapter(getAdapter());
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Built lazily so buildSelfContent and the load callback get the same adapter whichever runs
     * first.
     */
    private ListQuickAdapter<BaseEntity> getAdapter() {
        if (adapter == null) {
            adapter = new ListQuickAdapter<BaseEntity>(getFrwContext().getContext(), R.layout.listview_sample_recv_item) {
                @Override
                protected void convert(BaseAdapterHelper helper, BaseEntity item) {
                    if (helper != null && item != null) {
                        if (item instanceof ZhiDaAreaList) {
                            ZhiDaAreaList ars = (ZhiDaAreaList) item;
                            // A null content shows an empty area name instead of failing.
                            helper.setText(R.id.itemText, "error=" + ars.result.error + ",area_name=" + (ars.content != null ? ars.content.areaName : ""));
                            helper.setBackgroundColor(R.id.itemText, Color.CYAN);
                        } else if (item instanceof ZhiDaPriviledgeInfo) {
                            ZhiDaPriviledgeInfo zdpi = (ZhiDaPriviledgeInfo) item;
                            helper.setText(R.id.itemText, "is_crm_enable=" + zdpi.isCrmEnable);
                            helper.setBackgroundColor(R.id.itemText, Color.LTGRAY);
                        } else if (item instanceof ZhiDaOrderList) {
                            ZhiDaOrderList orderList = (ZhiDaOrderList) item;
                            // Arrays.toString prints "null" when resultList is null.
                            helper.setText(R.id.itemText, "total : " + orderList.total + " goods_list :" + Arrays.toString(orderList.resultList));
                            helper.setBackgroundColor(R.id.itemText, Color.MAGENTA);
                        }
                    }
                }
            };
        }

        return adapter;
    }
    
    /**
     * Shows the refresh indicator only if refreshLayout has already been injected at this point;
     * otherwise the call is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true, true);
        }
    }

    private void loadOrderList() {
        // Requests a single ZhiDaOrderList object, not an array, for the order_list type with a
        // fixed sid, and routes the answer to dataListener.
        DataParam dataParam = new DataParam.Builder().setInt(DataParamType.dpt_type, ZhiDaType.order_list).setBoolean(DataParamType.dpt_is_array, false).setInt(ZhiDaParam.sid, 140932).setClass(ZhiDaOrderList.class).setOnLoadDataListener(dataListener).build();
        // LOAD_TYPE_ORDER is passed as the request id and LOAD_MODE_APPEND as the load mode.
        getFrwContext().getDataManager().loadData(LOAD_TYPE_ORDER, dataParam, LOAD_MODE_APPEND);
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Applies the style's background colour to the root view only when the fragment has properties
     * and they carry a style.
     */
    @Override
    public void applySelfStyle() {
        super.applySelfStyle();

        FrwProp prop = mFrwProp != null ? mFrwProp.getSytle() : null;
        if (prop != null) {
            FrwUtils.applyStyleToView(mFragmentView, FrwPropType.backgroundColor, prop);
        }
    }

    /**
     * Each pull gesture issues a fresh order request.
     */
    @Override
    public void onRefresh() {
        loadOrderList();
    }

}
