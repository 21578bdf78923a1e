/*
 * Feeds a RecyclerView a list of ZhiDa entities, where placeholder entities for a loading footer,
 * an empty list and an empty search get their own view types and layouts beside the normal rows.
 * getItemViewType picks the type from the entity's class, and onCreateViewHolder inflates the
 * matching layout, whose holder injects its annotated views. onBindViewHolder then dispatches to a
 * bind method by class. The mutators edit the one dataList that holders also reference; most
 * notify the view, but removeItemData and notifyItemData only return an index and leave notifying
 * to the caller. onCreateViewHolder also sets currentView, which the view lookup helpers search.
 */
package com.baidu.clouda.mobile.bundle.zhida;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.response.CommodityListResponse;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.entity.SearchEmptyEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ZhiDaListRecyclerAdapter extends RecyclerView.Adapter<ZhiDaListRecyclerAdapter.ItemRecycleViewHolder> {

    public static final int VIEW_TYPE_NORMAL = 0;

    public static final int VIEW_TYPE_LIST_EMPTY = 1;

    public static final int VIEW_TYPE_BOTTOM_VIEW = 2;

    public static final int VIEW_TYPE_SEARCH_EMPTY = 3;

    private List<ZhiDaEntity> dataList = new ArrayList<ZhiDaEntity>();

    private Context context;

    private View currentView;

    private View.OnClickListener clickListener;

    /**
     * Views found by id under currentView, filled lazily by findCachedView and obtainView.
     */
    private SparseArray<View> viewCache = null;

    /**
     * Maps adapter positions to the item views last bound there; onBindViewHolder fills it.
     */
    private SparseArray<View> sparseViews = null;

    /**
     * Pixel padding that is applied again to the status label on every bind.
     */
    private int statusPadding = 0;

    public SparseArray<View> getSparseArrayView(){
        return sparseViews;
    }

    public void setOnClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * The cache is keyed by id alone and is not cleared when currentView changes, so a hit returns
     * the view found under an earlier currentView. A missing id is stored as null, which the next
     * call treats as a miss and searches again.
     */
    private <T extends View> T findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new SparseArray<View>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = currentView.findViewById(id);
            if (view == null) {
                LogUtils.d1("no view that id is : " + id);
            }
            viewCache.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T obtainView(int layoutId, Class<T> clazz) {
        if (viewCache == null) {
            viewCache = new SparseArray<View>();
        }
        View view = viewCache.get(layoutId);
        if (view == null) {
            view = currentView.findViewById(layoutId);
            if (view == null) {
                LogUtils.d1("no view that id is : " + layoutId);
            }
            viewCache.put(layoutId, view);
        }
        return view == null ? null : (T)view;
    }

    /**
     * Searches currentView directly on each call, without using the cache.
     */
    public <T extends View> T getCurrentView(int viewResId, Class<T> clazz) {
        return currentView.findViewById(viewResId);
    }

    public ZhiDaListRecyclerAdapter(Context context, List<ZhiDaEntity> dataList) {
        this.context = context;
        this.statusPadding = context.getResources().getDimensionPixelSize(
                R.dimen.new_zhida_item_status_padding);
        replaceDataList(dataList);
    }

    /**
     * A null argument is ignored. Otherwise the contents are copied into the existing list, so the
     * caller's list is not kept and holders sharing dataList see the new items.
     */
    public void replaceDataList(List<ZhiDaEntity> dataList) {
        if (dataList != null) {
            if (this.dataList != null) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
            } else {
                this.dataList = dataList;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Leaves at most one entity: a non-null one replaces everything and null empties the list;
     * both redraw the whole list.
     */
    public void replaceData(ZhiDaEntity zhiDaEntity) {
        if (zhiDaEntity != null) {
            if (dataList != null) {
                dataList.clear();
                dataList.add(zhiDaEntity);
                notifyDataSetChanged();
            }
        } else if (zhiDaEntity == null && dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing list and redraws everything; a null list is ignored.
     */
    public void addDataList(List<ZhiDaEntity> dataList) {
        if (dataList != null) {
            if (this.dataList != null) {
                this.dataList.addAll(dataList);
            } else {
                this.dataList = dataList;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only the new last position is notified, as an insertion.
     */
    public void addBottomData(ZhiDaEntity zhiDaEntity) {
        if (zhiDaEntity != null && dataList != null) {
            dataList.add(zhiDaEntity);
            notifyItemInserted(dataList.size() - 1);
        }
    }

    /**
     * Removes only when the last element is this same instance, compared by reference, which
     * matches an entity appended by addBottomData; any other entity leaves the list unchanged.
     */
    public void removeBottomData(ZhiDaEntity zhiDaEntity) {
        if (zhiDaEntity != null && dataList != null && dataList.size() > 0) {
            int position = dataList.size() - 1;
            if (dataList.get(position) == zhiDaEntity) {
                dataList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Finds the product by thirdId through indexOfItem and removes it without notifying, so the
     * caller must use the returned index, or -1 when absent, to update the view.
     */
    public int removeItemData(CommodityListResponse.ZhidaCommodityProductInfo data) {
        if (data != null && this.dataList != null) {
            int index = indexOfItem(data);
            if (index != -1) {
                dataList.remove(index);
                return index;
            }
        }
        return -1;
    }

    /**
     * Flips publishStatus between 0 and 1 and, for a non-empty upTime, stores it parsed as an int,
     * which throws NumberFormatException on a non-numeric string. The changes go to the passed
     * object, which is the list element only if both are the same instance. The caller notifies
     * the view using the returned index, or gets -1.
     */
    public int notifyItemData(CommodityListResponse.ZhidaCommodityProductInfo data, String upTime) {
        if (data != null && this.dataList != null) {
            int index = indexOfItem(data);
            if (index != -1) {
                switch (data.publishStatus) {
                    // TODO 注意这里硬编码上下架的状态，可能存在问题
                    case 0: {
                        data.publishStatus = 1;
                        break;
                    }
                    case 1: {
                        data.publishStatus = 0;
                        break;
                    }
                    default:
                        // do nothing
                        break;
                }
                if (!TextUtils.isEmpty(upTime)) {
                    data.upTime = Integer.parseInt(upTime);
                }
                return index;
            }
        }
        return -1;
    }

    /**
     * Only ZhidaCommodityProductInfo elements are compared; other entries are skipped. There is no
     * break, so with duplicate thirdIds the last match wins.
     */
    private int indexOfItem(CommodityListResponse.ZhidaCommodityProductInfo data) {
        int index = -1;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if(dataList.get(i) instanceof CommodityListResponse.ZhidaCommodityProductInfo
                        && TextUtils.equals(((CommodityListResponse.ZhidaCommodityProductInfo) dataList.get(i)).thirdId,
                        data.thirdId)){
                    index = i;
                }
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * With a non-null list, a position out of range throws from List.get.
     */
    public ZhiDaEntity getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        ZhiDaEntity zhiDaEntity = getItem(position);
        // Every entity that is not a placeholder uses the normal layout.
        int type = VIEW_TYPE_NORMAL;
        if (zhiDaEntity instanceof BottomEntity) {
            type = VIEW_TYPE_BOTTOM_VIEW;
        } else if (zhiDaEntity instanceof ListEmptyEntity) {
            type = VIEW_TYPE_LIST_EMPTY;
        } else if (zhiDaEntity instanceof SearchEmptyEntity) {
            type = VIEW_TYPE_SEARCH_EMPTY;
        }
        return type;
    }

    /**
     * An unknown view type returns 0, which is never a valid resource id.
     */
    private static int getLayoutRes(int viewType) {
        int res = 0;
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                res = R.layout.zhida_item_layout;
                break;
            case VIEW_TYPE_BOTTOM_VIEW:
                res = R.layout.order_widget_load_data_layout;
                break;
            case VIEW_TYPE_LIST_EMPTY:
                res = R.layout.zhida_load_error_layout;
                break;
            case VIEW_TYPE_SEARCH_EMPTY:
                res = R.layout.order_widget_search_error_layout;
                break;

            default:
                break;
        }
        return res;
    }

    /**
     * The bind method is chosen by the entity's class, matching the placeholder checks in
     * getItemViewType; a normal-type entity that is not a SimpleZhiDaEntity is only tagged.
     */
    @Override
    public void onBindViewHolder(final ItemRecycleViewHolder holder, int position) {

        ZhiDaEntity zhiDaEntity = dataList.get(position);

        if (zhiDaEntity != null && zhiDaEntity instanceof SimpleZhiDaEntity) {
            bindSimpleZhiDaEntity(holder, (SimpleZhiDaEntity) zhiDaEntity);
        } else if (zhiDaEntity instanceof BottomEntity) {
            bindBottomEntity(holder, (BottomEntity) zhiDaEntity);
        } else if (zhiDaEntity instanceof ListEmptyEntity) {
            bindListEmptyEntity(holder, (ListEmptyEntity) zhiDaEntity);
        } else if (zhiDaEntity instanceof SearchEmptyEntity) {
            bindSearchEmptyEntity(holder, (SearchEmptyEntity) zhiDaEntity);
        }
        // The entity becomes the item view's tag, where a click listener that receives the view
        // can read it.
        holder.setTag(zhiDaEntity);

        // Each onCreateViewHolder call replaces sparseViews with an empty array, so it holds only
        // positions bound since the last holder was created.
        sparseViews.put(position, holder.itemView);

    }

    /**
     * The entity keeps a reference to the holder's GIF view, and the animation starts on every
     * bind; an empty message leaves the text unchanged.
     */
    private static void bindBottomEntity(ItemRecycleViewHolder holder, BottomEntity entity) {
        if (!TextUtils.isEmpty(entity.mMsg)) {
            holder.messageText.setText(entity.mMsg);
        }
        if (holder.gifImage != null) {
            entity.mGifImageView = holder.gifImage;
            entity.mGifImageView.startAnimation();
        }
    }

    private static void bindSearchEmptyEntity(ItemRecycleViewHolder holder, SearchEmptyEntity entity) {
        if (!TextUtils.isEmpty(entity.mMsg)) {
            holder.messageText.setText(entity.mMsg);
        }
    }

    /**
     * If mMsg equals the all-items label, the all-empty warning shows. If it equals the listed or
     * delisted label, that label is formatted into commodity_empty_warning_tv_string. Any other
     * value gets the group-empty warning. An empty mMsg leaves the text unchanged.
     */
    private void bindListEmptyEntity(ItemRecycleViewHolder holder, ListEmptyEntity entity) {
        if (!TextUtils.isEmpty(entity.mMsg)) {

            String formatStr = context.getString(R.string.commodity_empty_warning_tv_string);
            String status = entity.mMsg;

            if (status.equals(context.getString(R.string.commodity_item_all))) {
                holder.emptyWarningText.setText(R.string.commodity_all_empty_warning_tv_string);
            } else if (status.equals(context.getString(R.string.commodity_item_delist))
                    || status.equals(context.getString(R.string.commodity_item_list))) {
                String text = String.format(formatStr, status);
                holder.emptyWarningText.setText(text);
            } else {
                holder.emptyWarningText.setText(R.string.commodity_group_empty_warning_tv_string);
            }

        }
    }

    private void bindSimpleZhiDaEntity(ItemRecycleViewHolder holder, SimpleZhiDaEntity entity) {
        if (holder != null && entity != null) {
            holder.itemComment.setText(ZhiDaHelper.getZhiDaTitle(context, entity));
            holder.itemStatus.setText(ZhiDaHelper.getZhiDaStatus(context, entity));
            holder.itemStatus.setBackgroundResource(ZhiDaHelper.getZhiDaStatusBackground(
                    context, entity));
            holder.itemStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ZhiDaHelper.getZhiDaStatusDrawableLeft(context, entity), null, null, null);
            // Padding is set after the background because setting a background resource can
            // replace the view's padding with the drawable's.
            holder.itemStatus.setPadding(statusPadding, statusPadding, statusPadding, statusPadding);
            ImageHelper.getImageLoader().displayImage(ZhiDaHelper.getZhiDaLogo(entity), holder.itemImage);

        }
    }

    /**
     * Also replaces context with the parent's context and sets currentView, so the lookup helpers
     * search the most recently inflated item.
     */
    @Override
    public ItemRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        sparseViews = new SparseArray<View>();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int layoutRes = getLayoutRes(viewType);

        currentView = layoutInflater.inflate(layoutRes, parent, false);
        return new ItemRecycleViewHolder(currentView, context, viewType, clickListener, dataList);
    }
    /**
     * VIewHolder
     * 
     */
    public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        @ViewInject(R.id.itemImage)
        private ImageView itemImage;

        @ViewInject(R.id.itemComment)
        private TextView itemComment;

        @ViewInject(R.id.itemStatus)
        private TextView itemStatus;

        @ViewInject(R.id.empty_warning_msg)
        private TextView emptyWarningText;

        @ViewInject(R.id.tv_msg)
        private TextView messageText;

        @ViewInject(R.id.gif_image)
        private GifImageView gifImage;

        @ViewInject(R.id.empty_search_button)
        private Button emptySearchButton;

        /**
         * Holds the adapter's dataList reference passed to the constructor, so it follows the
         * adapter's in-place edits.
         */
        private List<ZhiDaEntity> entities = new ArrayList<ZhiDaEntity>();

        private Context context;

        public ItemRecycleViewHolder(View iteView, Context context, int viewType,
                View.OnClickListener clickListener, List<ZhiDaEntity> entities) {
            super(iteView);
            this.itemView = iteView;
            this.context = context;
            this.entities = entities;
            ViewUtils.inject(this, itemView);
            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    itemView.setOnClickListener(clickListener);
                    break;
                case VIEW_TYPE_BOTTOM_VIEW:
                    break;
                case VIEW_TYPE_LIST_EMPTY:
                    break;
            }

        }

        /**
         * Tags the row with its entity; for a search-empty placeholder the empty-search button
         * gets the same tag, so its click handler can reach the entity.
         */
        public void setTag(Object tag) {
            itemView.setTag(tag);
            ZhiDaEntity zhiDaEntity = (ZhiDaEntity) tag;
            if (zhiDaEntity != null && zhiDaEntity instanceof SearchEmptyEntity) {
                emptySearchButton.setTag(tag);
            }
        }
    }
}
