/*
 * Shows a picture list in a RecyclerView, adding a trailing "add" tile while fewer than
 * MAX_PICTURE_COUNT images are held. The add tile is one sentinel entity, told apart from real
 * images by reference, in getItem, getItemViewType and onBindViewHolder. Each holder attaches the
 * shared click and long-click listeners to its root view and tags it with its entity, so a
 * listener can tell the add tile from an image. Pictures load from a disk path or a URL through
 * the shared image loader.
 */
package com.baidu.clouda.mobile.bundle.commodity.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.clouda.mobile.bundle.commodity.param.ImageItemEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PictureRecyclerAdapter extends RecyclerView.Adapter<PictureRecyclerAdapter.PictureRecyclerViewHolder> {

    public static final int MAX_PICTURE_COUNT = 5;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    private static final int VIEW_TYPE_ADD = 0;

    private static final int VIEW_TYPE_ITEM = 1;
    private ImageItemEntity addItem;

    private List<ImageItemEntity> imageList = new ArrayList<ImageItemEntity>();

    public PictureRecyclerAdapter(List<ImageItemEntity> dataList) {

        // replaceData runs before addItem is set, so addItem is still null while it runs.
        replaceData(dataList);
        addItem = new ImageItemEntity(null, null, null);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public List<ImageItemEntity> getImageList() {
        return imageList;
    }

    /**
     * Copies into the internal list when one exists, so the caller's list is not kept; null clears
     * the list. A refresh is always requested.
     */
    public void replaceData(List<ImageItemEntity> imageList) {
        if (imageList != null) {
            if (this.imageList != null) {
                this.imageList.clear();
                this.imageList.addAll(imageList);
            } else {
                this.imageList = imageList;
            }
        } else {
            if (this.imageList != null) {
                this.imageList.clear();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == addItem ? VIEW_TYPE_ADD : VIEW_TYPE_ITEM;

    }

    @Override
    public int getItemCount() {
        int count = imageList != null ? imageList.size() : 0;

        // One extra slot for the add tile while below the limit: 3 images give 4 items, 5 give 5;
        // 7 give 7, with no add tile.
        return count < MAX_PICTURE_COUNT ? count + 1 : count;
    }

    /**
     * Any index at or past the image count yields the add-tile sentinel, so with 3 images position
     * 3 is the add tile.
     */
    public ImageItemEntity getItem(int i) {
        ImageItemEntity item = null;
        int count = imageList != null ? imageList.size() : 0;
        if (i >= count) {
            item = addItem;
        } else if (imageList != null) {
            item = imageList.get(i);
        }
        return item;
    }

    @Override
    public void onBindViewHolder(PictureRecyclerViewHolder holder, int position) {

        ImageItemEntity itemData = getItem(position);
        if (itemData == addItem) {
            // Clears the drawable left by a recycled image row before the add icon is set.
            holder.itemImage.setImageDrawable(null);
            holder.itemImage.setImageResource(R.drawable.button_add_selector);
        } else if (itemData != null) {
            if (!TextUtils.isEmpty(itemData.disk)) {
                ImageHelper.getImageLoader().displayImage("file://" + itemData.disk, holder.itemImage);
            } else if (!TextUtils.isEmpty(itemData.url)) {
                ImageHelper.getImageLoader().displayImage(itemData.url, holder.itemImage);
            }

        }
        holder.setTag(itemData);
    }

    @Override
    public PictureRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; they differ only in how they are bound.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.commodity_card_picture_item, parent,
                false);
        return new PictureRecyclerViewHolder(itemView, clickListener, longClickListener);
    }

    public static class PictureRecyclerViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.itemImage)
        public ImageView itemImage;

        private View rootView;

        public PictureRecyclerViewHolder(View itemView, View.OnClickListener clickListener,
                View.OnLongClickListener longClickListener) {
            super(itemView);
            this.rootView = itemView;
            // Listeners go on the root view, the same view that setTag tags with the entity, so a
            // listener can read it with getTag.
            this.rootView.setOnClickListener(clickListener);
            this.rootView.setOnLongClickListener(longClickListener);
            ViewUtils.inject(this, itemView);
        }

        public void setTag(Object data) {
            rootView.setTag(data);
        }
    }
}
