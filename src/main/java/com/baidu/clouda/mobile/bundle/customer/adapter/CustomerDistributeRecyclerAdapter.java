/*
 * Shows a customer distribution table in a RecyclerView. Rows are BaseEntity objects: a
 * CustomerDistributeEntity carries its own viewType (title or item), and any other entity, such as
 * a ListEmptyEntity, is treated as an error row that shows a message. getItemViewType reads that
 * type, onCreateViewHolder turns it into one of three layouts, and onBindViewHolder fills the
 * name, value and percent columns or the message. On item rows, names other than 其他 are underlined
 * in the title color and act as the click target for the listener given to each holder, with the
 * row's entity set as the tag.
 */
package com.baidu.clouda.mobile.bundle.customer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.customer.entity.CustomerDistributeEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CustomerDistributeRecyclerAdapter extends RecyclerView.Adapter<CustomerDistributeRecyclerAdapter.DistributeRecyclerViewHoler> {

    private Context context;
    private List<BaseEntity> entities;
    private View.OnClickListener clickListener;

    /**
     * Both colors start at -1 and are replaced in the constructor, so the constructor needs a
     * non-null context that has these color resources.
     */
    private int titleTextColor = -1;
    private int textColor = -1;

    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_ERROR = 2;

    public CustomerDistributeRecyclerAdapter(Context c, List<BaseEntity> data) {
        context = c;
        entities = data;
        titleTextColor = context.getResources().getColor(R.color.customer_distribute_list_title_text_color);
        textColor = context.getResources().getColor(R.color.black);
    }

    /**
     * Holders copy the listener when they are created, so set it before rows are first laid out;
     * holders created earlier keep the older listener.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null list leaves the current rows in place but still refreshes. When no list is held yet,
     * the given list itself is kept, so later replace calls clear and refill that same list
     * object.
     */
    public void replaceDataList(List<BaseEntity> data) {
        if (data != null) {
            if (entities != null) {
                entities.clear();
                entities.addAll(data);
            } else {
                entities = data;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with one entity, for example a single ListEmptyEntity message row; a null
     * entity leaves the rows unchanged.
     */
    public void replaceData(BaseEntity data) {
        if (data != null) {
            if (entities != null) {
                entities.clear();
                entities.add(data);
            } else {
                entities = new ArrayList<BaseEntity>();
                entities.add(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        BaseEntity item = getItem(position);
        // Any entity that is not a CustomerDistributeEntity, such as a ListEmptyEntity, maps to
        // VIEW_TYPE_ERROR, which selects the error layout that holds messageView.
        return (item instanceof CustomerDistributeEntity) ? ((CustomerDistributeEntity) item).viewType : VIEW_TYPE_ERROR;
    }

    @Override
    public int getItemCount() {
        return (entities != null) ? entities.size() : 0;
    }

    public BaseEntity getItem(int position) {
        return (entities != null) ? entities.get(position) : null;
    }

    @Override
    public void onBindViewHolder(DistributeRecyclerViewHoler holder, int position) {
        // Reads the list directly, so this must only be called with positions below getItemCount.
        BaseEntity entity = entities.get(position);
        if (entity instanceof CustomerDistributeEntity) {
            CustomerDistributeEntity item = (CustomerDistributeEntity) entity;
            switch (item.viewType) {
                case VIEW_TYPE_TITLE:
                    setTextIfNotNull(holder.nameView, item.name);
                    setTextIfNotNull(holder.valueView, item.value);
                    setTextIfNotNull(holder.percentView, item.percent);
                    break;
                case VIEW_TYPE_ITEM:
                    // Only item rows get the clickable name styling; title rows keep the colors
                    // set by their layout.
                    bindNameStyle(holder.nameView, item.name);
                    setTextIfNotNull(holder.valueView, item.value);
                    setTextIfNotNull(holder.percentView, item.percent);
                    break;
                default:
                    break;
            }
            // Tagging both the root view and the name view lets a click handler recover the row's
            // entity from whichever view was clicked.
            holder.setTag(item);
        } else if (entity instanceof ListEmptyEntity) {
            ListEmptyEntity emptyEntity = (ListEmptyEntity) entity;
            // An empty message keeps whatever text the error layout already shows.
            if (!TextUtils.isEmpty(emptyEntity.mMsg)) {
                holder.messageView.setText(emptyEntity.mMsg);
            }
        }
    }

    private static void setTextIfNotNull(TextView textView, String msg) {
        if (textView != null) {
            textView.setText(msg);
        }
    }

    private void bindNameStyle(TextView nameView, String name) {
        if (nameView != null && !TextUtils.isEmpty(name)) {
            // The row labelled 其他 is drawn as plain black text with no underline, and every other
            // name is underlined in the title color. Both branches set the color and the underline
            // explicitly, because a recycled view may still carry the other style.
            if (TextUtils.equals(name, "其他")) {
                nameView.setTextColor(textColor);
                nameView.getPaint().setUnderlineText(false);
                nameView.setText(name);
            } else {
                nameView.setTextColor(titleTextColor);
                nameView.getPaint().setUnderlineText(true);
                nameView.setText(name);
            }
        }
    }

    @Override
    public DistributeRecyclerViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types fall back to the item layout.
        int resId = R.layout.customer_distribute_channel_list_item;
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                resId = R.layout.customer_distribute_channel_list_title;
                break;
            case VIEW_TYPE_ITEM:
                resId = R.layout.customer_distribute_channel_list_item;
                break;
            case VIEW_TYPE_ERROR:
                resId = R.layout.report_summary_error_item;
            // Falling through to default changes nothing, so resId keeps the error layout.
            default:
                break;
        }
        View view = LayoutInflater.from(context).inflate(resId, parent, false);
        return new DistributeRecyclerViewHoler(view, clickListener);
    }

    public static class DistributeRecyclerViewHoler extends RecyclerView.ViewHolder {
        @ViewInject(R.id.itemValue)
        private TextView valueView;
        @ViewInject(R.id.itemText3)
        private TextView percentView;
        @ViewInject(R.id.itemName)
        private TextView nameView;
        @ViewInject(R.id.itemMessage)
        private TextView messageView;

        private View rootView;

        public DistributeRecyclerViewHoler(View itemView, View.OnClickListener listener) {
            super(itemView);
            rootView = itemView;
            ViewUtils.inject(this, rootView);
            // Only the name view gets the listener, and only when the inflated layout has an
            // itemName view.
            if (listener != null && nameView != null) {
                nameView.setOnClickListener(listener);
            }
        }

        public void setTag(Object tag) {
            rootView.setTag(tag);
            nameView.setTag(tag);
        }
    }
}
