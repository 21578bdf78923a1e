/*
 * ListView adapter that shows help entries as a title and an optional content text. getView
 * inflates a row only when no recycled view is offered, keeps its two text views in a ViewHolder
 * stored as the row's tag, and reuses them when the list hands a row back.
 */
package com.baidu.clouda.mobile.bundle.report.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.report.entity.ReportSummaryHelpEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.List;

public class ReportSummaryHelpAdapter extends BaseAdapter {

    private List<ReportSummaryHelpEntity> entries;
    private LayoutInflater inflater;

    public ReportSummaryHelpAdapter(List<ReportSummaryHelpEntity> entries, LayoutInflater layoutFactory) {
        this.entries = entries;
        inflater = layoutFactory;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view, so getView is never asked for a row.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries == null ? null : entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever entries shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Logs only for recycled rows; it does not affect binding.
        if (convertView != null && parent != null) {
            LogUtils.d1("position is %d view is %s parent is %s", position, convertView.toString(),
                    parent.toString());
        }
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_report_summary_help_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.report_summary_help_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.report_summary_help_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No null check is needed: getView is called only for positions below getCount, which is 0
        // when entries is null.
        final ReportSummaryHelpEntity customer = entries.get(position);
        // A null title skips setText, so a recycled row keeps the title it showed before.
        if (customer.getTitle() != null) {
            holder.titleView.setText(customer.getTitle());
        }
        // Null content hides the view with GONE, and non-null content sets VISIBLE again, because
        // the recycled row may have been hidden.
        if (customer.getContent() != null) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(customer.getContent());
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        return convertView;
    }

    final class ViewHolder {
        TextView titleView;
        TextView contentView;
    }

}
