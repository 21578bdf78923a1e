/*
 * Shows a menu of customer-management entries, each with an icon and a label, from a list of
 * SelectListItem. The adapter holds the list as given and has no method to replace it. Each row is
 * clickable and carries its item as its tag, so the listener, set before rows are created, can
 * tell which entry was chosen.
 */
package com.baidu.clouda.mobile.bundle.customer.adapter;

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

public class CustomerManageRecyclerAdapter extends RecyclerView.Adapter<CustomerManageRecyclerAdapter.ItemRecycleViewHolder> {
    private List<SelectListItem> items;
    private View.OnClickListener clickListener;

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The caller's list is stored directly, not copied.
     */
    public CustomerManageRecyclerAdapter(List<SelectListItem> data) {
        items = data;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Returns the element typed as its superclass DataEntity.
     */
    public DataEntity getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public ItemRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_customer_manage_list_item, parent, false);
        return new ItemRecycleViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ItemRecycleViewHolder holder, int position) {
        DataEntity data = items.get(position);
        if (data instanceof SelectListItem) {
            SelectListItem item = (SelectListItem) data;
            // Icon and text are set only when both are present. For example, an item with icon id
            // 0 leaves the layout's icon and text untouched.
            if (item.itemIconResId != 0 && !TextUtils.isEmpty(item.itemText)) {
                holder.itemImage.setImageResource(item.getItemIconResId());
                holder.itemText.setText(item.getItemText());
            }
        }
        // The tag is set even when the row's content was skipped.
        holder.setTag(data);
    }

    /**
     * A menu entry with its own id field that overrides DataEntity's id accessors, plus a label
     * and a drawable resource id, where 0 means no icon.
     */
    public static class SelectListItem extends DataEntity {
        private int id;
        private String itemText;
        private int itemIconResId;

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void setId(int id) {
            this.id = id;
        }

        public String getItemText() {
            return itemText;
        }

        public void setItemText(String itemText) {
            this.itemText = itemText;
        }

        public int getItemIconResId() {
            return itemIconResId;
        }

        public void setItemIconResId(int itemIconResId) {
            this.itemIconResId = itemIconResId;
        }
    }

    public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.itemImage)
        public ImageView itemImage;

        @ViewInject(R.id.itemText)
        public TextView itemText;

        private View rootView;

        public ItemRecycleViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            rootView = itemView;
            ViewUtils.inject(this, rootView);
            // The listener is captured when the holder is created, and the whole row is the click
            // target.
            rootView.setOnClickListener(clickListener);
        }

        public void setTag(Object tag) {
            rootView.setTag(tag);
        }
    }
}
