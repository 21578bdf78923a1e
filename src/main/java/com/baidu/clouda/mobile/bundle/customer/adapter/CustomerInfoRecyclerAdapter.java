/*
 * Lists customer detail fields in a RecyclerView using two row layouts: a normal field row, and an
 * order-link row for CustomerOrderEntity that can also show a drawable beside its subtitle.
 * getItemViewType picks the type, getLayoutResId maps it to a layout, and onBindViewHolder fills
 * the main title and subtitle. Every row is clickable as a whole and carries its entity as its tag
 * for the shared listener.
 */
package com.baidu.clouda.mobile.bundle.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.customer.entity.CustomerFieldEntity;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerOrderEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CustomerInfoRecyclerAdapter extends RecyclerView.Adapter<CustomerInfoRecyclerAdapter.CustomerInfoRecyclerViewHolder> {

    private List<DataEntity> entities;
    private View.OnClickListener clickListener;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_ORDER_LINK = 1;


    /**
     * The given list is held directly, not copied, and replaceData later clears and refills that
     * same list.
     */
    public CustomerInfoRecyclerAdapter(List<DataEntity> data) {
        entities = data;
    }

    /**
     * Holders capture the listener when they are created, so set it before rows are first laid
     * out.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    /**
     * Null data empties the rows. When no list is held yet, the given list becomes the held one.
     */
    public void replaceData(List<DataEntity> data) {
        if (data != null) {
            if (entities != null) {
                entities.clear();
                entities.addAll(data);
            } else {
                entities = data;
            }
        } else if (entities != null){
           entities.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (entities != null) ? entities.size() : 0;
    }

    public DataEntity getItem(int position) {
        return (entities != null) ? entities.get(position) : null;
    }

    @Override
    public void onBindViewHolder(CustomerInfoRecyclerViewHolder holder, int position) {
        // Entities of any other DataEntity type bind no text, but they still get the normal layout
        // and their tag.
        DataEntity entity = entities.get(position);
        if (entity instanceof CustomerFieldEntity) {
            CustomerFieldEntity item = (CustomerFieldEntity) entity;
            holder.mainTitle.setText(item.mainTitle);
            holder.subTitle.setText(item.subTitle);
        } else if (entity instanceof CustomerOrderEntity) {
            CustomerOrderEntity item = (CustomerOrderEntity) entity;
            holder.mainTitle.setText(item.mainTitle);
            holder.subTitle.setText(item.subTitle);
            // The drawable is set only for an order row whose subtitle is not empty.
            if (!TextUtils.isEmpty(item.subTitle)) {
                holder.subDrawable.setBackgroundResource(item.subDrawableId);
            }
        }
        holder.setTag(entity);
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // Only CustomerOrderEntity rows use the order-link layout; every other entity, including
        // null, uses the normal one.
        return (obj instanceof CustomerOrderEntity) ? VIEW_TYPE_ORDER_LINK : VIEW_TYPE_NORMAL;
    }

    private static int getLayoutResId(int type) {
        // Returns 0 for any type other than the two constants; getItemViewType never produces such
        // a type.
        int resId = 0;
        switch (type) {
            case VIEW_TYPE_NORMAL:
                resId = R.layout.customer_info_normal_item;
                break;
            case VIEW_TYPE_ORDER_LINK:
                resId = R.layout.customer_info_order_link_item;
                break;
            default:
                break;
        }

        return resId;
    }

    @Override
    public CustomerInfoRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context, so this adapter needs no Context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(viewType), parent, false);
        return new CustomerInfoRecyclerViewHolder(view, clickListener);
    }



    public static class CustomerInfoRecyclerViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.mainTitle)
        public TextView mainTitle;

        @ViewInject(R.id.subTitle)
        public TextView subTitle;

        @ViewInject(R.id.subContainer)
        public View subContainer;

        @ViewInject((R.id.subDrawable))
        public View subDrawable;

        private View rootView;

        public CustomerInfoRecyclerViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            rootView = itemView;
            ViewUtils.inject(this, rootView);
            rootView.setOnClickListener(clickListener);
        }

        public void setTag(Object tag) {
            rootView.setTag(tag);
        }
    }
}
