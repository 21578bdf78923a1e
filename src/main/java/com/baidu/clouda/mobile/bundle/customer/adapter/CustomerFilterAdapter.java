/*
 * Shows the selectable filter options (CptListItem) as single text rows. The adapter keeps its own
 * list and copies the given data into it, so a caller's list is never cleared by this adapter.
 * Each bound row shows the item's text and selected state and carries the item as its tag, so the
 * shared click listener can tell which option was tapped.
 */
package com.baidu.clouda.mobile.bundle.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.component.list.CptListItem;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CustomerFilterAdapter extends RecyclerView.Adapter<CustomerFilterAdapter.CustomerFilterViewHolder> {

    private List<CptListItem> items = new ArrayList<CptListItem>();
    private Context context = null;
    private View.OnClickListener clickListener;

    /**
     * The listener is still null at this point, so holders only get one if setOnClickListener runs
     * before rows are created.
     */
    public CustomerFilterAdapter(Context c, List<CptListItem> data) {
        context = c;
        replaceDataList(data);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    public CptListItem getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    /**
     * Null data clears the rows; otherwise the items are copied into the held list. For example, a
     * three-item list gives getItemCount() == 3 whatever the earlier content was.
     */
    public void replaceDataList(List<CptListItem> data) {
        if (data != null) {
            if (items != null) {
                items.clear();
                items.addAll(data);
            } else {
                items = data;
            }
        } else if(items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CustomerFilterViewHolder holder, int position) {
        CptListItem item = getItem(position);
        if (holder != null && item != null) {
            holder.itemValue.setText(item.getItemText());
            holder.itemView.setTag(item);
            // Selected state is set on every bind, so a recycled row shows the new item's state
            // and the layout can style selected options.
            holder.itemValue.setSelected(item.isSelected());
        }
    }

    @Override
    public CustomerFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_filter_item_layout, parent, false);
        return new CustomerFilterViewHolder(view, clickListener);
    }

    public static class CustomerFilterViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.itemValue)
        public TextView itemValue;


        public CustomerFilterViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            // The listener is read when the holder is created, and the whole row is the click
            // target.
            itemView.setOnClickListener(clickListener);
            ViewUtils.inject(this, itemView);
        }
    }
}
