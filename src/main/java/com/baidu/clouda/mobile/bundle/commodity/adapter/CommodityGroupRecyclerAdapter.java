/*
 * Shows tags in a RecyclerView, each row with the tag name, a count written through a string
 * resource format, and a check box mirroring isSelected. replaceData refills the list in place and
 * refreshes the whole adapter. One click listener is given to each row when its holder is created,
 * and both the row and its check box carry the bound TagListGetEntity as a tag, so the listener
 * can tell which item was clicked. setOnClickListener must therefore be called before rows are
 * created.
 */
package com.baidu.clouda.mobile.bundle.commodity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.response.TagListGetResponse.TagListGetEntity;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CommodityGroupRecyclerAdapter extends
        RecyclerView.Adapter<CommodityGroupRecyclerAdapter.GroupRecyclerViewHolder> {

    private String mCountFormat;
    private View.OnClickListener mClickListener;
    private List<TagListGetEntity> mData = new ArrayList<TagListGetEntity>();

    public CommodityGroupRecyclerAdapter(Context context, List<TagListGetEntity> entities) {
        if (context != null) {
            // With a null context mCountFormat stays null and onBindViewHolder never sets the
            // count text.
            mCountFormat = context.getString(R.string.commodity_group_count_format);
        }
        // The initial list is copied through replaceData; a null list leaves the adapter empty.
        replaceData(entities);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void replaceData(List<TagListGetEntity> entities) {
        if (entities != null) {
            if (mData != null) {
                mData.clear();
                mData.addAll(entities);
            } else {
                mData = entities;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return (mData != null) ? mData.size() : 0;
    }

    public TagListGetEntity getItem(int position) {
        return (mData != null) ? mData.get(position) : null;
    }

    @Override
    public void onBindViewHolder(GroupRecyclerViewHolder holder, int position) {
        TagListGetEntity data = mData.get(position);
        if (null != data) {
            holder.itemTitle.setText(data.tagName);
            if (mCountFormat != null) {
                holder.itemCount.setText(String.format(mCountFormat, data.count));
            }
            holder.itemCheckBox.setChecked(data.isSelected);
        }
        // Set even when data is null, which clears the previous item's tag on a recycled holder.
        holder.setTag(data);
    }

    @Override
    public GroupRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View customListItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_commodity_group_item, parent, false);

        // The listener is captured here, so a later setOnClickListener only affects holders
        // created afterwards.
        return new GroupRecyclerViewHolder(customListItemView, mClickListener);
    }

    public static class GroupRecyclerViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.commodity_tag_title)
        public TextView itemTitle;
        @ViewInject(R.id.commodity_tag_count)
        public TextView itemCount;
        @ViewInject(R.id.itemCheckBox)
        public CheckBox itemCheckBox;
        private View rootView;

        public GroupRecyclerViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            rootView = itemView;
            rootView.setOnClickListener(onClickListener);
            // Fills the @ViewInject fields from itemView; they stay null until this runs, which is
            // why setTag checks itemCheckBox.
            ViewUtils.inject(this, itemView);
        }

        public void setTag(Object tag) {
            rootView.setTag(tag);
            if (itemCheckBox != null) {
                itemCheckBox.setTag(tag);
            }
        }
    }
}
