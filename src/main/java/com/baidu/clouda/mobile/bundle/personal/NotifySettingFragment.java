/*
 * Shows the notification settings as switches in a recycler and saves every change. onCreate loads
 * the settings list from ZhiDaHelper and gives the adapter that list with a chat title row
 * inserted. buildSelfContent creates the adapter and routes row clicks and switch changes back
 * here. Both paths end in setNotifyChecked, which updates the entity, saves the full list to
 * shared preferences and publishes a notifyNotifySettingData global action.
 */
package com.baidu.clouda.mobile.bundle.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.baidu.clouda.mobile.bundle.personal.adapter.NotifySettingRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.workbench.WaitingEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.NotifySettingEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.baidu.clouda.mobile.mdui.button.leaking.SlideSwitch;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NotifySettingFragment extends FrwFragment implements View.OnClickListener {
    @ViewInject(R.id.topFrame)
    private View                 topFrame;
    @ViewInject(R.id.generalRecycler)
    private RecyclerView         generalRecycler;

    private NotifySettingRecyclerAdapter adapter;

    /**
     * The loaded settings. The adapter's data is built from these same entity objects plus the
     * title row, so a flag changed on a row's entity is part of what saveSettings writes.
     */
    private List<NotifySettingEntity>    notifySettings;

    private boolean                      dataChanged     = false;

    @Override
    public void buildSelfContent() {
        final Context context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_general_list, null);
        ViewUtils.inject(this, mFragmentView);

        if (generalRecycler != null) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            generalRecycler.setLayoutManager(layoutManager);

            adapter = new NotifySettingRecyclerAdapter(context, null);
            adapter.setOnClickListener(this);
            adapter.setOnCheckedChangeListener(checkedListener);
            generalRecycler.setAdapter(adapter);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final NotifySettingEntity settings = (NotifySettingEntity) buttonView.getTag();
            setNotifyChecked(settings, isChecked);
        }
    };

    /**
     * Returns early for a null entity or when the list has not been loaded, because saveSettings
     * writes notifySettings as a whole. Otherwise each toggle is saved at once rather than
     * batched.
     */
    private void setNotifyChecked(final NotifySettingEntity settings, final boolean notifyChecked) {
        if (settings == null || notifySettings == null) {
            return;
        }

        settings.notifyChecked = notifyChecked;
        saveSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getContext();
        notifySettings = ZhiDaHelper.getNotifySettingList(context);

        List<BaseEntity> datas = new ArrayList<>();
        datas.addAll(notifySettings);

        WaitingEntity chatTitle = new WaitingEntity();
        chatTitle.waitingMsg = context.getString(R.string.notify_chat_title);
        // The title goes in after the first setting, so the loaded list must hold at least one
        // entry or add(1, ...) throws IndexOutOfBoundsException. With settings s0, s1, s2 the data
        // becomes s0, title, s1, s2.
        datas.add(1, chatTitle);

        if (adapter != null) {
            adapter.replaceData(datas);
        }
    }

    private void reloadData() {
        final Context context = getContext();
        notifySettings = ZhiDaHelper.getNotifySettingList(context);

        List<BaseEntity> datas = new ArrayList<>();
        datas.addAll(notifySettings);

        WaitingEntity chatTitle = new WaitingEntity();
        chatTitle.waitingMsg = context.getString(R.string.notify_chat_title);
        datas.add(1, chatTitle);

        if (adapter != null) {
            adapter.replaceData(datas);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dataChanged) {
            // 保存数据
            saveSettings();
        }
    }

    /**
     * Writes the whole settings list, not just the changed entry, then broadcasts
     * notifyNotifySettingData so other subscribers can reload.
     */
    private void saveSettings() {
        final Context context = getContext();
        ZhiDaHelper.saveDataToSharedPreference(context, notifySettings);

        ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyNotifySettingData);
    }

    @Override
    public void onClick(View v) {
        // Handles a tap on the whole row. The row's own switch is looked up inside it, and the
        // click is ignored unless both the switch exists and the row's tag is a
        // NotifySettingEntity.
        SlideSwitch slideSwitch = (SlideSwitch) v.findViewById(R.id.itemSwitch);
        Object tag = v.getTag();
        if (slideSwitch == null || !(tag instanceof NotifySettingEntity)) {
            return;
        }

        // The new state is the inverse of what the switch shows now; the switch is flipped first
        // so the screen matches the value that gets saved.
        final boolean lastChecked = slideSwitch.isChecked();
        final boolean notifyChecked = !lastChecked;

        slideSwitch.setChecked(notifyChecked);

        final NotifySettingEntity settings = (NotifySettingEntity) tag;
        setNotifyChecked(settings, notifyChecked);
    }
}
