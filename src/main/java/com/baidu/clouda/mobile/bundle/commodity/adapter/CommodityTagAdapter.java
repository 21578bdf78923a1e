/*
 * Adapts a list of entities to a RecyclerView, showing three kinds of row: a tag row with its
 * name, a count and an optional check box; a bottom row with a message and an animated gif; and an
 * empty-list message row. onCreateViewHolder picks a layout per view type and builds an
 * ItemRecycleViewHolder, which wires the click and long-click listeners once. onBindViewHolder
 * then fills the row according to the entity's runtime class and stores the entity as a view tag
 * so those listeners can read it back. The list can be replaced wholesale, searched by tag id, or
 * shrunk by one tag.
 */
package com.baidu.clouda.mobile.bundle.commodity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.response.TagListGetResponse.TagListGetEntity;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CommodityTagAdapter extends RecyclerView.Adapter<CommodityTagAdapter.ItemRecycleViewHolder> {

    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_LIST_EMPTY = 1;
    public static final int VIEW_TYPE_BOTTOM_VIEW = 2;

    private View inflatedView;
    /**
     * Position-to-root-view map filled by onBindViewHolder. It is null until the first
     * onCreateViewHolder call and is replaced by a fresh empty map on every later one, so it only
     * holds views bound since the latest holder was created.
     */
    private SparseArray<View> sparseArrayView = null;

    private View.OnClickListener clickListener;

    private View.OnLongClickListener longClickListener;
    private Context context;

    private List<ZhiDaEntity> dataList = new ArrayList<ZhiDaEntity>();
    private LayoutInflater layoutInflater;

    private boolean showCheckBox;

    /**
     * The given list is kept by reference, not copied, so replaceDataList and removeItemData
     * change the caller's list too.
     */
    public CommodityTagAdapter(Context context, boolean showCheckBox, List<ZhiDaEntity> dataList) {
        this.context = context;
        this.showCheckBox = showCheckBox;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataList = dataList;
    }

    public SparseArray<View> getSparseArrayView() {
        return sparseArrayView;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Copies into the existing list when there is one; if the adapter was built with a null list,
     * the given list is adopted instead. A null argument leaves everything untouched and triggers
     * no refresh.
     */
    public void replaceDataList(List<ZhiDaEntity> tagList) {
        if (tagList != null) {
            if (dataList != null) {
                this.dataList.clear();
                this.dataList.addAll(tagList);
            } else {
                this.dataList = tagList;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Turns the list into the single given entity, or empties it when data is null; neither branch
     * does anything if the list is null.
     */
    public void replaceData(TagListGetEntity data) {
        if (data != null) {
            if (dataList != null) {
                dataList.clear();
                dataList.add(data);
                this.notifyDataSetChanged();
            }
        } else {
            if (data == null && dataList != null) {
                dataList.clear();
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除与给定标签 id 相同的 item
     * 
     * @param tagItem
     * @return 被删除 item 的位置，未找到时为 -1
     */
    public int removeItemData(TagListGetEntity tagItem) {
        // No notify call is made here, so the view only refreshes when the caller notifies.
        int delePosition = -1;
        if (tagItem != null && dataList != null) {
            delePosition = getObjectItemPosition(tagItem);
            if (delePosition != -1) {
                dataList.remove(delePosition);
                return delePosition;
            }
        }
        return delePosition;
    }

    /**
     * Scans the whole list and keeps the last match, so for tag ids [3, 7, 3] a search for 3
     * returns 2. Every element is cast to TagListGetEntity, so a bottom or empty-list entity in
     * the list throws ClassCastException. tagItem must be non-null.
     */
    public int getObjectItemPosition(TagListGetEntity tagItem) {
        int position = -1;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (((TagListGetEntity) dataList.get(i)).tagId == tagItem.tagId) {
                    position = i;
                }
            }
        }
        return position;
    }

    /**
     * 根据编辑后的组名称 更新相应的item数据
     * 
     * @param tagItem
     * @param tagName
     */
    public int notifyItemData(TagListGetEntity tagItem, String tagName) {
        // The new name is written onto the passed-in tagItem, not onto the list element found at
        // the position. An empty name leaves the name as it was but still returns the position.
        int position = -1;
        if (tagItem != null && dataList != null) {
            position = getObjectItemPosition(tagItem);
            if (position != -1) {
                if (!TextUtils.isEmpty(tagName)) {
                    tagItem.tagName = tagName;
                }
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * A null list gives null; with a list, an index outside its size makes List.get throw.
     */
    public ZhiDaEntity getItem(int i) {
        return dataList != null ? dataList.get(i) : null;
    }

    /**
     * Needs onCreateViewHolder to have run first, since that is what creates sparseArrayView.
     */
    @Override
    public void onBindViewHolder(ItemRecycleViewHolder holder, int position) {

        ZhiDaEntity entity = dataList.get(position);
        
        if (entity != null && entity instanceof TagListGetEntity) {
            TagListGetEntity child = (TagListGetEntity) entity;
            holder.titleText.setText(child.tagName);
            holder.countText.setText(String.format(context.getString(R.string.commodity_tag_count_num),
                child.count));
            // The check box is only ever made visible here, never hidden, so its state from the
            // inflated layout is kept when showCheckBox is false.
            if (showCheckBox) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(child.isSelected);
            }
            
        } else if (entity instanceof BottomEntity) {
            
            BottomEntity bottom = (BottomEntity) entity;
            if (!TextUtils.isEmpty(bottom.mMsg)) {
                holder.msgText.setText(bottom.mMsg);
            }
            if (holder.gifImage != null) {
                // The entity keeps a reference to the holder's gif view, so the animation can
                // later be reached through the entity.
                bottom.mGifImageView = holder.gifImage;
                bottom.mGifImageView.startAnimation();
            }
        } else if (entity instanceof ListEmptyEntity) {
            ListEmptyEntity itemEntity = (ListEmptyEntity) entity;
            if (!TextUtils.isEmpty(itemEntity.mMsg)) {
                String emptyFormatString = context.getString(R.string.commodity_empty_warning_tv_string);
                String emptyMsg = itemEntity.mMsg;
                // Compares the message to localized resource strings: the "all" label gets its own
                // text; the "delist" or "list" label is put into the format string; any other
                // message counts as a group name and gets the group text.
                if (emptyMsg.equals(context.getString(R.string.commodity_item_all))) {
                    holder.emptyMsgText.setText(R.string.commodity_all_empty_warning_tv_string);
                } else if (emptyMsg.equals(context.getString(R.string.commodity_item_delist))
                        || emptyMsg.equals(context.getString(R.string.commodity_item_list))) {
                    String emptyString = String.format(emptyFormatString, emptyMsg);
                    holder.emptyMsgText.setText(emptyString);
                } else {
                    holder.emptyMsgText.setText(R.string.commodity_group_empty_warning_tv_string);
                }
            }
        }
        // Puts the entity on the view whose click listener was installed for its row type, so that
        // listener can read it with getTag.
        holder.setTag(entity);
        sparseArrayView.put(position, holder.rootView);
    }

    /**
     * Holds the same empty-message choice as onBindViewHolder, as a separate method.
     */
    private void bindEmptyEntity(ItemRecycleViewHolder holder, ListEmptyEntity data) {
        if (!TextUtils.isEmpty(data.mMsg)) {
            String emptyFormatString = context.getString(R.string.commodity_empty_warning_tv_string);
            String emptyMsg = data.mMsg;
            if (emptyMsg.equals(context.getString(R.string.commodity_item_all))) {
                holder.emptyMsgText.setText(R.string.commodity_all_empty_warning_tv_string);
            } else if (emptyMsg.equals(context.getString(R.string.commodity_item_delist))
                    || emptyMsg.equals(context.getString(R.string.commodity_item_list))) {
                String emptyString = String.format(emptyFormatString, emptyMsg);
                holder.emptyMsgText.setText(emptyString);
            } else {
                holder.emptyMsgText.setText(R.string.commodity_group_empty_warning_tv_string);
            }

        }
    }

    /**
     * Holds the same bottom-row binding as onBindViewHolder, including starting the gif animation.
     */
    private static void bindBottomEntity(ItemRecycleViewHolder holder, BottomEntity data) {
        if (!TextUtils.isEmpty(data.mMsg)) {
            holder.msgText.setText(data.mMsg);
        }
        if (holder.gifImage != null) {
            data.mGifImageView = holder.gifImage;
            data.mGifImageView.startAnimation();
        }
    }

    private void bindTagEntity(ItemRecycleViewHolder holder, final TagListGetEntity item) {

        holder.titleText.setText(item.tagName);
        holder.countText.setText(String.format(context.getString(R.string.commodity_tag_count_num), item.count));

        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.isSelected);
        }

    }

    @Override
    public ItemRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is replaced by the parent's context on every holder creation.
        context = parent.getContext();
        sparseArrayView = new SparseArray<View>();
        ItemRecycleViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflatedView = inflater.inflate(getLayoutResId(viewType), parent, false);
        holder = new ItemRecycleViewHolder(inflatedView, context, viewType, clickListener, longClickListener, dataList);
        return holder;
    }

    /**
     * Maps a view type to its layout; an unknown type gives 0.
     */
    private static int getLayoutResId(int viewType) {
        int id = 0;
        switch (viewType) {
            case VIEW_TYPE_BOTTOM_VIEW:
                id = R.layout.order_widget_load_data_layout;
                break;

            case VIEW_TYPE_NORMAL:
                id = R.layout.listview_commodity_tag_item;
                break;

            case VIEW_TYPE_LIST_EMPTY:
                id = R.layout.commodity_widget_load_error_layout;
                break;

            default:
                break;
        }
        return id;
    }

    /**
     * Holds one row's views. ViewUtils.inject fills each annotated field from the inflated row,
     * and the constructor attaches listeners according to the view type.
     */
    public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        @ViewInject(R.id.commodity_tag_layout)
        RelativeLayout tagLayout;
        @ViewInject(R.id.commodity_tag_empty_add_button)
        private Button addButton;

        @ViewInject(R.id.commodity_tag_title)
        TextView titleText;

        @ViewInject(R.id.commodity_tag_count)
        TextView countText;
        @ViewInject(R.id.itemCheckBox)
        CheckBox checkBox;

        @ViewInject(R.id.tv_msg)
        private TextView msgText;

        // 空信息
        @ViewInject(R.id.commodity_empty_msg)
        private TextView emptyMsgText;

        @ViewInject(R.id.gif_image)
        private GifImageView gifImage;

        private Context context;

        private List<ZhiDaEntity> tagList = new ArrayList<ZhiDaEntity>();

        /**
         * The listeners are attached here, once per holder, so setOnClickListener and
         * setOnLongClickListener must be called before the holders are created or those rows get
         * null listeners.
         */
        public ItemRecycleViewHolder(View itemView, Context context, int viewType, View.OnClickListener mClickListener,
                View.OnLongClickListener longClickListener, List<ZhiDaEntity> dataList) {
            super(itemView);
            this.rootView = itemView;
            this.context = context;
            this.tagList = dataList;
            ViewUtils.inject(this, itemView);

            switch (viewType) {

                case VIEW_TYPE_NORMAL:
                    tagLayout.setOnClickListener(mClickListener);
                    tagLayout.setOnLongClickListener(longClickListener);
                    break;
                case VIEW_TYPE_LIST_EMPTY:
                    // The empty-list layout is checked for the add button before use, because it
                    // may not contain one.
                    if (addButton != null) {
                        addButton.setOnClickListener(mClickListener);
                    }
                    break;
                case VIEW_TYPE_BOTTOM_VIEW:
                    break;
                default:
                    break;
            }
        }

        /**
         * Tag rows tag the tag layout and empty-list rows tag the add button; other entity types
         * set no tag.
         */
        public void setTag(Object data) {
            ZhiDaEntity itemData = (ZhiDaEntity) data;
            if (itemData instanceof TagListGetEntity) {
                tagLayout.setTag(data);
            } else if (itemData instanceof ListEmptyEntity) {
                addButton.setTag(data);
            }
        }
    }

    final class ItemViewCache {
        TextView titleText;
        TextView countText;

        CheckBox checkBox;

        private ItemViewCache() {
        }
    }
}
