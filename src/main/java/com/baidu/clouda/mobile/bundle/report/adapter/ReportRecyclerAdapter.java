/*
 * Lists report summary entries as title and value rows, and shows a DataErrorEntity as a message
 * row. getItemViewType marks DataErrorEntity items as VIEW_TYPE_LIST_ERROR, getLayoutIdForType
 * maps each type to a layout, and onBindViewHolder fills the holder according to the item's class.
 * The entity list is held by reference, and both replace methods change it in place and refresh
 * every row.
 */
package com.baidu.clouda.mobile.bundle.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.report.entity.ReportEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.DataErrorEntity;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ReportRecyclerAdapter extends RecyclerView.Adapter<ReportRecyclerAdapter.SummaryRecyclerViewHolder> {

	private List<DataEntity> entities;
	private Context context = null;


	public static final int VIEW_TYPE_NORMAL   = 0;
	public static final int VIEW_TYPE_LIST_ERROR   = 1;

	public ReportRecyclerAdapter(Context ctx, List<DataEntity> data) {
		context = ctx;
        this.entities = data;
    }

	@Override
	public int getItemCount() {
		return entities != null ? entities.size() : 0;
	}

	public DataEntity getItem(int position) {
		return entities != null ? entities.get(position) : null;
	}

	/**
	 * Unlike the other adapters, null empties the list instead of keeping it; a non-null list
	 * replaces the contents in place, or is adopted if none exists.
	 */
	public void replaceDataList(List<DataEntity> data) {
		if(data != null) {
			if (entities != null) {
				entities.clear();
				entities.addAll(data);
			}
			else {
				entities = data;
			}
		}
		else {
			if(entities != null) {
				entities.clear();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Makes one entity the entire contents, such as a single error row; null empties the list.
	 */
	public void replaceData(DataEntity data) {
		if(data != null) {
			if (entities != null) {
				entities.clear();
				entities.add(data);
			}
			else {
				entities = new ArrayList<DataEntity>();
				entities.add(data);
			}
		}
		else {
			if(entities != null) {
				entities.clear();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {

		int resType = VIEW_TYPE_NORMAL;
		// Any item that is not a DataErrorEntity, including DataEntity kinds other than
		// ReportEntity, gets the normal layout.
		DataEntity item = getItem(position);
		if(item instanceof DataErrorEntity){
			resType = VIEW_TYPE_LIST_ERROR;
		}

		return resType;
	}
    
	@Override
	public void onBindViewHolder(SummaryRecyclerViewHolder holder, int position) {
		DataEntity item = entities.get(position);

		// Items of any other class are not bound, so their rows show the layout's text or a
		// recycled holder's earlier values.
		if(item instanceof ReportEntity) {
			ReportEntity report = (ReportEntity) item;
			holder.itemTitle.setText(report.nameId);
			holder.itemValue.setText(report.value1);
		} else if (item instanceof DataErrorEntity) {
			DataErrorEntity errorEntity = (DataErrorEntity) item;
			// An empty message keeps the text already in the view, from the layout or from an
			// earlier binding.
			if(!TextUtils.isEmpty(errorEntity.mMsg)) {
				holder.messageText.setText(errorEntity.mMsg);
			}
		}

    }

	@Override
	public SummaryRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		int layoutId = getLayoutIdForType(viewType);
		LayoutInflater inflater = LayoutInflater.from(context);

		View title_item = inflater.inflate(layoutId, viewGroup, false);
		return new SummaryRecyclerViewHolder(title_item);
	}

	/**
	 * getItemViewType returns only these two values, so the default branch, which yields 0, is
	 * never reached from this adapter.
	 */
	private static int getLayoutIdForType(int viewType){
		int resId = 0;
		switch(viewType){
			case VIEW_TYPE_NORMAL:
				resId = R.layout.report_summary_item;
				break;
			case VIEW_TYPE_LIST_ERROR:
				resId = R.layout.report_summary_error_item;
				break;
			default:
				break;
		}
		return resId;
	}

	public static class SummaryRecyclerViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.itemTitle)
		public TextView itemTitle;

        @ViewInject(R.id.itemValue)
        public TextView itemValue;

		/**
		 * Private, yet written by ViewUtils injection and read by the enclosing adapter, which
		 * Java allows for nested classes.
		 */
		@ViewInject(R.id.itemMessage)
		private TextView messageText;

		public SummaryRecyclerViewHolder(View itemView) {
			super(itemView);

			ViewUtils.inject(this, itemView);
		}

	}

}
