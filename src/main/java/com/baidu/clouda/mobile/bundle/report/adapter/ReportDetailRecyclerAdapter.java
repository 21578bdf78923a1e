/*
 * Shows a detail table of report rows whose columns are the ReportType values of ZhiDaReportList.
 * Each row's view type comes only from its position: position 0 gets the waiting layout, position
 * 1 the title layout, and later positions the item layout. For a ZhiDaReportEntity, each column is
 * filled only if it is enabled in the displayFields array set through replaseDisplayFields. Date
 * values after position 1 are reformatted, and the holder hides empty columns together with their
 * divider lines. A WaitingEntity shows its message in the first text view.
 */
package com.baidu.clouda.mobile.bundle.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.WaitingEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ReportDetailRecyclerAdapter extends RecyclerView.Adapter<ReportDetailRecyclerAdapter.ReportDetailRecyclerViewHolder> {

	/**
	 * Returned by getItemViewType by position, not by the item's class.
	 */
	public static final int VIEW_TYPE_TITLE  = 0;
	public static final int VIEW_TYPE_ITEM   = 1;
	public static final int VIEW_TYPE_WAITING   = 2;

	private List<BaseEntity> items;

    private Context context;

	/**
	 * Format resource applied to the two hour characters in formatDate.
	 */
	private String hourFormat;


    /**
     * Keys are ReportType ordinals, and true enables that column; it must be set before any
     * ZhiDaReportEntity is bound, because onBindViewHolder reads it without a null check.
     */
    private SparseBooleanArray displayFields;

    public ReportDetailRecyclerAdapter(Context context, List<BaseEntity> item) {
        this.context = context;
        this.items = item;

		hourFormat = context.getString(R.string.report_detail_hour_format);
    }

	@Override
	public int getItemViewType(int position) {

		int resType = VIEW_TYPE_ITEM;

		// Position alone decides the type, so the data list is laid out as a waiting row, a header
		// row, then data rows; for example, position 5 always uses the item layout.
		switch (position) {
		case 0:
			resType = VIEW_TYPE_WAITING;
			break;
		case 1:
			resType = VIEW_TYPE_TITLE;
			break;
		default:
			resType = VIEW_TYPE_ITEM;
			break;
		}
		return resType;
	}

    /**
     * Stores the array by reference and does not refresh; replaceData or notifyDataSetChanged is
     * needed for the change to show.
     */
    public void replaseDisplayFields(SparseBooleanArray mDisPlayFields) {
        this.displayFields = mDisPlayFields;
    }

	/**
	 * Null data keeps the current rows; otherwise the held list is refilled in place, or adopted
	 * if none exists.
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
	public void onBindViewHolder(ReportDetailRecyclerViewHolder holder, int position) {

		// Positions 0 and 1 are not above index, so they keep the raw date text; only data rows
		// below the header go through formatDate.
		int index = 1;
		BaseEntity item = items.get(position);

		if (item instanceof ZhiDaReportList.ZhiDaReportEntity) {
            ZhiDaReportList.ZhiDaReportEntity report = (ZhiDaReportList.ZhiDaReportEntity) item;

			for (int i = 0; i < ZhiDaReportList.ReportType.values().length; i++) {
				ZhiDaReportList.ReportType reportType = ZhiDaReportList.ReportType.values()[i];

				String value = null;
				// A disabled column gets a null value, which setText turns into a hidden column
				// and divider.
				if(displayFields.get(reportType.ordinal(), false)){
					value = report.getValue(reportType);
				}

				// value may be null here; formatDate returns null and empty strings unchanged.
				if (position > index && reportType == ZhiDaReportList.ReportType.TYPE_DATE) {
					value = formatDate(value);
				}

				holder.setText(reportType, value);
			}
        } else if (item instanceof WaitingEntity) {
            WaitingEntity reporter = (WaitingEntity) item;
			holder.itemText1.setText(reporter.waitingMsg);
        }

    }

	/**
	 * Splits a compact string as four, two and two characters joined by slashes, and adds an hour
	 * part when the string is longer than 8: "1234567890" becomes "1234/56/78" plus hourFormat
	 * applied to "90". A longer string needs at least 10 characters, and a shorter non-empty one
	 * needs exactly 8, or substring throws.
	 */
	private String formatDate(String detail) {

		if(!TextUtils.isEmpty(detail)) {
			if (detail.length() > 8) {
				detail = detail.substring(0, 4) + "/"
						+ detail.substring(4, 6) + "/"
						+ detail.substring(6, 8)
						+ String.format(hourFormat, detail.substring(8, 10));
			}
			else {
				detail = detail.substring(0, 4) + "/"
						+ detail.substring(4, 6) + "/"
						+ detail.substring(6, 8);
			}
		}

		return detail;
	}

	@Override
	public ReportDetailRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layoutId = R.layout.listview_report_detail_list_item;
		switch(viewType){
			case VIEW_TYPE_TITLE:
				layoutId = R.layout.listview_report_detail_list_title;
				break;
			case VIEW_TYPE_ITEM:
				layoutId = R.layout.listview_report_detail_list_item;
				break;
			case VIEW_TYPE_WAITING:
				layoutId = R.layout.listview_report_detail_waiting_item;
				break;
		}
		// Inflates with the adapter's stored context rather than the parent's, and does not attach
		// the view, since RecyclerView adds it.
		LayoutInflater inflater = LayoutInflater.from(context);

		View title_item = inflater.inflate(layoutId, parent, false);
        return new ReportDetailRecyclerViewHolder(title_item);
	}

	public static class ReportDetailRecyclerViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.itemText1)
		public TextView itemText1;
		@ViewInject(R.id.itemText2)
		public TextView itemText2;
		@ViewInject(R.id.itemText3)
		public TextView itemText3;
		@ViewInject(R.id.itemText4)
		public TextView itemText4;
		@ViewInject(R.id.itemText5)
		public TextView itemText5;
		@ViewInject(R.id.itemText6)
		public TextView itemText6;
		@ViewInject(R.id.itemLine1)
		public View itemLine1;
		@ViewInject(R.id.itemLine2)
		public View itemLine2;
		@ViewInject(R.id.itemLine3)
		public View itemLine3;
		@ViewInject(R.id.itemLine4)
		public View itemLine4;
		@ViewInject(R.id.itemLine5)
		public View itemLine5;
		@ViewInject(R.id.itemLine6)
		public View itemLine6;

		public ReportDetailRecyclerViewHolder(View itemView) {
			super(itemView);

			ViewUtils.inject(this, itemView);
		}


		/**
		 * Maps each ReportType to one column's text view and divider; a type not in the switch
		 * leaves both null and changes nothing. A null or empty value sets both to GONE, and any
		 * other value shows them, which also resets recycled rows.
		 */
		public void setText(ZhiDaReportList.ReportType reportType, String value) {
			TextView tView = null;
			View lView = null;
			switch (reportType) {
			case TYPE_DATE:
				tView = itemText1;
				lView = itemLine1;
				break;
			case TYPE_PV:
				tView = itemText2;
				lView = itemLine2;
				break;
			case TYPE_UV:
				tView = itemText3;
				lView = itemLine3;
				break;
            case TYPE_ADD_CUSTOMER:
                tView = itemText4;
				lView = itemLine4;
                break;
            case TYPE_TOTAL_CUSTOMER:
                tView = itemText5;
				lView = itemLine5;
                break;
			case TYPE_PV_RATE:
				tView = itemText6;
				lView = itemLine6;
				break;
			}

			if (tView != null) {
				tView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
				tView.setText(value);
			}

			if (lView != null) {
				lView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
			}
		}

	}

}
