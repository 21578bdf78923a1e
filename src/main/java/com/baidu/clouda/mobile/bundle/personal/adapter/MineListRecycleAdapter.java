/*
 * Feeds a RecyclerView from a list of icon-and-text rows, inflating one row layout per holder and
 * filling its image and text on bind. A single click listener, passed to each holder when it is
 * created, is attached to that row's root view. Each bind stores the row's entity as the view's
 * tag, so the listener can tell which item was clicked from the view it receives.
 */
package com.baidu.clouda.mobile.bundle.personal.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MineListRecycleAdapter extends RecyclerView.Adapter<MineListRecycleAdapter.ItemRecycleViewHolder>{
	private List<MineListItem> items;

	private View.OnClickListener clickListener;
	/**
	 * Only holders created after this call get the listener, because it is handed to each holder
	 * in its constructor, so set it before the adapter starts creating rows.
	 */
	public void setOnClickListener(View.OnClickListener clickListener){
		this.clickListener = clickListener;
	}
	
	public MineListRecycleAdapter(List<MineListItem> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// A null list is shown as zero rows rather than failing.
		return items != null ? items.size() : 0;
	}

	public DataEntity getItem(int position) {
		// A null list yields null, but an out-of-range position throws from the list itself.
		return items != null ? items.get(position) : null;
	}

	@Override
	public MineListRecycleAdapter.ItemRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_mine_list_item, parent, false);
		return new ItemRecycleViewHolder(contentView,clickListener);
	}

	@Override
	public void onBindViewHolder(MineListRecycleAdapter.ItemRecycleViewHolder holder, int position) {
		DataEntity dataEntity = items.get(position);
		if (dataEntity instanceof MineListItem) {
			MineListItem dataItem = (MineListItem) dataEntity;
			// Both views are written only when the icon id is non-zero and the text is non-empty;
			// otherwise they keep whatever they showed before.
			if (dataItem.getItemIconResId() != 0 && !TextUtils.isEmpty(dataItem.getItemText())) {
				holder.itemImage.setImageResource(dataItem.getItemIconResId());
				holder.itemText.setText(dataItem.getItemText());
			}
		}
		// The tag is set for every entry, even one that is not a MineListItem, so a click always
		// carries the bound entity.
		holder.setTag(dataEntity);
	}

	public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.itemImage)
		public ImageView itemImage;
		@ViewInject(R.id.itemText)
		public TextView itemText;
		
		private View rootView;

		public ItemRecycleViewHolder(View view,View.OnClickListener clickListener) {
			super(view);
			this.rootView = view;
			// Fills the @ViewInject fields from the inflated view; itemImage and itemText stay
			// null until this runs.
			ViewUtils.inject(this,view);
			this.rootView.setOnClickListener(clickListener);
		}

		public void setTag(Object obj){
			rootView.setTag(obj);
		}
	}

	public static class MineListItem extends DataEntity {

		private int id;

		@Override
		public int getId() {
			return id;
		}

		@Override
		public void setId(int id) {
			this.id = id;
		}

		private String itemText;

		public String getItemText() {
			return itemText;
		}

		public void setItemText(String itemText) {
			this.itemText = itemText;
		}

		private int itemIconResId;

		public int getItemIconResId() {
			return itemIconResId;
		}

		public void setItemIconResId(int itemIconResId) {
			this.itemIconResId = itemIconResId;
		}
	}
}
