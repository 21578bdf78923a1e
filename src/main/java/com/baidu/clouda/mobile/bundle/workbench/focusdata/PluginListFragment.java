/*
 * Lets the user choose which plugins of the current ZhiDa app appear on the workbench.
 * buildSelfContent inflates the list and wires a PluginRecyclerAdapter; onCreate asks the
 * DataManager for the app's PluginEntity rows, and the load listener hands them to the adapter. A
 * checkbox change and a row click both end in markPlugin, which flips pluginInWorkbench on the
 * shared entity object, collects it and sets dirty. onDestroy saves the collected entities and
 * publishes a plugin action only when something was marked. onCreate reads zhiDaEntity, which only
 * buildSelfContent assigns.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PluginListFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Request id passed to loadData and matched in loadDataListener to route the result.
     */
    private static final int LOAD_PLUGINS_REQUEST = 257;

    @ViewInject(R.id.generalRecycler)
    private RecyclerView recyclerView;

    private SimpleZhiDaEntity zhiDaEntity;
    private PluginRecyclerAdapter adapter;
    /**
     * Entities the user has toggled, saved in onDestroy; each plugin appears once because contains
     * compares by pluginName.
     */
    private List<PluginEntity> plugins = new ArrayList<PluginEntity>();
    /**
     * Set by markPlugin; while false, onDestroy neither saves nor broadcasts.
     */
    private boolean dirty = false;

    @Override
    public void buildSelfContent() {
        Context context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_general_list, null);
        ViewUtils.inject(this, mFragmentView);
        zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            LineItemDecoration decoration = new LineItemDecoration(context, 1);
            decoration.setAlignId(R.id.itemText);
            recyclerView.addItemDecoration(decoration);
            // Starts with no list, so the first replaceData adopts the loaded list object itself.
            adapter = new PluginRecyclerAdapter(null);
            adapter.setOnClickListener(this);
            adapter.setOnCheckedChangeListener(checkChangeListener);
            recyclerView.setAdapter(adapter);
        }
    }
    
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            // The entity comes from the checkbox tag that the adapter's holder sets on every bind.
            PluginEntity pluginEntity = (PluginEntity) checkBox.getTag();
            markPlugin(pluginEntity, isChecked);
        }
    };

    /**
     * Changes the flag on the same object held in the adapter's list, so a later rebind shows the
     * new state. A null entity is ignored.
     */
    private void markPlugin(PluginEntity pluginEntity, boolean isChecked) {
        if (pluginEntity != null && plugins != null) {
            pluginEntity.pluginInWorkbench = isChecked;
            dirty = true;
            if (!plugins.contains(pluginEntity)) {
                plugins.add(pluginEntity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = ZhiDaHelper.getZhiDaId(zhiDaEntity);
        if (!TextUtils.isEmpty(appId)) {
            WhereBuilder where = WhereBuilder.b("appId", "=", appId);
            String whereCond = where.toString();
            // Selects plugins whose appId equals the current app's id, in ascending id order, and
            // delivers them to loadDataListener.
            DataParam params = new DataParam.Builder()
                    .setString(DataParam.DataParamType.dpt_where, whereCond)
                    .setString(DataParam.DataParamType.dpt_order_by, "id")
                    .setBoolean(DataParam.DataParamType.dpt_order_desc, false)
                    .setClass(PluginEntity.class).setOnLoadDataListener(loadDataListener).build();
            getFrwContext().getDataManager().loadData(LOAD_PLUGINS_REQUEST, params, 1);
        }
    }

    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int requestId, List<?> data) {
            switch (requestId) {
            case LOAD_PLUGINS_REQUEST:
                // A null or empty result leaves the adapter untouched, so any list already shown
                // stays.
                if (data != null && data.size() > 0) {
                    if (adapter != null) {
                        // Unchecked cast: the rows are assumed to be PluginEntity or
                        // WaitingEntity, the only kinds PluginRecyclerAdapter binds.
                        adapter.replaceData((List<DataEntity>) data);
                    }
                }
                break;
            }
        }

        @Override
        public void onLoadDataError(int requestId, DataManager.DataError error) {

        }
    };

    /**
     * Runs the same query as onCreate, with the same request id and listener.
     */
    private void loadPlugins() {
        String appId = ZhiDaHelper.getZhiDaId(zhiDaEntity);
        if (!TextUtils.isEmpty(appId)) {
            WhereBuilder where = WhereBuilder.b("appId", "=", appId);
            String whereCond = where.toString();
            DataParam params = new DataParam.Builder()
                    .setString(DataParam.DataParamType.dpt_where, whereCond)
                    .setString(DataParam.DataParamType.dpt_order_by, "id")
                    .setBoolean(DataParam.DataParamType.dpt_order_desc, false)
                    .setClass(PluginEntity.class).setOnLoadDataListener(loadDataListener).build();
            getFrwContext().getDataManager().loadData(LOAD_PLUGINS_REQUEST, params, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dirty) {
            if (plugins != null) {
                try {
                    DbUtils db = InstanceUtils.getDbUtilsInstance(getContext());
                    if (db != null) {
                        // saveOrUpdateAll writes each collected entity, inserting or updating it
                        // by id. A DbException is only logged, and the plugin action below is
                        // still published.
                        db.saveOrUpdateAll(plugins);
                    }
                } catch (DbException e) {
                    LogUtils.dumpException(e);
                }
            }
            if (dirty) {
                // update broadcast
                ZhiDaHelper.publishPluginAction(getContext());
            }
        }
    }

    /**
     * Writes the given list with saveOrUpdateAll, logging any DbException; a null list is skipped.
     */
    private void savePlugins(List<PluginEntity> plugins) {
        if (plugins != null) {
            try {
                DbUtils db = InstanceUtils.getDbUtilsInstance(getContext());
                if (db != null) {
                    db.saveOrUpdateAll(plugins);
                }
            } catch (DbException e) {
                LogUtils.dumpException(e);
            }
        }
    }

    /**
     * A row click toggles the row's checkbox. setChecked also fires checkChangeListener, which
     * marks the plugin first; the direct markPlugin call then sets the same value, and contains
     * stops a second add. Waiting rows carry a WaitingEntity tag and are skipped.
     */
    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.itemCheckBox);
        Object tag = view.getTag();
        if (checkBox != null && tag instanceof PluginEntity) {
            boolean isChecked = checkBox.isChecked();
            checkBox.setChecked(!isChecked);
            markPlugin((PluginEntity) tag, !isChecked);
        }
    }
    
}
