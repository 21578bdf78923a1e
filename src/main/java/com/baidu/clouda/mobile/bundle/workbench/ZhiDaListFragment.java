/*
 * Shows a list of SimpleZhiDaEntity items in a two-column grid and lets the user pick one as the
 * current selection. setZhidaInfo stores the list and the selection, buildSelfContent inflates the
 * layout and builds the adapter with at most the first four entries, and onCreate then schedules a
 * delayed reload that hands the adapter the full list and, when the adapter asks for it, scrolls
 * to the selected item. Tapping a different item turns it into JSON, saves it through ZhiDaHelper,
 * publishes a delayed global action and goes back. A subscriber active from onCreate to onDestroy
 * reloads the list when a notifyNewZhiDaList action arrives.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.clouda.mobile.bundle.workbench.adapter.ZhiDaRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.AnimationWrapper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.SimpleTask;
import com.litesuits.android.async.TaskExecutor;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ZhiDaListFragment extends FrwFragment implements View.OnClickListener {

    private static final int spanCount = 2;
    private static final int maxCells = 6;

    @ViewInject(R.id.zhiDaRecycler)
    private RecyclerView zhiDaRecycler;
    @ViewInject(R.id.extraContainer)
    private View extraContainer;

    ZhiDaRecyclerAdapter adapter;
    List<SimpleZhiDaEntity> entities;

    /**
     * Matched with equals in onClick and with indexOf in scrollToCurrentPosition, so both depend
     * on SimpleZhiDaEntity.equals.
     */
    private SimpleZhiDaEntity selectedEntity;

    @Override
    public void buildSelfContent() {
        Context context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_zhida_list, null);
        ViewUtils.inject(this, mFragmentView);

        // Stays null when there are no entities, so the adapter starts empty. With seven entities,
        // displayCount is min(7, 4) = 4 and the grid first gets items 0 to 3 as a subList view
        // backed by entities.
        List<SimpleZhiDaEntity> displayList = null;
        if (entities != null && entities.size() > 0) {
            int displayCount = Math.min(entities.size(), 4);
            displayList = entities.subList(0, displayCount);
        }
        // Injection leaves the field null if the layout has no such view, so the adapter exists
        // only when the recycler was found.
        if (zhiDaRecycler != null) {
            WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(context, spanCount, maxCells);
            zhiDaRecycler.setLayoutManager(layoutManager);
            adapter = new ZhiDaRecyclerAdapter(context, displayList, selectedEntity, R.layout.workbench_zhida_item);
            adapter.setOnClickListener(this);
            zhiDaRecycler.setAdapter(adapter);
        }

    }

    /**
     * Must be called before buildSelfContent and onCreate for these values to shape the first
     * display. The list is kept by reference.
     */
    public void setZhidaInfo(List<SimpleZhiDaEntity> entities, SimpleZhiDaEntity zhida) {
        selectedEntity = zhida;
        this.entities = entities;
    }

    /**
     * Shows exactly one of the two views: the list when the network is connected, extraContainer
     * when it is not.
     */
    public void updateUi() {
        if (extraContainer != null) {
            extraContainer.setVisibility(CrmApplication.isNetworkConnected() ? View.GONE : View.VISIBLE);
        }
        if (zhiDaRecycler != null) {
            zhiDaRecycler.setVisibility(CrmApplication.isNetworkConnected() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Waits one animation duration before loading the full list. A null list is fetched from
        // ZhiDaHelper first. This relies on mFragmentView and adapter already being built by
        // buildSelfContent.
        mFragmentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (entities == null) {
                    entities = ZhiDaHelper.getCurrentZhiDaList(getContext());
                }
                // The scroll is delayed by a second animation duration so that it starts after the
                // adapter has shown the new data.
                boolean needScroll = adapter.replaceData(entities);
                if (needScroll) {
                    mFragmentView.postDelayed(scrollRunnable, AnimationWrapper.getDuration());
                }
            }
        }, AnimationWrapper.getDuration());
        // Uses the application context. The subscription is dropped again in onDestroy.
        globalActionSubscriber.subsribe(getContext().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        globalActionSubscriber.unsubscribe();
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToCurrentPosition();
        }
    };

    /**
     * The position is the index in the full entities list, which the adapter holds after
     * replaceData. It stays -1 when there is no list, no selection, or the selection is not in the
     * list, and in that case nothing scrolls.
     */
    private void scrollToCurrentPosition() {
        int currentPosition = -1;
        if (entities != null && selectedEntity != null) {
            currentPosition = entities.indexOf(selectedEntity);
        }
        LogUtils.d1("currentPosition=" + currentPosition);
        if (currentPosition >= 0) {
            zhiDaRecycler.smoothScrollToPosition(currentPosition);
        }
    }

    @OnClick({2131493560, 2131493513, 2131493515, 2131493516})
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the outer container acts like the back key.
            case R.id.zhiDaContainer:
                getActivity().onBackPressed();
                break;
            // A tap on the offline placeholder checks the network again and swaps the two views if
            // it is back.
            case R.id.extraContainer:
                updateUi();
                break;
            // Taps on the recycler itself are ignored. Item taps reach the default branch.
            case R.id.zhiDaRecycler:
                break;
            default:
                // Item views carry their entity as a tag, set by the adapter.
                Object tag = v.getTag();
                if (tag instanceof SimpleZhiDaEntity) {
                    SimpleZhiDaEntity entity = (SimpleZhiDaEntity) tag;
                    // Same as entity != null && entity.equals(selectedEntity). Tapping the current
                    // selection only closes the screen.
                    if (!(entity == null || !entity.equals(selectedEntity))) {
                        getActivity().onBackPressed();
                        break;
                    }
                    String jsonData = ZhiDaHelper.transformEntityToJson(entity);
                    LogUtils.d1("jsonData=" + jsonData);
                    // The selection changes only when the conversion yields non-empty JSON.
                    // Otherwise the tap does nothing and the screen stays open.
                    if (!TextUtils.isEmpty(jsonData)) {
                        selectedEntity = entity;
                        adapter.replaceEntity(v, selectedEntity);
                        ZhiDaHelper.saveAccountData(getContext(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA, jsonData);
                        // The task does no background work. It only delays publishing
                        // notifyZhiDaData by one animation duration, so the publish happens after
                        // onBackPressed has run.
                        TaskExecutor.startDelayedTask(new SimpleTask() {

                            @Override
                            protected Object doInBackground() {
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                ZhiDaHelper.publishSimpleGlobalAction(getContext(), TplEventHub.CrmParamType.notifyZhiDaData);
                            }
                        }, AnimationWrapper.getDuration(), TimeUnit.MILLISECONDS);
                        getActivity().onBackPressed();
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Kept in a final field so the same instance is subscribed in onCreate and unsubscribed in
     * onDestroy.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber
            = new Subscribe<TplEventHub.OnGlobalAction>() {

        @Override
        public void onPublish(TplEventHub.OnGlobalAction action) {
            handleGlobalAction(action);
        }
    };

    /**
     * The params tag is converted to a CrmParamType. Null params, an unknown tag or any other type
     * are ignored, and only notifyNewZhiDaList reloads the list.
     */
    private void handleGlobalAction(TplEventHub.OnGlobalAction action) {
        if (action.params != null) {
            TplEventHub.CrmParamType control = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, action.params.getTag());
            if (control != null) {
                switch (control) {
                    case notifyNewZhiDaList:
                        // The reload is posted to the UI thread because the adapter and its views
                        // may only be changed there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                entities = ZhiDaHelper.getCurrentZhiDaList(getContext());
                                adapter.replaceData(entities);
                            }
                        });
                        break;
                }
            }
        }
    }

}
