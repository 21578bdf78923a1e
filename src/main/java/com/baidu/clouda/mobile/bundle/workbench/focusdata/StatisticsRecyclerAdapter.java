/*
 * RecyclerView adapter for statistics entries, each row showing a title looked up by statType, an
 * optional icon and a workbench checkbox. The owner registers one click listener and one
 * checked-change listener, and all rows share them. Each row and its checkbox carry the row's
 * StatisticsEntity as tag, so a listener finds the entity from the view it receives. replaceData
 * swaps in new content and refreshes the whole list.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * RecyclerView 版的 StatisticsListViewAdapter：每行标题、图标和"显示在工作台"的勾选框，
 * 行和勾选框的 tag 都是该行的 StatisticsEntity
 */
public class StatisticsRecyclerAdapter extends RecyclerView.Adapter<StatisticsRecyclerAdapter.StatisticsViewHolder> {

    private Context context;
    private List<StatisticsEntity> entities;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;

    /**
     * The list is kept by reference, so later changes the caller makes to it appear after a
     * notify.
     */
    public StatisticsRecyclerAdapter(Context context, List<StatisticsEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkChangeListener = listener;
    }

    public void replaceData(List<StatisticsEntity> entities) {
        // A null list is ignored: the old rows stay and nothing is refreshed.
        if (entities != null) {
            // When a different list is given, the held list is cleared and refilled, so the
            // adapter keeps the same list object. When the same list is given, or none is held
            // yet, the reference is simply taken.
            if (this.entities != null && this.entities != entities) {
                this.entities.clear();
                this.entities.addAll(entities);
            } else {
                this.entities = entities;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // There are zero rows while no list is held.
        return entities != null ? entities.size() : 0;
    }

    @Override
    public StatisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.focus_recyclerview_content_list_item, parent, false);
        return new StatisticsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatisticsViewHolder holder, int position) {
        StatisticsEntity entity = entities.get(position);
        holder.itemText.setText(ZhiDaHelper.getStatisticsTitleByType(context, entity.statType));
        if (!TextUtils.isEmpty(entity.statIconResId)) {
            holder.itemImage.setImageResource(ResHelper.getDrawableIdByName(context, entity.statIconResId));
        }
        // 先去掉监听再设勾选，绑定时不算用户改动
        holder.itemCheckBox.setOnCheckedChangeListener(null);
        holder.itemCheckBox.setChecked(entity.statInWorkbench);
        // The listener is set again after setChecked, so only later user taps reach it.
        holder.itemCheckBox.setOnCheckedChangeListener(checkChangeListener);
        holder.itemView.setOnClickListener(clickListener);
        // Tags are reset on every bind, so a recycled row always reports the entity it now shows,
        // not the one it showed before.
        holder.itemView.setTag(entity);
        holder.itemCheckBox.setTag(entity);
    }

    static final class StatisticsViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.itemImage)
        ImageView itemImage;

        @ViewInject(R.id.itemText)
        TextView itemText;

        @ViewInject(R.id.itemLine)
        View itemLine;

        @ViewInject(R.id.itemCheckBox)
        CheckBox itemCheckBox;

        StatisticsViewHolder(View itemView) {
            super(itemView);
            // This must run in the constructor, before onBindViewHolder reads the injected fields.
            ViewUtils.inject(this, itemView);
        }
    }
}
