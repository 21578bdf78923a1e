/*
 * Builds a screen where the user picks which statistics of the current app, as ZhiDaHelper
 * resolves it, appear on the workbench, and where the screen's own layout state is remembered.
 * StatisticsEntity rows for that app id are loaded through the DataManager. dataLoadListener binds
 * six fixed stat types to checkbox rows and sends the ask and order types to two RecyclerView
 * adapters. Checkbox changes, row clicks and adapter item clicks go through markStatInWorkbench,
 * which edits entities only in memory and queues them in changedEntities. onDestroy writes that
 * queue to the database and publishes notifyStatisticsData. The master switch and the four
 * expandable sections are stored as JSON in TinyDB, restored in onCreate, and toggled through
 * ExpandStateHandler messages.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.widget.WrapLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.WrapGridLayoutManager;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.mdui.button.leaking.SlideSwitch;
import com.baidu.clouda.mobile.mdui.layout.ExpandableLayout;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class StatisticsListFragment extends FrwFragment {

    /**
     * Master switch that shows or hides the whole expandable container; its state is the
     * showDataStatus part of the saved JSON.
     */
    @ViewInject(R.id.itemSwitch)
    private SlideSwitch showDataSwitch;

    /**
     * Lists the "ask" entities through consultAdapter; filled only after the load completes.
     */
    @ViewInject(R.id.expandaConsultRecycler)
    private RecyclerView consultRecycler;

    @ViewInject(R.id.expandaOrderRecycler)
    private RecyclerView orderRecycler;


    @ViewInject(R.id.expandaCouponRecycler)
    private RecyclerView couponRecycler;

    /**
     * Container for all sections; hideData makes it INVISIBLE, so it keeps its space in the
     * layout, and showExpandedSections makes it VISIBLE again.
     */
    @ViewInject(R.id.itemWrapperLayout)
    private ViewGroup expandContainer;

    @ViewInject(R.id.itemSwitchLayout)
    private RelativeLayout switchLayout;

    /**
     * The four sections whose isOpened state is saved in saveRestoreMsg and restored by
     * showExpandedSections; their ids select which icon and text expandableCallback updates.
     */
    @ViewInject(R.id.itemExpandable1)
    private ExpandableLayout expandableLayout1;

    @ViewInject(R.id.itemExpandable2)
    private ExpandableLayout expandableLayout2;

    @ViewInject(R.id.itemExpandable3)
    private ExpandableLayout expandableLayout3;

    @ViewInject(R.id.itemExpandable4)
    private ExpandableLayout expandableLayout4;

    /**
     * The checkboxes and rows for the uv, pv and at stats. Each gets its entity as a tag only once
     * data arrives, so clicks before then do nothing.
     */
    @ViewInject(R.id.itemCheckBox11)
    private CheckBox uvCheckBox;
    @ViewInject(R.id.itemCheckBox12)
    private CheckBox pvCheckBox;
    @ViewInject(R.id.itemCheckBox13)
    private CheckBox atCheckBox;

    @ViewInject(R.id.itemLayout11)
    private RelativeLayout uvLayout;
    @ViewInject(R.id.itemLayout12)
    private RelativeLayout pvLayout;
    @ViewInject(R.id.itemLayout13)
    private RelativeLayout atLayout;

    /**
     * The checkboxes and rows for the couponPV, couponRecvAmount and couponCheckAmount stats,
     * bound in the same way as the uv, pv and at rows.
     */
    @ViewInject(R.id.itemCheckBox41)
    private CheckBox couponPvCheckBox;
    @ViewInject(R.id.itemCheckBox42)
    private CheckBox couponRecvCheckBox;
    @ViewInject(R.id.itemCheckBox43)
    private CheckBox couponCheckCheckBox;

    @ViewInject(R.id.itemLayout41)
    private RelativeLayout couponPvLayout;
    @ViewInject(R.id.itemLayout42)
    private RelativeLayout couponRecvLayout;
    @ViewInject(R.id.itemLayout43)
    private RelativeLayout couponCheckLayout;

    /**
     * Section header indicators: selected while the matching section is open.
     */
    @ViewInject(R.id.itemCheckedView1)
    private ImageView expandIcon1;
    @ViewInject(R.id.itemCheckedView2)
    private ImageView expandIcon2;
    @ViewInject(R.id.itemCheckedView3)
    private ImageView expandIcon3;
    @ViewInject(R.id.itemCheckedView4)
    private ImageView expandIcon4;

    /**
     * Header labels that switch between the pack-up and expand strings as the matching section
     * opens or closes.
     */
    @ViewInject(R.id.itemTextRight1)
    private TextView expandText1;
    @ViewInject(R.id.itemTextRight2)
    private TextView expandText2;
    @ViewInject(R.id.itemTextRight3)
    private TextView expandText3;
    @ViewInject(R.id.itemTextRight4)
    private TextView expandText4;

    /**
     * ExpandStateHandler `what` codes; the handler only needs the two values to differ.
     */
    private static final int MSG_HIDE_DATA = 1;
    private static final int MSG_SHOW_DATA = 16;

    /**
     * Request id passed to loadData and matched again in onLoadDataComplete, so results of other
     * loads are ignored.
     */
    private static final int LOAD_STAT_DATA_ID = 1025;

    private Context context;
    /**
     * Current app entity read in buildSelfContent; its id filters the query and is passed to
     * StatUtils when data is hidden.
     */
    private SimpleZhiDaEntity zhiDaEntity;

    /**
     * Created with the fragment, so its messages run on the thread that constructed the fragment.
     */
    private ExpandStateHandler handler = new ExpandStateHandler();

    /**
     * Last state parsed from TinyDB. It stays null when nothing was saved or parsing failed, and
     * it is not cleared when a later parse fails.
     */
    private RestoreMsgEntity restoreMsg;
    private StatisticsRecyclerAdapter couponAdapter;
    private StatisticsRecyclerAdapter consultAdapter;
    private StatisticsRecyclerAdapter orderAdapter;
    /**
     * Entities whose statInWorkbench flag was edited, each held once; onDestroy persists them
     * together.
     */
    private List<StatisticsEntity> changedEntities = new ArrayList<>();
    private List<StatisticsEntity> cachedEntities = new ArrayList<>();
    private List<StatisticsEntity> askEntities = new ArrayList<>();
    private List<StatisticsEntity> orderEntities = new ArrayList<>();
    /**
     * Set by markStatInWorkbench; when false, onDestroy skips the database write.
     */
    private boolean dirty = false;

    @SuppressLint("InflateParams")
    @Override
    public void buildSelfContent() {
        this.context = getContext();
        this.mFragmentView = LayoutInflater.from(context).inflate(
                R.layout.focus_fragment_main_layout, null);
        ViewUtils.inject(this, mFragmentView);
        zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        bindExpandableListeners();
        bindCheckBoxListeners();
        initConsultRecycler();
        initOrderRecycler();
        bindCouponListeners();
    }

    /**
     * The switch row shares rowClickListener with the checkbox rows; its id selects the switch
     * branch there.
     */
    private void bindExpandableListeners() {
        expandableLayout1.setOnExpandableClickCallback(expandableCallback);
        expandableLayout2.setOnExpandableClickCallback(expandableCallback);
        expandableLayout3.setOnExpandableClickCallback(expandableCallback);
        expandableLayout4.setOnExpandableClickCallback(expandableCallback);
        showDataSwitch.setOnCheckedChangeListener(checkedChangeListener);
        switchLayout.setOnClickListener(rowClickListener);
    }

    /**
     * Starts the asynchronous stats query, then restores the saved switch and section state at
     * once, without waiting for the data. It reads zhiDaEntity and the injected views, so it
     * relies on buildSelfContent having run already. When the app id is empty, no query is made
     * and the checkbox rows stay untagged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String zhiDaId = ZhiDaHelper.getZhiDaId(zhiDaEntity);
        if (!TextUtils.isEmpty(zhiDaId)) {
            WhereBuilder whereBuilder = WhereBuilder.b("appId", "=", zhiDaId);
            DataParam dataParam = new DataParam.Builder()
                    .setString(DataParam.DataParamType.dpt_where,
                            whereBuilder.toString())
                    .setString(DataParam.DataParamType.dpt_order_by, "id")
                    .setBoolean(DataParam.DataParamType.dpt_order_desc, false)
                    .setClass(StatisticsEntity.class)
                    .setOnLoadDataListener(dataLoadListener).build();
            getFrwContext().getDataManager().loadData(LOAD_STAT_DATA_ID, dataParam, 1);
        }
        loadRestoreMsg();
        applyRestoredState();

    }

    /**
     * Uses restoreMsg when it exists: a saved "off" hides the container, and a saved "on" reopens
     * the sections saved as open. When nothing was saved, the defaults apply.
     */
    private void applyRestoredState() {
        if (restoreMsg != null) {
            boolean showDataStatus = restoreMsg.showDataStatus;
            // If the switch reports this change to checkedChangeListener, a handler message
            // follows, so the same hide or show runs again on the next loop pass.
            showDataSwitch.setChecked(showDataStatus);
            if (!showDataStatus) {
                hideData();
            } else {
                showExpandedSections();
            }
        } else {
            resetDefaultState();
        }
    }

    /**
     * Default for first use: the switch is on and every section is opened.
     */
    private void resetDefaultState() {
        showDataSwitch.setChecked(true);
        expandableLayout1.show();
        expandableLayout2.show();
        expandableLayout3.show();
        expandableLayout4.show();
    }

    /**
     * Reads the JSON written by saveRestoreMsg under the same key. An empty value or a parse
     * failure leaves restoreMsg as it was.
     */
    private void loadRestoreMsg() {
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(context);
        String value = "";
        if (tinyDB != null) {
            value = tinyDB.getString("extra_focus_expandable_status");
        }
        if (!TextUtils.isEmpty(value)) {
            try {
                restoreMsg = JsonUtils.fromJson(value, RestoreMsgEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only opens sections flagged open; sections flagged closed are not closed here. Nothing
     * happens at all when restoreMsg is null, and the container then keeps its current visibility.
     */
    private void showExpandedSections() {
        if (restoreMsg != null) {
            if (restoreMsg.expandableStatus1) {
                expandableLayout1.show();
            }
            if (restoreMsg.expandableStatus2) {
                expandableLayout2.show();
            }
            if (restoreMsg.expandableStatus3) {
                expandableLayout3.show();
            }
            if (restoreMsg.expandableStatus4) {
                expandableLayout4.show();
            }
            expandContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sections keep their open state while hidden, so showing the data again brings them back as
     * they were.
     */
    private void hideData() {
        expandContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * The checkbox and its row both lead to markStatInWorkbench. The row toggles the box, and the
     * box's own listener records the change.
     */
    private void bindCheckBoxListeners() {
        uvCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        pvCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        atCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        uvLayout.setOnClickListener(rowClickListener);
        pvLayout.setOnClickListener(rowClickListener);
        atLayout.setOnClickListener(rowClickListener);
    }

    /**
     * The adapter starts with no data; dataLoadListener later fills it through replaceData.
     */
    private void initConsultRecycler() {
        if (consultRecycler != null) {
            WrapLinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(context);
            consultRecycler.setLayoutManager(linearLayoutManager);
            consultAdapter = new StatisticsRecyclerAdapter(context, null);
            consultAdapter.setOnClickListener(itemClickListener);
            consultAdapter.setOnCheckedChangeListener(checkedChangeListener);
            consultRecycler.setAdapter(consultAdapter);
        }
    }

    /**
     * Same wiring as the consult list, but with a grid layout manager; it is filled with the order
     * entities.
     */
    private void initOrderRecycler() {
        if (orderRecycler != null) {
            WrapGridLayoutManager gridLayoutManager = new WrapGridLayoutManager(context, 1, 0);
            orderRecycler.setLayoutManager(gridLayoutManager);
            orderAdapter = new StatisticsRecyclerAdapter(context, null);
            orderAdapter.setOnClickListener(itemClickListener);
            orderAdapter.setOnCheckedChangeListener(checkedChangeListener);
            orderRecycler.setAdapter(orderAdapter);
        }
    }

    /**
     * Coupon rows are wired the same way as the uv, pv and at rows.
     */
    private void bindCouponListeners() {
        couponPvCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        couponRecvCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        couponCheckCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        couponPvLayout.setOnClickListener(rowClickListener);
        couponRecvLayout.setOnClickListener(rowClickListener);
        couponCheckLayout.setOnClickListener(rowClickListener);
    }

    /**
     * Saves the layout state first. It then writes every queued entity in one saveOrUpdateAll call
     * and notifies listeners of notifyStatisticsData. A DbException is logged, and the
     * notification is still published.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveRestoreMsg();
        if (dirty && changedEntities != null) {
            try {
                DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(context);
                if (dbUtils != null) {
                    dbUtils.saveOrUpdateAll(changedEntities);
                }
            } catch (DbException e) {
                LogUtils.dumpException(e);
            }
        }
        // Published even when nothing changed.
        ZhiDaHelper.publishSimpleGlobalAction(getContext(),
                TplEventHub.CrmParamType.notifyStatisticsData);
    }

    /**
     * Runs the same query as onCreate, with the same id and listener, so its results go through
     * the same binding code.
     */
    private void loadStatisticsData() {
        String zhiDaId = ZhiDaHelper.getZhiDaId(zhiDaEntity);
        if (!TextUtils.isEmpty(zhiDaId)) {
            WhereBuilder whereBuilder = WhereBuilder.b("appId", "=", zhiDaId);
            DataParam dataParam = new DataParam.Builder()
                    .setString(DataParam.DataParamType.dpt_where,
                            whereBuilder.toString())
                    .setString(DataParam.DataParamType.dpt_order_by, "id")
                    .setBoolean(DataParam.DataParamType.dpt_order_desc, false)
                    .setClass(StatisticsEntity.class)
                    .setOnLoadDataListener(dataLoadListener).build();
            getFrwContext().getDataManager().loadData(LOAD_STAT_DATA_ID, dataParam, 1);
        }
    }

    /**
     * Keeps each section's header in step with its state: opening selects the icon and shows the
     * pack-up string, and closing reverses both. Ids other than the four sections are ignored.
     */
    private ExpandableLayout.OnExpandableClickCallback expandableCallback =
            new ExpandableLayout.OnExpandableClickCallback() {
                @Override
                public void expandableShow(ExpandableLayout expandableLayout) {
                    String packUpHint = context.getString(R.string.focus_expandable_pack_up);
                    int id = expandableLayout.getId();
                    switch (id) {
                        case R.id.itemExpandable1:
                            expandIcon1.setSelected(true);
                            expandText1.setText(packUpHint);
                            break;
                        case R.id.itemExpandable2:
                            expandIcon2.setSelected(true);
                            expandText2.setText(packUpHint);
                            break;
                        case R.id.itemExpandable3:
                            expandIcon3.setSelected(true);
                            expandText3.setText(packUpHint);
                            break;
                        case R.id.itemExpandable4:
                            expandIcon4.setSelected(true);
                            expandText4.setText(packUpHint);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void expandableHide(ExpandableLayout expandableLayout) {
                    // The local variable holds the expand string here, despite its name.
                    String packUpHint = context.getString(R.string.focus_expandable_expand);
                    int id = expandableLayout.getId();
                    switch (id) {
                        case R.id.itemExpandable1:
                            expandIcon1.setSelected(false);
                            expandText1.setText(packUpHint);
                            break;
                        case R.id.itemExpandable2:
                            expandIcon2.setSelected(false);
                            expandText2.setText(packUpHint);
                            break;
                        case R.id.itemExpandable3:
                            expandIcon3.setSelected(false);
                            expandText3.setText(packUpHint);
                            break;
                        case R.id.itemExpandable4:
                            expandIcon4.setSelected(false);
                            expandText4.setText(packUpHint);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Handles the asynchronous result of the stats query. Errors only show a toast and leave the
     * screen unbound.
     */
    private DataManager.OnLoadDataListener dataLoadListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataComplete(int dataId, List<?> dataList) {
            switch (dataId) {
                case LOAD_STAT_DATA_ID:
                    // Empty results change nothing. Binding also waits until consultAdapter
                    // exists, which it does after initConsultRecycler has found its RecyclerView.
                    if (dataList != null && dataList.size() > 0 && consultAdapter != null) {
                        for (StatisticsEntity entity : (List<StatisticsEntity>) (List) dataList) {
                            if (entity.statType.equals("uv")) {
                                // setChecked runs before setTag. On the first load the box fires
                                // checkedChangeListener while its tag is still null, so
                                // markStatInWorkbench ignores it and nothing is marked dirty. For
                                // example, a "uv" entity with statInWorkbench true checks the uv
                                // box without being queued.
                                uvCheckBox.setChecked(entity.statInWorkbench);
                                uvCheckBox.setTag(entity);
                                uvLayout.setTag(entity);//点击后也会改变选中状态
                            } else if (entity.statType.equals("pv")) {
                                pvCheckBox.setChecked(entity.statInWorkbench);
                                pvCheckBox.setTag(entity);
                                pvLayout.setTag(entity);
                            } else if (entity.statType.equals("at")) {
                                atCheckBox.setChecked(entity.statInWorkbench);
                                atCheckBox.setTag(entity);
                                atLayout.setTag(entity);
                            } else if (entity.statType.equals("couponPV")) {
                                couponPvCheckBox.setChecked(entity.statInWorkbench);
                                couponPvCheckBox.setTag(entity);
                                couponPvLayout.setTag(entity);

                            } else if (entity.statType.equals("couponRecvAmount")) {
                                couponRecvCheckBox.setChecked(entity.statInWorkbench);
                                couponRecvCheckBox.setTag(entity);
                                couponRecvLayout.setTag(entity);
                            } else if (entity.statType.equals("couponCheckAmount")) {
                                couponCheckCheckBox.setChecked(entity.statInWorkbench);
                                couponCheckCheckBox.setTag(entity);
                                couponCheckLayout.setTag(entity);
                            } else if (entity.statType.equals("ask")) {
                                // Types without a fixed row go to the lists. "ask" goes to the
                                // consult list, and "order_count" and "total_amount" go to the
                                // order list. Other types are dropped.
                                askEntities.add(entity);
                            } else if (entity.statType.equals("order_count")
                                    || entity.statType.equals("total_amount")) {
                                orderEntities.add(entity);
                            }
                        }
                        // These lists are fields and are never cleared, so a second load appends
                        // to the first before replacing the adapters' data.
                        consultAdapter.replaceData(askEntities);
                        orderAdapter.replaceData(orderEntities);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoadDataError(int dataId, DataManager.DataError dataError) {
            ToastUtils.showToast(context, R.string.statics_database_error_tips);
        }
    };

    /**
     * Used by both adapters. It looks for an itemCheckBox inside the clicked item and toggles it
     * only if the item view carries a StatisticsEntity tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox);
            toggleCheckBoxItem(v, checkBox);
        }
    };

    /**
     * Persists the given list as one saveOrUpdateAll call; a null list or an unavailable DbUtils
     * does nothing, and a DbException is logged.
     */
    private void saveEntities(List<StatisticsEntity> entities) {
        if (entities != null) {
            try {
                DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(context);
                if (dbUtils != null) {
                    dbUtils.saveOrUpdateAll(entities);
                }
            } catch (DbException e) {
                LogUtils.dumpException(e);
            }
        }
    }

    /**
     * The tag is read from the clicked view, not from the checkbox, so rows need the entity tag
     * that dataLoadListener sets. Flipping the box also fires checkedChangeListener, and that
     * second mark is harmless because markStatInWorkbench queues each entity once.
     */
    private final void toggleCheckBoxItem(View view, CheckBox checkBox) {
        Object object = view.getTag();
        if (checkBox != null && object instanceof StatisticsEntity) {
            boolean checked = checkBox.isChecked();
            checkBox.setChecked(!checked);
            markStatInWorkbench((StatisticsEntity) object, !checked);

        }
    }

    /**
     * Makes a whole row act like its checkbox. Only RelativeLayout rows are handled: the row id
     * picks the checkbox to toggle, or picks the master switch.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof RelativeLayout) {
                CheckBox checkBox = null;
                switch (v.getId()) {
                    case R.id.itemLayout11:
                        checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox11);
                        break;
                    case R.id.itemLayout12:
                        checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox12);
                        break;
                    case R.id.itemLayout13:
                        checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox13);
                        break;
                    case R.id.itemSwitchLayout:
                        SlideSwitch slideSwitch = (SlideSwitch) v.findViewById(R.id.itemSwitch);
                        boolean checked = slideSwitch.isChecked();
                        // Fast repeated taps are ignored, so the switch and the hide or show
                        // message are not sent twice in a burst.
                        if (!WidgetUtils.isFastClick()) {
                            slideSwitch.setChecked(!checked);
                            postSwitchMessage(!checked);
                        }
                        break;
                    case R.id.itemLayout41:
                        checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox41);
                        break;
                    case R.id.itemLayout42:
                        checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox42);
                        break;
                    case R.id.itemLayout43:
                        checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox43);
                        break;
                    default:
                        break;
                }
                // The switch branch leaves checkBox null, so it never reaches toggleCheckBoxItem.
                if (checkBox != null) {
                    toggleCheckBoxItem(v, checkBox);
                }
            }
        }
    };

    /**
     * Shared by the master switch and every stat checkbox. The switch turns into a hide or show
     * message. Any other button records its tagged entity, and an untagged button is passed as
     * null and ignored.
     */
    private CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (compoundButton instanceof SlideSwitch) {
                postSwitchMessage(checked);
            } else {
                StatisticsEntity entity = (StatisticsEntity) compoundButton.getTag();
                markStatInWorkbench(entity, checked);
            }
        }
    };

    /**
     * Hiding and showing go through the handler, so the work runs after the current click or check
     * callback returns.
     */
    private void postSwitchMessage(boolean checked) {
        if (!checked) {
            handler.obtainMessage(MSG_HIDE_DATA).sendToTarget();
        } else {
            handler.obtainMessage(MSG_SHOW_DATA).sendToTarget();
        }
    }

    /**
     * Edits the entity in place and queues it once, with contains using the entity's equals.
     * Nothing is written to the database until onDestroy.
     */
    private void markStatInWorkbench(StatisticsEntity entity, boolean isAdd) {
        if (entity != null && changedEntities != null) {
            entity.statInWorkbench = isAdd;
            dirty = true;
            if (!changedEntities.contains(entity)) {
                changedEntities.add(entity);
            }
        }
    }



    /**
     * Snapshots the switch and the four sections' open state as JSON under the key that
     * loadRestoreMsg reads. It runs on hide and on destroy, so the last hide or exit wins.
     */
    private void saveRestoreMsg() {
        RestoreMsgEntity saveMsgModel = new RestoreMsgEntity();
        saveMsgModel.showDataStatus = showDataSwitch.isChecked();
        saveMsgModel.expandableStatus1 = expandableLayout1.isOpened();
        saveMsgModel.expandableStatus2 = expandableLayout2.isOpened();
        saveMsgModel.expandableStatus3 = expandableLayout3.isOpened();
        saveMsgModel.expandableStatus4 = expandableLayout4.isOpened();
        try {
            String jsonData = JsonUtils.toJson(saveMsgModel);
            if (!TextUtils.isEmpty(jsonData)) {
                TinyDB tinyDB = InstanceUtils.getTinyDBInstance(context);
                tinyDB.putString("extra_focus_expandable_status", jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the switch's effects. Hide records the module as closed with StatUtils, saves the
     * layout, then hides the container. Show reloads the saved layout and reopens it.
     */
    @SuppressLint("HandlerLeak")
    final class ExpandStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_DATA:
                    String zhiDaId = ZhiDaHelper.getZhiDaId(zhiDaEntity);
                    //0为关闭数据
                    StatUtils.insertDataModuleInfo(context, zhiDaId, 0);
                    saveRestoreMsg();
                    hideData();
                    break;
                case MSG_SHOW_DATA:
                    // Reloads from TinyDB rather than using the field. If nothing was ever saved,
                    // restoreMsg stays null and the container is not made visible here.
                    loadRestoreMsg();
                    showExpandedSections();
                    break;
                default:
                    break;
            }
        }
    }

}
