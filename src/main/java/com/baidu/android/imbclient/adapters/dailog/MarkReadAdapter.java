/*
 * Shows a list of strings as the rows of a dialog list, one text item per row. replaceDataList
 * supplies the data and triggers a refresh. getCount, getItem and getView then read that same
 * list, and a list that was never set counts as zero rows. Rows are recycled: each inflated row
 * carries a ViewHolder in its tag that holds its text view and the string it shows.
 */
package com.baidu.android.imbclient.adapters.dailog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;

import java.util.List;

public class MarkReadAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> dataList;

    /**
     * The system LayoutInflater is looked up once here, so getView does not fetch it for every
     * row.
     */
    public MarkReadAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replace the data of Adapter
     * 
     * @param dataList
     */
    public void replaceDataList(List<String> dataList) {
        // A null argument is ignored and causes no refresh. The first non-null list is kept by
        // reference. Later calls clear that same list object and copy the new items into it.
        if (dataList != null) {
            if (this.dataList != null) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
            } else {
                this.dataList = dataList;
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered. Otherwise its holder comes back
        // from the tag set at creation.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bd_im_dialog_mark_read_listview_item, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder also keeps the row's string, so code that holds the row's tag can read it
        // through getTextContent.
        if (dataList != null) {
            holder.textContent = dataList.get(position);
            holder.textView.setText(dataList.get(position));
        }

        return convertView;

    }

    public class ViewHolder {
        TextView textView;
        String textContent;

        public String getTextContent() {
            return textContent;
        }

        public void setmTextContent(String textContent) {
            this.textContent = textContent;
        }

    }

}
