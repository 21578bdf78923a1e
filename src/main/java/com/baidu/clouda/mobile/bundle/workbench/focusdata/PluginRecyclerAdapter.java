/*
 * Binds a mixed list of DataEntity items to a RecyclerView: a WaitingEntity shows only its
 * message, while a PluginEntity shows its display name, an icon and a checkbox reflecting
 * pluginInWorkbench. getItemViewType picks the kind per position, and onCreateViewHolder inflates
 * the matching layout. The root view and checkbox of each row are tagged with its entity, so the
 * click and check listeners can tell which item was touched. The click listener reaches a holder
 * only at creation, so it must be set before rows exist; the check listener is also reapplied on
 * every plugin bind.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.WaitingEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PluginRecyclerAdapter extends RecyclerView.Adapter<PluginRecyclerAdapter.PluginRecyclerViewHolder> {

    /**
     * onCreateViewHolder compares the view type against 0, the plugin type, and inflates the
     * waiting layout for anything else.
     */
    public static final int VIEW_TYPE_PLUGIN = 0;
    public static final int VIEW_TYPE_WAITING = 1;

    private List<DataEntity> items;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;

    public PluginRecyclerAdapter(List<DataEntity> items) {
        this.items = items;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
    
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkChangeListener = listener;
    }

    /**
     * A null list is ignored. When no list is held yet, the caller's list object itself is kept,
     * so later calls clear and refill that same list.
     */
    public void replaceData(List<DataEntity> items) {
        if (items != null) {
            if (this.items != null) {
                this.items.clear();
                this.items.addAll(items);
            } else {
                this.items = items;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public DataEntity getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a WaitingEntity is treated as a plugin, and onBindViewHolder casts
        // it to PluginEntity, so items must be one of these two kinds.
        return getItem(position) instanceof WaitingEntity ? VIEW_TYPE_WAITING : VIEW_TYPE_PLUGIN;
    }

    @Override
    public void onBindViewHolder(PluginRecyclerViewHolder holder, int position) {
        DataEntity entity = items.get(position);
        if (entity instanceof WaitingEntity) {
        	WaitingEntity waitingEntity = (WaitingEntity) entity;
        	holder.itemText.setText(waitingEntity.waitingMsg);
        } else {
        	PluginEntity pluginEntity = (PluginEntity) entity;
        	holder.itemText.setText(pluginEntity.pluginDisplay);
        	String iconUrl = pluginEntity.pluginIconUrl;
        	// An empty URL or the literal text "null" falls back to a drawable looked up by the
        	// name in pluginIconResId; if that name is empty too, no image is set on this bind.
        	if (TextUtils.isEmpty(iconUrl) || TextUtils.equals(iconUrl, "null")) {
        		if (!TextUtils.isEmpty(pluginEntity.pluginIconResId)) {
        			int resId = ResHelper.getDrawableIdByName(holder.itemImage.getContext(),
        					pluginEntity.pluginIconResId);
        			switch (resId) {
        			case R.drawable.workbench_plugin_icon_report_selector:
        				resId = R.drawable.workbench_plugin_icon_report_selector;
        				break;
        			case R.drawable.workbench_plugin_icon_scan_selector:
        				resId = R.drawable.workbench_plugin_icon_scan_selector;
        				break;
        			default:
        				break;
        			}
        			holder.itemImage.setImageResource(resId);
        		}
        	} else {
        		ImageHelper.getImageLoader().displayImage(pluginEntity.pluginIconUrl, holder.itemImage);
        	}
        	// The listener is detached while the stored state is applied, so rebinding a recycled
        	// row does not report a change the user never made; it is then attached again.
        	holder.itemCheckBox.setOnCheckedChangeListener(null);
        	holder.itemCheckBox.setChecked(pluginEntity.pluginInWorkbench);
        	holder.itemCheckBox.setOnCheckedChangeListener(checkChangeListener);
        }
        holder.setTag(entity);
    }

    @Override
    public PluginRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                viewType == 0 ? R.layout.listview_plugin_list_item : R.layout.workbench_plugin_waiting_item, viewGroup,
                false);
        PluginRecyclerViewHolder holder = new PluginRecyclerViewHolder(itemView, clickListener, checkChangeListener);
        return holder;
    }

    /**
     * The constructor and setTag call itemCheckBox directly, so every inflated layout, the waiting
     * one included, must contain a view with id itemCheckBox.
     */
    public static class PluginRecyclerViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.itemImage)
        public ImageView itemImage;

        @ViewInject(R.id.itemText)
        public TextView itemText;
        
        @ViewInject(R.id.itemCheckBox)
        public CheckBox itemCheckBox;

        private View rootView;

        public PluginRecyclerViewHolder(View itemView, View.OnClickListener listener, CompoundButton.OnCheckedChangeListener checkChangeListener) {
            super(itemView);
            rootView = itemView;
            rootView.setOnClickListener(listener);
            ViewUtils.inject(this, itemView);
            itemCheckBox.setOnCheckedChangeListener(checkChangeListener);
        }

        public void setTag(Object tag) {
            rootView.setTag(tag);
            // The checkbox carries the tag too, because the check listener receives the checkbox
            // rather than the row.
            itemCheckBox.setTag(tag);
        }
    }
    
}
