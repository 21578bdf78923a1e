/*
 * RecyclerView adapter for channel, detail and coupon report tables, driven by the viewType field
 * of each ReportEntity. getItemViewType reads that field, onCreateViewHolder maps it to a layout,
 * and onBindViewHolder fills up to four text views from nameId and value1 through value4 according
 * to the same type. Items that are not a ReportEntity get the channel item layout and are left
 * unbound. The list given to the constructor is held by reference, and replaceData refills it in
 * place.
 */
package com.baidu.clouda.mobile.bundle.report.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.report.entity.ReportEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelRecyclerViewHolder> {

	/**
	 * Values stored in ReportEntity.viewType; each selects a layout in onCreateViewHolder and a
	 * set of fields in onBindViewHolder.
	 */
	public static final int VIEW_TYPE_CHANNEL_TITLE  = 0;
	public static final int VIEW_TYPE_CHANNEL_ITEM   = 1;
	public static final int VIEW_TYPE_DETAIL_TEXT   = 2;
	public static final int VIEW_TYPE_DETAIL_TITLE   = 3;
	public static final int VIEW_TYPE_DETAIL_ITEM   = 4;
	public static final int VIEW_TYPE_COUPON_TITLE   = 5;
	public static final int VIEW_TYPE_COUPON_ITEM   = 6;

	private List<BaseEntity> items;

    /**
     * Kept by reference, so replaceData clears and refills the caller's own list.
     */
    public ChannelRecyclerAdapter(List<BaseEntity> item) {
        this.items = item;
    }

	@Override
	public int getItemViewType(int position) {

		// Used for a null list or for any item that is not a ReportEntity.
		int resType = VIEW_TYPE_CHANNEL_ITEM;
		if(items != null) {
			BaseEntity item = items.get(position);
			if (item instanceof ReportEntity)
				resType = ((ReportEntity) item).viewType;
		}
		return resType;
	}

	/**
	 * Null data is ignored and the current rows stay; otherwise the held list is refilled, or
	 * adopted if none exists, and the whole view refreshes.
	 */
	public void replaceData(List<BaseEntity> data) {
		if(data != null) {
			if (items != null) {
				items.clear();
				items.addAll(data);
			}
			else {
				items = data;
			}
			notifyDataSetChanged();
		}
	}
    
	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	public BaseEntity getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public void onBindViewHolder(ChannelRecyclerViewHolder holder, int position) {

		// No null check is needed: RecyclerView binds only while getItemCount is positive, which
		// requires a non-null list.
		BaseEntity item = items.get(position);

		if (item instanceof ReportEntity) {
			ReportEntity reporter = (ReportEntity) item;

			// Title and item variants bind the same fields and differ only in layout; an unknown
			// viewType binds nothing, so a recycled holder keeps its earlier text.
			switch(reporter.viewType){
				case VIEW_TYPE_CHANNEL_TITLE:
				case VIEW_TYPE_CHANNEL_ITEM:
					holder.itemText1.setText(reporter.nameId);
					bindText(holder.itemText2, reporter.value1);
					bindText(holder.itemText3, reporter.value2);

					break;
				case VIEW_TYPE_DETAIL_TEXT:
					bindText(holder.itemText1, reporter.value1);
					break;
				case VIEW_TYPE_DETAIL_TITLE:
				case VIEW_TYPE_DETAIL_ITEM:
					bindText(holder.itemText1, reporter.value1);
					bindText(holder.itemText2, reporter.value2);
					break;
				case VIEW_TYPE_COUPON_TITLE:
				case VIEW_TYPE_COUPON_ITEM:
					bindText(holder.itemText1, reporter.value1);
					bindText(holder.itemText2, reporter.value2);
					bindText(holder.itemText3, reporter.value3);
					bindText(holder.itemText4, reporter.value4);
					break;
			}

		}

    }

	/**
	 * A holder field is null when the inflated layout has no view with that id, so rows whose
	 * layout has fewer text views skip the extra values.
	 */
	private static void bindText(TextView textView, String value) {
		if(textView != null) {
			textView.setText(value);
		}
	}

	@Override
	public ChannelRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The channel item layout serves VIEW_TYPE_CHANNEL_ITEM and any type not listed below.
		int layoutId = R.layout.report_channel_list_item;
		switch(viewType){
			case VIEW_TYPE_CHANNEL_TITLE:
				layoutId = R.layout.report_channel_list_title;
				break;
			case VIEW_TYPE_DETAIL_TEXT:
				layoutId = R.layout.report_detail_list_text;
				break;
			case VIEW_TYPE_DETAIL_TITLE:
				layoutId = R.layout.report_detail_list_title;
				break;
			case VIEW_TYPE_DETAIL_ITEM:
				layoutId = R.layout.report_detail_list_item;
				break;
			case VIEW_TYPE_COUPON_TITLE:
				layoutId = R.layout.report_coupon_list_title;
				break;
			case VIEW_TYPE_COUPON_ITEM:
				layoutId = R.layout.report_coupon_list_item;
				break;
		}
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// Passing the parent with attachToRoot false applies the parent's layout params without
		// adding the view; RecyclerView attaches it itself.
		View title_item = inflater.inflate(layoutId, parent, false);
		return new ChannelRecyclerViewHolder(title_item);
	}

	/**
	 * Holds up to four text views and four line views injected by id; any of them may be null
	 * depending on the layout.
	 */
	public static class ChannelRecyclerViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.itemText1)
		public TextView itemText1;
		@ViewInject(R.id.itemText2)
		public TextView itemText2;
		@ViewInject(R.id.itemText3)
		public TextView itemText3;
		@ViewInject(R.id.itemText4)
		public TextView itemText4;
		@ViewInject(R.id.itemLine1)
		public View itemLine1;
		@ViewInject(R.id.itemLine2)
		public View itemLine2;
		@ViewInject(R.id.itemLine3)
		public View itemLine3;
		@ViewInject(R.id.itemLine4)
		public View itemLine4;

		public ChannelRecyclerViewHolder(View itemView) {
			super(itemView);

			ViewUtils.inject(this, itemView);
		}

	}

}
