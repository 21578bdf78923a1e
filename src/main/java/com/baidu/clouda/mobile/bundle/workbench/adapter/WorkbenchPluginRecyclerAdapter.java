/*
 * Binds DataEntity items to workbench_plugin_item cells. A WaitingEntity becomes an "add plugin"
 * cell, and every other item is shown as a PluginEntity with its name and an icon. The icon is
 * loaded from a URL when one is present, otherwise from a drawable found by name. Each cell's root
 * view is tagged with its item for a shared click listener, which must be set before cells are
 * created.
 */
package com.baidu.clouda.mobile.bundle.workbench.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.WaitingEntity;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.PluginEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class WorkbenchPluginRecyclerAdapter extends RecyclerView.Adapter<WorkbenchPluginRecyclerAdapter.PluginRecyclerViewHolder> {

    /**
     * Reported by getItemViewType. Both types are inflated from the same layout and told apart
     * only in onBindViewHolder.
     */
    public static final int VIEW_TYPE_PLUGIN = 0;
    public static final int VIEW_TYPE_WAITING = 1;
    private List<DataEntity> data;
    private View.OnClickListener clickListener;

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Refills a held list in place, or adopts newData by reference if no list is held. Null
     * empties the held list. Every call triggers a full rebind.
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

    public WorkbenchPluginRecyclerAdapter(List<DataEntity> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }

    public DataEntity getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    /**
     * A null list makes getItem return null, which is not a WaitingEntity, but getItemCount is
     * then 0, so this is not asked.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof WaitingEntity ? VIEW_TYPE_WAITING : VIEW_TYPE_PLUGIN;
    }

    @Override
    public PluginRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workbench_plugin_item, parent, false);
        return new PluginRecyclerViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(PluginRecyclerViewHolder holder, int position) {
        DataEntity itemData = data.get(position);

        if (itemData instanceof WaitingEntity) {
            // The waiting entry always shows the fixed add-plugin text and the scan icon selector.
            holder.itemText.setText(R.string.add_plugin);
            holder.itemImage.setImageResource(R.drawable.workbench_plugin_icon_scan_selector);
        } else {
            // Any item that is not a WaitingEntity must be a PluginEntity, or the cast throws.
            PluginEntity pluginEntity = (PluginEntity) itemData;
            holder.itemText.setText(pluginEntity.pluginDisplay);
            final String iconUrl = pluginEntity.pluginIconUrl;
            // An empty URL or the literal text "null" counts as no URL. For example, a plugin with
            // url "null" and pluginIconResId "icon_x" gets the drawable whose resource name is
            // icon_x.
            if (TextUtils.isEmpty(iconUrl) || TextUtils.equals(iconUrl, "null")) {
                // With neither a URL nor a resource name the image is not set, so a recycled
                // holder keeps its previous icon.
                if(!TextUtils.isEmpty(pluginEntity.pluginIconResId)) {
                    holder.itemImage.setImageResource(ResHelper.getDrawableIdByName(holder.itemImage.getContext(), pluginEntity.pluginIconResId));
                }
            } else {
                // Otherwise the icon is loaded asynchronously from the URL by the shared image
                // loader.
                ImageHelper.getImageLoader().displayImage(pluginEntity.pluginIconUrl, holder.itemImage);
            }
        }
        holder.setTag(itemData);
    }

    public static class PluginRecyclerViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.itemImage)
        public ImageView itemImage;

        @ViewInject(R.id.itemText)
        public TextView itemText;
        private View rootView;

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
