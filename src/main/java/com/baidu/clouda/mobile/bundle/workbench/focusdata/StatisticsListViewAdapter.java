/*
 * Feeds a ListView with StatisticsEntity rows, each showing a title derived from statType, an icon
 * looked up by resource name and a checkbox for statInWorkbench. getView reuses row views through
 * a holder kept in the row's tag and rebinds the entity on every call. The checkbox is tagged with
 * its entity so the check listener can find it, while the row itself stays tagged with the holder.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class StatisticsListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<StatisticsEntity> entities;
	private View.OnClickListener clickListener;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	/**
	 * Reassigned on every getView call, so it refers only to the row bound last.
	 */
	private StatisticsViewHolder holder;

	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkChangeListener = listener;
	}

	public StatisticsListViewAdapter(Context context,
			List<StatisticsEntity> entities) {
		this.context = context;
		this.entities = entities;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * A null list is ignored; with no list held yet, the caller's list itself is kept and later
	 * refilled in place.
	 */
	public void replaceData(List<StatisticsEntity> entities) {
        if (entities != null) {
            if (this.entities != null) {
                this.entities.clear();
                this.entities.addAll(entities);
            } else {
                this.entities = entities;
            }
            notifyDataSetChanged();
        }
    }

	@Override
	public int getCount() {
		return entities != null ? entities.size() : 0;
	}

	@Override
	public Object getItem(int id) {
		return entities != null ? (StatisticsEntity) entities.get(id) : null;
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the item id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its holder stored as the view tag; a reused row gets its
		// holder back from that tag, so nothing else may overwrite the root view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.focus_recyclerview_content_list_item, parent,
					false);
			holder = new StatisticsViewHolder(convertView, clickListener,
					checkChangeListener);
			convertView.setTag(holder);
		} else {
			holder = (StatisticsViewHolder) convertView.getTag();
		}
		DataEntity entity = entities.get(position);
		// Only StatisticsEntity rows are bound; any other item returns the view unchanged.
		if (entity instanceof StatisticsEntity) {
			StatisticsEntity statEntity = (StatisticsEntity) entity;
			holder.itemText.setText(ZhiDaHelper.getStatisticsTitleByType(
					context, statEntity.statType));
			// With no icon name, the image keeps whatever the reused view last showed.
			if (!TextUtils.isEmpty(statEntity.statIconResId)) {
                int resId = ResHelper.getDrawableIdByName(holder.itemImage.getContext(),
                    statEntity.statIconResId);
                holder.itemImage.setImageResource(resId);
            }
			holder.itemCheckBox.setOnCheckedChangeListener(null);
			holder.itemCheckBox.setChecked(statEntity.statInWorkbench);
			holder.itemCheckBox.setOnCheckedChangeListener(checkChangeListener);
			// The check listener receives the checkbox, so it finds the entity through this tag.
			holder.itemCheckBox.setTag(statEntity);
			// The click listener is re-applied on every bind, so one set after rows exist still
			// reaches them. The check listener is detached while the bound state is applied.
			holder.rootView.setOnClickListener(clickListener);
		}
		return convertView;
	}

	final static class StatisticsViewHolder {

		@ViewInject(R.id.itemImage)
		public ImageView itemImage;

		@ViewInject(R.id.itemText)
		public TextView itemText;

		@ViewInject(R.id.itemLine)
		public View itemLine;

		@ViewInject(R.id.itemCheckBox)
		public CheckBox itemCheckBox;

		private View rootView;

		public StatisticsViewHolder(View itemView,
				View.OnClickListener clickListener,
				CompoundButton.OnCheckedChangeListener checkChangeListener) {
			rootView = itemView;
			ViewUtils.inject(this, rootView);
			// Tolerates a layout without itemCheckBox.
			if (itemCheckBox != null) {
				itemCheckBox.setOnCheckedChangeListener(checkChangeListener);
			}
			rootView.setOnClickListener(clickListener);
		}

		private void setTag(Object tag) {
			rootView.setTag(tag);
			if (itemCheckBox != null) {
				itemCheckBox.setTag(tag);
			}
		}
	}

}
