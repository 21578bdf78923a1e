/*
 * Binds statistics items to RecyclerView cells, using one layout for StatisticsEntity items and
 * another for WaitingEntity placeholders, chosen through getItemViewType. A statistic shows a
 * title derived from its stat type and its value, and a total_amount value is formatted as money.
 * The context given at construction is used for inflating, for titles and for money units.
 */
package com.baidu.clouda.mobile.bundle.workbench.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.WaitingEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.StatisticsEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerGetInfo;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class WorkbenchStatisticsRecyclerAdapter extends RecyclerView.Adapter<WorkbenchStatisticsRecyclerAdapter.PluginRecyclerViewHolder> {

    public static final int VIEW_TYPE_STATISTICS = 0;
    public static final int VIEW_TYPE_WAITING = 1;
    private List<DataEntity> data;
    /**
     * Used for inflation in onCreateViewHolder and for titles and money units when binding.
     */
    private Context context = null;

    public WorkbenchStatisticsRecyclerAdapter(Context context, List<DataEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }

    public DataEntity getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof WaitingEntity ? VIEW_TYPE_WAITING : VIEW_TYPE_STATISTICS;
    }

    /**
     * Refills a held list in place, or adopts newData by reference if none is held. Null empties
     * the held list. Every call ends with a full rebind.
     */
    public void replaceData(List<DataEntity> newData) {
        if (newData != null) {
            if (this.data != null) {
                this.data.clear();
                this.data.addAll(newData);
            } else {
                this.data = newData;
            }
        } else {
            if (this.data != null) {
                this.data.clear();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public PluginRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType picks the layout: statistics items get
        // workbench_statistics_item and waiting items get workbench_stat_waiting_item.
        View view = LayoutInflater.from(context).inflate(viewType == VIEW_TYPE_STATISTICS ? R.layout.workbench_statistics_item : R.layout.workbench_stat_waiting_item, parent, false);
        return new PluginRecyclerViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(PluginRecyclerViewHolder holder, int position) {
        DataEntity dataEntity = data.get(position);

        if (dataEntity instanceof WaitingEntity) {
            WaitingEntity waitingEntity = (WaitingEntity) dataEntity;
            // Waiting cells show only their message in itemText.
            holder.itemText.setText(waitingEntity.waitingMsg);
        } else {
            // Every non-waiting item must be a StatisticsEntity, or the cast throws.
            StatisticsEntity statisticsEntity = (StatisticsEntity) dataEntity;
            // With no appId both fields are cleared, so a recycled holder shows no stale title or
            // value.
            if (TextUtils.isEmpty(statisticsEntity.appId)) {
                holder.itemText.setText(null);
                holder.itemTitle.setText(null);
            } else {
                holder.itemText.setText(ZhiDaHelper.getStatisticsTitleByType(context, statisticsEntity.statType));

                // The statType string is converted to a HummerType. A null or unknown string gives
                // null, and its value is shown as raw text.
                ZhiDaHummerGetInfo.HummerType type = FrwUtils.convertStringToEnum(ZhiDaHummerGetInfo.HummerType.class, statisticsEntity.statType);
                if (type != null && type == ZhiDaHummerGetInfo.HummerType.total_amount) {
                    // Only total_amount goes through formatMoneyEx with the money units from
                    // resources. Every other type shows statValue unchanged.
                    holder.itemTitle.setText(CommonUtils.formatMoneyEx(statisticsEntity.statValue, WidgetUtils.getMoneyUnits(context)));
                } else {
                    holder.itemTitle.setText(statisticsEntity.statValue);
                }
            }
        }

    }

    public static class PluginRecyclerViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.itemText)
        public TextView itemText;

        @ViewInject(R.id.itemTitle)
        public TextView itemTitle;
        /**
         * Stored from the adapter's context but not read in this class.
         */
        private Context context;

        public PluginRecyclerViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            ViewUtils.inject(this, view);
        }
    }

}
