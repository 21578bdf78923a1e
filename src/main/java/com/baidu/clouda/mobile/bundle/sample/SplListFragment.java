/*
 * Shows User and Man records in a list that uses a different row layout for each type and grows at
 * the top each time the user pulls to refresh. buildSelfContent inflates and injects the views,
 * binds the lazily built adapter and registers this fragment as the refresh listener. onRefresh
 * requests both entity types for one id window above maxId. loadListener merges each result,
 * raises maxId and stops the spinner.
 */
package com.baidu.clouda.mobile.bundle.sample;

import android.graphics.Color;
import android.os.Bundle;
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
import com.baidu.clouda.mobile.mdui.adapter.ListMultiAdapter;
import com.baidu.clouda.mobile.mdui.pulltorefresh.baoyz.PullRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SplListFragment extends FrwFragment implements PullRefreshLayout.OnRefreshListener {

    /**
     * Request tags that come back in onLoadDataComplete; all three share one handling branch.
     */
    private static final int LOAD_TYPE_USER = 1;

    private static final int LOAD_TYPE_MAN = 2;

    private static final int LOAD_TYPE_ALL = 3;

    @ViewInject(R.id.pullToRefresh)
    private PullRefreshLayout refreshLayout;

    @ViewInject(R.id.listView)
    private ListView listView;

    private ListMultiAdapter<DataEntity> adapter = null;

    /**
     * Cursor over ids: the highest id merged so far, shared by onRefresh and loadData.
     */
    private int maxId = 0;

    /**
     * Span of ids per request; with maxId 0 each refresh asks for ids 1 and 2.
     */
    private int pageSize = 2;

    @Override
    public void buildSelfContent() {
        LayoutInflater inflater = LayoutInflater.from(getFrwContext().getContext());
        mFragmentView = inflater.inflate(R.layout.fragment_sample_list, null);

        // Must run before the null checks, as it assigns the @ViewInject fields.
        ViewUtils.inject(this, mFragmentView);

        if (listView != null) {
            listView.setAdapter(getAdapter());
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
    }

    private ListMultiAdapter<DataEntity> getAdapter() {
        if (adapter == null) {
            // The layout array lists every row layout the adapter may inflate; getLayoutId below
            // must return one of them.
            adapter = new ListMultiAdapter<DataEntity>(getFrwContext().getContext(), new int[]{R.layout.listview_sample_recv_item, R.layout.listview_sample_send_item}) {

                @Override
                protected void convert(BaseAdapterHelper helper, DataEntity item) {
                    if (helper == null || item == null) {
                        return;
                    }

                    if (item instanceof UserEntity) {
                        UserEntity data = (UserEntity) item;
                        helper.setText(R.id.itemText, data.getId() + ":" + data.userName + ":" + data.userDesc);
                        helper.setBackgroundColor(R.id.itemText, Color.CYAN);
                    } else if (item instanceof ManEntity) {
                        ManEntity data = (ManEntity) item;
                        helper.setText(R.id.itemText, data.getId() + ":" + data.manName + ":" + data.manDesc);
                        helper.setBackgroundColor(R.id.itemText, Color.MAGENTA);
                    }

                }

                @Override
                protected int getLayoutId(DataEntity entity) {
                    // Any entity that is not a UserEntity, ManEntity included, gets the send
                    // layout.
                    return entity instanceof UserEntity ? R.layout.listview_sample_recv_item
                            : R.layout.listview_sample_send_item;
                }
            };
        }

        return adapter;
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // The spinner starts here only if the views have already been injected; otherwise the call
        // is skipped.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true, true);
        }
    }

    @SuppressWarnings("unused")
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
                case LOAD_TYPE_ALL:
                    // All tags are handled alike: non-empty results raise maxId and go to the top
                    // of the list, and the spinner stops whatever came back.
                    if (resData != null && resData.size() > 0) {
                        List<DataEntity> curList = (List<DataEntity>) resData;
                        // Takes the largest id rather than the first, so a batch with ids 2 and 1
                        // moves maxId from 0 to 2.
                        for (int i = 0; i < curList.size(); i++) {
                            DataEntity data = curList.get(i);
                            if (maxId < data.getId()) {
                                maxId = data.getId();
                            }
                        }
                        // Inserted at position 0, so each newer batch appears above earlier ones.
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
            stopRefreshing();//停止刷新的动画
        }
    };


    /**
     * Called from both listener callbacks, so whichever request finishes turns the animation off.
     */
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void applySelfStyle() {
        super.applySelfStyle();
        // Applies just the background color from a style, and only if both props and a style
        // exist.
        FrwProp styleProp = mFrwProp != null ? mFrwProp.getSytle() : null;
        if (styleProp != null) {
            FrwUtils.applyStyleToView(mFragmentView, FrwProp.FrwPropType.backgroundColor, styleProp);
        }
    }

    @Override
    public void onRefresh() {
        // Example: with maxId 2 and pageSize 2 the window is id > 2 and id <= 4, and both the User
        // and the Man query use it.
        WhereBuilder wb = WhereBuilder.b("id", ">", maxId);
        wb.and("id", "<=", maxId + pageSize);
        DataParam param = new DataParam.Builder()
                .setString(DataParam.DataParamType.dpt_where, wb.toString())
                .setString(DataParam.DataParamType.dpt_order_by, "id")
                .setBoolean(DataParam.DataParamType.dpt_order_desc, true)
                .setClass(UserEntity.class)
                .setOnLoadDataListener(loadListener).build();
        getFrwContext().getDataManager().loadData(LOAD_TYPE_USER, param, 1);

        // The second request reuses wb, so it keeps the window from before any result of the first
        // one could move maxId.
        param = new DataParam.Builder()
                .setString(DataParam.DataParamType.dpt_where, wb.toString())
                .setString(DataParam.DataParamType.dpt_order_by, "id")
                .setBoolean(DataParam.DataParamType.dpt_order_desc, true)
                .setClass(ManEntity.class)
                .setOnLoadDataListener(loadListener).build();
        getFrwContext().getDataManager().loadData(LOAD_TYPE_MAN, param, 1);
    }
}
