/*
 * Shows a two-column grid of ZhiDa site entries taken from the hosting intent, with a placeholder
 * panel when the list is empty or the last query failed. On the first resume, a background task
 * fills in any current entry or list that the intent lacked, using ZhiDaHelper's stored data.
 * refreshViews then picks one of three states and hands the list to the adapter. The placeholder
 * button acts on the stateTextRes that refreshViews chose: it either logs out or re-requests the
 * list through the DataManager, and loadListener's parse task then saves the result and refreshes
 * again. Tapping a site saves it as the current one and replaces the activity with the general
 * page.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.adapter.ZhiDaRecyclerAdapter;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaList;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaAtSiteList;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.SimpleTask;

import java.util.List;

/**
 * 智答站点列表页
 *    - 从intent中获取数据，异常时有点击重新加载的入口
 */
public class SingleZhiDaListFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Request id passed to DataManager.loadData and matched in loadListener.onLoadDataComplete,
     * which routes that response to startParseTask.
     */
    private static final int LOAD_ZHIDA_LIST_ID = 0x701;
    @ViewInject(R.id.zhiDaRecycler)
    private RecyclerView zhiDaRecycler;

    @ViewInject(R.id.noDataTitle)
    TextView noDataTitleView;
    @ViewInject(R.id.noDataHint)
    TextView noDataHintView;
    @ViewInject(R.id.noDataButton)
    TextView noDataButtonView;
    @ViewInject(R.id.extraContainer)
    View extraContainerView;
    @ViewInject(R.id.itemTitle)
    TextView itemTitleView;

    // 在线站点列表
    List<SimpleZhiDaEntity> zhiDaList;
    // 当前站点
    SimpleZhiDaEntity currentEntity;
    // 提示文本
    int stateTextRes;
    /**
     * Resource format string that is filled with the current site's title when that site is not in
     * the loaded list.
     */
    String invalidFormat;

    ZhiDaRecyclerAdapter adapter;

    /**
     * Guards loadOnFirstResume so the background fill-in runs once per fragment instance, not on
     * every resume.
     */
    private boolean firstLoad = true;
    // 是否上一次查询失败
    boolean loadFailed = false;
    // 是否正在加载网络数据
    boolean loading = false;


    @Override
    public void buildSelfContent() {
        Context context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_single_zhida_list, null);
        // Injection must run before loadIntentExtras and any use of the @ViewInject fields, which
        // stay null until then.
        ViewUtils.inject(this, mFragmentView);

        invalidFormat = context.getString(R.string.zhida_invalid_format);

        // Extras are read here, before the resume task, so that task only loads what the intent
        // left null.
        loadIntentExtras();

        if (zhiDaRecycler != null) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            zhiDaRecycler.setLayoutManager(layoutManager);
            // The adapter starts empty and refreshViews supplies the list through replaceData; its
            // click listener is this fragment, so item taps reach the default branch of onClick.
            adapter = new ZhiDaRecyclerAdapter(getContext(), null, null, R.layout.workbench_single_zhida_item);
            adapter.setOnClickListener(this);
            zhiDaRecycler.setAdapter(adapter);
        }

    }

    private void loadIntentExtras() {
        // With no framework intent, no extras are read and every field keeps its default.
        Intent intent = getFrwContext().getIntent() != null ? getFrwContext().getIntent().getIntentSrc() : null;
        if (intent != null) {
            loadFailed = intent.getBooleanExtra("extra_error", false);

            if (intent.hasExtra("extra_list")) {
                SimpleZhiDaList extraList = intent.getParcelableExtra("extra_list");
                // A present but null extra_list leaves zhiDaList null, which the resume task then
                // fills from stored data.
                zhiDaList = extraList != null ? extraList.firstEntities : null;
            }
            if (intent.hasExtra("extra_data")) {
                currentEntity = intent.getParcelableExtra("extra_data");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOnFirstResume();
    }

    private void loadOnFirstResume() {
        // 只有第一次resume才启动异步任务
        if (firstLoad) {
            // Cleared before the task starts, so a second resume during the task does not start
            // another.
            firstLoad = false;
            new SimpleTask() {

                @Override
                protected Object doInBackground() {
                    Context context = getContext();
                    // For example, if the intent carried extra_data but no extra_list, only the
                    // list is loaded here.
                    if (currentEntity == null) {
                        currentEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
                    }
                    if (zhiDaList == null) {
                        zhiDaList = ZhiDaHelper.getCurrentZhiDaList(context);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // View updates run here on the UI thread, after the background lookups have
                    // finished.
                    refreshViews();
                }
            }.execute();
        }
    }

    private void refreshViews() {
        // Failure is checked before emptiness, so extra_error true with a non-empty list still
        // shows the reload panel.
        if (loadFailed) {
            extraContainerView.setVisibility(View.VISIBLE);
            noDataTitleView.setText(R.string.network_invalid_reload_again);
            // stateTextRes is both the button label and the action key that handleNoDataAction
            // switches on.
            stateTextRes = R.string.workbench_net_error_reload;
            noDataButtonView.setText(R.string.workbench_net_error_reload);
            noDataHintView.setVisibility(View.GONE);
        } else if (zhiDaList == null || zhiDaList.size() == 0) {
            extraContainerView.setVisibility(View.VISIBLE);
            noDataTitleView.setText(R.string.no_zhida_site_title);
            stateTextRes = R.string.zhida_no_data_relogin;
            noDataButtonView.setText(R.string.zhida_no_data_relogin);
            noDataHintView.setVisibility(View.VISIBLE);
        } else {
            stateTextRes = 0;
            extraContainerView.setVisibility(View.GONE);
            // 处理当前站点
            if (currentEntity != null && !zhiDaList.contains(currentEntity)) {
                // contains relies on the entity's equals; a saved site missing from the list is
                // shown in the header through invalidFormat.
                itemTitleView.setText(String.format(invalidFormat, ZhiDaHelper.getZhiDaTitle(getContext(), currentEntity)));
            }
        }
        if (adapter != null) {
            // Runs in every state, so the list reaches the adapter even behind the reload panel.
            adapter.replaceData(zhiDaList);
        }
    }

    private void handleNoDataAction() {
        // A stateTextRes of 0, set while the list is showing, falls to default and does nothing.
        switch (stateTextRes) {
            case R.string.zhida_no_data_relogin: // 智答登出
                // 智答登出恢复账户入口界面实现
                LoginManager.getInstance().logout();
                ActivityUtils.startAccountBeginActivity(getContext());
                break;
            case R.string.workbench_net_error_reload: // 加载站点出错
                // loading stays true until parsing finishes or the error callback fires, so taps
                // in between are ignored.
                if (!loading) {
                    DataParam param = ZhiDaHelper.buildZhiDalistDataParam(getContext(), loadListener);
                    if (getFrwContext().getDataManager() != null) {
                        getFrwContext().getDataManager().loadData(LOAD_ZHIDA_LIST_ID, param, 2);
                    }
                    loading = true;
                }
                break;
            default:
                break;
        }
    }

    private DataManager.OnLoadDataListener loadListener = new DataManager.OnLoadDataListener() {

        @Override
        public void onLoadDataComplete(int id, List<?> responseList) {
            switch (id) {
                case LOAD_ZHIDA_LIST_ID:
                    try {
                        // Parsing is moved into a background task; an exception while starting it
                        // is only logged, and loading is not cleared in that case.
                        startParseTask(responseList);
                    } catch (Exception e) {
                        LogUtils.e1("e=" + e);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoadDataError(int id, DataManager.DataError error) {
            LogUtils.d1("id=" + id + ",dataError=" + error.toString());
            // Clearing loading lets the reload button retry; the failure flag takes effect on the
            // next refreshViews.
            loading = false;
            loadFailed = true;
        }
    };

    @OnClick(R.id.noDataButton)
    @Override
    public void onClick(View v) {
        LogUtils.d1("v=" + v);
        switch (v.getId()){
            case R.id.noDataButton:
                handleNoDataAction();
                break;
            default:
                Object tag = v.getTag();
                // Taps on views whose tag is not a SimpleZhiDaEntity are ignored.
                if (tag instanceof SimpleZhiDaEntity) {
                    v.setSelected(true);
                    SimpleZhiDaEntity entity = (SimpleZhiDaEntity) tag;
                    String jsonData = ZhiDaHelper.transformEntityToJson(entity);
                    LogUtils.d1("jsonData=" + jsonData);
                    // 保存当前智答站点信息
                    if (!TextUtils.isEmpty(jsonData)) {
                        // The selection is saved before the general page starts, and the activity
                        // is finished so back does not return here.
                        ZhiDaHelper.saveAccountData(getContext(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA, jsonData);
                        StatUtils.insertStartTime(getContext());
                        Activity activity = getActivity();
                        if (activity != null) {
                            ActivityUtils.startGeneralActivity(activity, ActivityUtils.FrwBusType.raw_pager_normal, null, null);
                            activity.finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Same request path as the reload branch of handleNoDataAction, guarded by the same loading
     * flag.
     */
    private void requestZhiDaList() {
        if (!loading) {
            DataParam param = ZhiDaHelper.buildZhiDalistDataParam(
                    getContext(), loadListener);
            if (getFrwContext().getDataManager() != null) {
                getFrwContext().getDataManager().loadData(LOAD_ZHIDA_LIST_ID, param, 2);
            }
            loading = true;
        }
    }

    private void startParseTask(final List<?> responseList) {
        new SimpleTask() {

            @Override
            protected Object doInBackground() {
                // Only a one-element response is parsed; any other size leaves the list and flags
                // unchanged, though onPostExecute still clears loading and refreshes.
                if (responseList != null && responseList.size() == 1) {
                    Context context = getContext();
                    ZhiDaAtSiteList responseEntity = (ZhiDaAtSiteList) responseList.get(0);
                    // On an error response, the stored list is used as a fallback and failure is
                    // marked, so the reload panel shows over the old list.
                    if (!ZhiDaProtocol.isErrorResponse(responseEntity)) {
                        loadFailed = false;
                        zhiDaList = ZhiDaHelper.getOnlineZhiDaList(responseEntity);
                    } else {
                        ZhiDaHelper.checkUserValid(context, responseEntity);
                        loadFailed = true;
                        zhiDaList = ZhiDaHelper.getCurrentZhiDaList(context);
                    }
                    String zhidaListData = null;
                    try {
                        // If toJson throws, zhidaListData stays null and that null is what gets
                        // saved.
                        zhidaListData = JsonUtils.toJson(zhiDaList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ZhiDaHelper.saveAccountData(context, AccountEntity.AccountFieldType.TYPE_ZHIDA_LIST, zhidaListData);
                    LogUtils.v1("zhidaListData=" + zhidaListData);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // loading is cleared on the UI thread, after the list and flags have been written
                // in the background.
                loading = false;
                refreshViews();
            }
        }.execute();
    }

    /**
     * Same steps as a site tap after saving: start the general page, then finish the hosting
     * activity.
     */
    private void exitToGeneralPage() {
        Activity activity = getActivity();
        if (activity != null) {
            ActivityUtils.startGeneralActivity(activity, ActivityUtils.FrwBusType.raw_pager_normal, null, null);
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed(final FrwProp prop) {
        // Returning true consumes the back key when ActivityUtils does not allow exiting;
        // otherwise the base class decides.
        if (!ActivityUtils.canExitOnBackKey(getContext())) {
            return true;
        } else {
            return super.onBackPressed(prop);
        }
    }
}
