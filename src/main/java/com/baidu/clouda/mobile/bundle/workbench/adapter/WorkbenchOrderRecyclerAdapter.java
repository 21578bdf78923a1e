/*
 * Binds DataEntity items to workbench_order_item cells, filling text and icon for OrderEntity
 * items. Each cell's root view is tagged with its item so that one shared click listener can tell
 * which item was tapped. setOnClickListener must be called before cells are created, because
 * onCreateViewHolder passes the listener to each new holder.
 */
package com.baidu.clouda.mobile.bundle.workbench.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.OrderEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class WorkbenchOrderRecyclerAdapter extends RecyclerView.Adapter<WorkbenchOrderRecyclerAdapter.PluginRecyclerViewHolder> {

    private List<DataEntity> data;
    private View.OnClickListener clickListener;

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * If a list is already held, it is cleared and refilled in place, so the list given to the
     * constructor is changed too. Null new data empties the held list but keeps it. A list is
     * adopted by reference only when none was held.
     */
    public void replaceData(List<DataEntity> newData) {
        if (newData != null) {
            if (this.data != null) {
                this.data.clear();
                this.data.addAll(newData);
            } else {
                this.data = newData;
            }
        } else {
            if (this.data != null) {
                this.data.clear();
            }
        }
        notifyDataSetChanged();
    }

    public WorkbenchOrderRecyclerAdapter(List<DataEntity> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }

    /**
     * Returns null when no list is held. Otherwise an out-of-range position throws.
     */
    public DataEntity getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public PluginRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workbench_order_item, parent, false);
        return new PluginRecyclerViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(PluginRecyclerViewHolder holder, int position) {
        DataEntity itemData = data.get(position);

        // Items that are not OrderEntity get no text or image here and are only tagged.
        if (itemData instanceof OrderEntity) {
            OrderEntity orderEntity = (OrderEntity) itemData;
            holder.itemText.setText(orderEntity.orderDisplay);
            holder.itemImage.setImageResource(orderEntity.orderIconResId);
        }
        holder.setTag(itemData);
    }

    public static class PluginRecyclerViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.itemImage)
        public ImageView itemImage;

        @ViewInject(R.id.itemText)
        public TextView itemText;
        private View rootView;

        /**
         * The listener goes on the whole cell. inject then fills the annotated image and text
         * fields from itemView.
         */
        public PluginRecyclerViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            rootView = itemView;
            rootView.setOnClickListener(listener);
            ViewUtils.inject(this, itemView);
        }

        public void setTag(Object o) {
            rootView.setTag(o);
        }
    }

}
