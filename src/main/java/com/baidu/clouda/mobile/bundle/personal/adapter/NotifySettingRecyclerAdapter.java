/*
 * Shows notification settings with on/off switches, mixed with plain message rows, in one
 * RecyclerView. getItemViewType marks WaitingEntity items as message rows and everything else as
 * setting rows, and onCreateViewHolder picks the switch layout or the text layout by that type.
 * Click and checked-change listeners set beforehand are wired into each holder only when its
 * layout has a switch. Binding tags both the row and the switch with the entity so those listeners
 * can find which setting was touched, and replaceData swaps in new contents and redraws every row.
 */
package com.baidu.clouda.mobile.bundle.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.WaitingEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.NotifySettingEntity;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.baidu.clouda.mobile.mdui.button.leaking.SlideSwitch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NotifySettingRecyclerAdapter extends RecyclerView.Adapter<NotifySettingRecyclerAdapter.NotifySettingRecyclerViewHolder> {
	private Context context;
	private List<BaseEntity> entities;

	public static final int VIEW_TYPE_SETTING = 0;
	public static final int VIEW_TYPE_MESSAGE = 1;

	private View.OnClickListener clickListener;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	@Override
	public int getItemViewType(int position) {
		BaseEntity entity = getItem(position);
		// For example, a list of [setting, WaitingEntity, setting] gives types 0, 1, 0.
		if (entity instanceof WaitingEntity) {
			return VIEW_TYPE_MESSAGE;
		} else {
			return VIEW_TYPE_SETTING;
		}
	}

	public NotifySettingRecyclerAdapter(Context context, List<BaseEntity> list) {
		this.context = context;
		this.entities = list;
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}

	/**
	 * A null list is ignored. When a list is already held, its contents are cleared and refilled
	 * in place, so that list must be modifiable; when none is held, the given list itself is kept.
	 */
	public void replaceData(List<BaseEntity> list) {
		if (list != null) {
			if (this.entities != null) {
				this.entities.clear();
				this.entities.addAll(list);
			} else {
				this.entities = list;
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return entities != null ? entities.size() : 0;
	}

	public BaseEntity getItem(int position) {
		return entities != null ? entities.get(position) : null;
	}

	public static class NotifySettingRecyclerViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.itemText)
		public TextView itemText;
		@ViewInject(R.id.itemSwitch)
		public SlideSwitch itemSwitch;

		private View rootView;

		public NotifySettingRecyclerViewHolder(View rootView, View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
			super(rootView);
			this.rootView = rootView;
			ViewUtils.inject(this, rootView);
			// Message rows inflate the text-only layout, which has no switch, so they get no
			// listeners and setTag does nothing for them.
			if (itemSwitch != null){
				this.rootView.setOnClickListener(clickListener);
				itemSwitch.setOnCheckedChangeListener(checkedChangeListener);
			}
		}

		public void setTag(Object tag) {
			if (itemSwitch != null) {
				this.rootView.setTag(tag);
				itemSwitch.setTag(tag);
			}
		}
	}

	@Override
	public void onBindViewHolder(NotifySettingRecyclerViewHolder holder, int position) {
		BaseEntity dataEntity = entities.get(position);
		if (dataEntity instanceof WaitingEntity) {
			WaitingEntity entity = (WaitingEntity) dataEntity;
			holder.itemText.setText(entity.waitingMsg);
		} else {
			// Every entity that is not a WaitingEntity is cast to NotifySettingEntity, so the list
			// may hold only these two kinds.
			NotifySettingEntity entity = (NotifySettingEntity) dataEntity;
			holder.itemText.setText(entity.getText(context));
			// The tag goes on before setChecked, so a listener that reads the switch's tag sees
			// this row's entity rather than the one a recycled holder last showed.
			holder.setTag(entity);
			holder.itemSwitch.setChecked(entity.notifyChecked);
		}
		// Runs for both branches; on message rows it has no effect because they lack a switch.
		holder.setTag(dataEntity);
	}

	@Override
	public NotifySettingRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// VIEW_TYPE_SETTING (0) gets the switch layout, and any other type, here VIEW_TYPE_MESSAGE
		// (1), gets the text-only layout.
		View contentView = LayoutInflater.from(parent.getContext()).inflate(
				viewType == VIEW_TYPE_SETTING ? R.layout.listview_notify_setting_list_item : R.layout.listview_notify_setting_list_text, parent, false);

		return new NotifySettingRecyclerViewHolder(contentView, clickListener, checkedChangeListener);
	}
}
