/*
 * Shows User and Man records from the data manager in one list that grows at the top on each
 * pull-to-refresh. buildContent inflates the layout, injects the views, wires the refresh
 * listener, binds the lazily built adapter and starts the first load. loadData queries both entity
 * classes for the same id window just past maxId. loadListener merges each result into the
 * adapter, raises maxId and stops the spinner, so maxId acts as the shared cursor that moves the
 * next window forward.
 */
package com.baidu.clouda.mobile.bundle.sample;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.ManEntity;
import com.baidu.clouda.mobile.entity.UserEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.mdui.adapter.BaseAdapterHelper;
import com.baidu.clouda.mobile.mdui.adapter.ListQuickAdapter;
import com.baidu.clouda.mobile.mdui.pulltorefresh.baoyz.PullRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PullRefreshFragment extends FrwFragment {


    /**
     * Load types are passed to loadData and echoed back to loadListener, which uses them to pick
     * the branch that handles the result.
     */
    private static final int LOAD_TYPE_USER = 1;    //用户加载

    private static final int LOAD_TYPE_MAN  = 2;    //男人加载

    private static final int LOAD_TYPE_ALL  = 3;    //全部加载

    @ViewInject(R.id.swipeRefreshLayout)
    private PullRefreshLayout refreshLayout;

    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * Highest id seen in any loaded batch; the next request starts just above it.
     */
    private int maxId    = 0;

    /**
     * Width of the id window per request, not a row count: with maxId 0 the window is ids 1 to 2.
     */
    private int pageSize = 2;

    private ListQuickAdapter<DataEntity> adapter = null;

    @Override
    public void buildContent(FrwProp pProp) {
        LayoutInflater inflater = LayoutInflater.from(getFrwContext().getContext());
        mFragmentView = inflater.inflate(R.layout.fragment_pullto_refresh, null);

        // Injection must come before the null checks below, since it fills refreshLayout and
        // listView from their @ViewInject ids.
        ViewUtils.inject(this, mFragmentView);

        if (refreshLayout != null) {
            refreshLayout.setRefreshStyle(0);
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
        }
        if (listView != null) {
            listView.setAdapter(getAdapter());
        }

        // Shows the spinner for the first load; loadListener turns it off when a result or an
        // error arrives.
        refreshLayout.setRefreshing(true, true);

        loadData();
    }


    /**
     * Builds one id window from the current maxId and requests it for both UserEntity and
     * ManEntity, so one refresh can add up to two rows of each type. Example: maxId 2 and pageSize
     * 2 give id > 2 and id <= 4 for both queries.
     */
    private void loadData() {
        WhereBuilder wb = WhereBuilder.b("id", ">", maxId);
        wb.and("id", "<=", maxId + pageSize);
        DataParam param = new DataParam.Builder()
                .setString(DataParam.DataParamType.dpt_where, wb.toString())
                .setString(DataParam.DataParamType.dpt_order_by, "id")
                .setBoolean(DataParam.DataParamType.dpt_order_desc, true)
                .setClass(UserEntity.class)
                .setOnLoadDataListener(loadListener).build();
        getFrwContext().getDataManager().loadData(LOAD_TYPE_USER, param, 1);

        // Reuses wb rather than rebuilding it, so the Man query gets the same window even if maxId
        // changes between the two calls.
        param = new DataParam.Builder()
                .setString(DataParam.DataParamType.dpt_where, wb.toString())
                .setString(DataParam.DataParamType.dpt_order_by, "id")
                .setBoolean(DataParam.DataParamType.dpt_order_desc, true)
                .setClass(ManEntity.class)
                .setOnLoadDataListener(loadListener).build();
        getFrwContext().getDataManager().loadData(LOAD_TYPE_MAN, param, 1);
    }


    private DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadDataComplete(int loadType, List<?> resData) {
            switch (loadType) {
                case LOAD_TYPE_USER:
                case LOAD_TYPE_MAN:
                    // Empty or null results leave the list and maxId untouched but still stop the
                    // spinner.
                    if (resData != null && resData.size() > 0) {
                        List<DataEntity> curList = (List<DataEntity>) resData;
                        // Scans for the largest id instead of relying on the order; a batch with
                        // ids 4 and 3 moves maxId from 2 to 4.
                        for (int i = 0; i < curList.size(); i++) {
                            DataEntity data = curList.get(i);
                            if (maxId < data.getId()) {
                                maxId = data.getId();
                            }
                        }
                        // Inserting at position 0 keeps newer batches above older ones.
                        getAdapter().addAll(0, curList);
                    }

                    stopRefreshing();
                    break;
                case LOAD_TYPE_ALL:
                    if (resData != null && resData.size() > 0) {
                        List<DataEntity> curList = (List<DataEntity>) resData;
                        for (int i = 0; i < curList.size(); i++) {
                            DataEntity data = curList.get(i);
                            if (maxId < data.getId()) {
                                maxId = data.getId();
                            }
                        }
                        getAdapter().addAll(0, curList);
                    }

                    stopRefreshing();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoadDataError(int loadType, DataManager.DataError error) {
            // Errors only end the refresh animation; maxId stays put, so the next pull asks for
            // the same window again.
            stopRefreshing();
        }
    };


    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private ListQuickAdapter<DataEntity> getAdapter()
    {
        // Built once and reused, so the list and loadListener work on the same adapter instance.
        if (adapter == null) {
            adapter = new ListQuickAdapter<DataEntity>(getFrwContext().getContext(), R.layout.listview_sample_recv_item) {

                @Override
                protected void convert(BaseAdapterHelper helper, DataEntity item) {
                    // Users and Men share one row layout and differ only in the text fields and
                    // the background color; any other DataEntity subtype leaves the row unchanged.
                    if (helper == null || item == null) return;
                    if (item instanceof UserEntity) {
                        UserEntity data = (UserEntity)item;
                        helper.setText(R.id.itemText, data.getId() + ":" + data.userName + ":" + data.userDesc);
                        helper.setBackgroundColor(R.id.itemText, Color.CYAN);
                    }
                    else if (item instanceof ManEntity) {
                        ManEntity data = (ManEntity)item;
                        helper.setText(R.id.itemText, data.getId() + ":" + data.manName + ":" + data.manDesc);
                        helper.setBackgroundColor(R.id.itemText, Color.MAGENTA);
                    }

                }


            };
        }
        return adapter;
    }




    @Override
    public void applySelfStyle() {
        super.applySelfStyle();
        // Only a background color from the style property is applied; without props or a style
        // nothing is changed beyond what the superclass does.
        FrwProp styleProp = mFrwProp != null ? mFrwProp.getSytle() : null;
        if (styleProp != null) {
            FrwUtils.applyStyleToView(mFragmentView, FrwProp.FrwPropType.backgroundColor, styleProp);
        }
    }
}
