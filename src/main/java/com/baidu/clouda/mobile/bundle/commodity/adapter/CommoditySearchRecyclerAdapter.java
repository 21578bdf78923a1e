/*
 * Drives a RecyclerView that shows commodity search results mixed with placeholder rows: a loading
 * footer, a default-list message and a search-empty message. Every row is one ZhiDaEntity in
 * dataList, and its runtime class picks the view type, the layout and the binding branch. Mutators
 * edit dataList and then send a matching notify call; the loading footer is the shared
 * progressEntity, which is added and removed only at the tail. One OnClickListener is wired into
 * the action areas of each product row, and the bound entity is stored as their tag so the
 * listener can tell which product was clicked.
 */
package com.baidu.clouda.mobile.bundle.commodity.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.response.CommodityListResponse.ZhidaCommodityProductInfo;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.entity.SearchEmptyEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CommoditySearchRecyclerAdapter extends
        RecyclerView.Adapter<CommoditySearchRecyclerAdapter.CommodityItemRecycleViewHolder> {

    /**
     * Search text whose trimmed form is highlighted in product titles; it must be set before any
     * product row is bound, because binding calls trim() on it.
     */
    private String keyword;

    /**
     * Backing list for every row; the constructor always creates it, so the null checks below
     * guard only against a later assignment.
     */
    private List<ZhiDaEntity> dataList;

    /**
     * Listener given to each new holder; it is read in onCreateViewHolder, so it must be set
     * before the first holder is created to reach any row.
     */
    private OnClickListener clickListener;

    public static final int VIEW_TYPE_NORMAL = 0;

    // 请求数据为空的默认文案
    public static final int VIEW_TYPE_LIST_DEFAULT = 1;

    // 数据加载的提示view
    public static final int VIEW_TYPE_BOTTOM_VIEW = 2;

    // 搜索为空的默认文案
    public static final int VIEW_TYPE_SEARCH_EMPTY = 3;

    private Context context;

    /**
     * Resolved once in the constructor and reused for keyword highlighting and the quoted part of
     * the search-empty message.
     */
    private int highlightColor;

    // 按位置缓存已绑定的item view
    private SparseArray<View> sparseViewCache = null;

    private View inflatedView;

    /**
     * Single footer instance reused for every loading state; binding stores the footer's
     * GifImageView on it so removeProgressEntity and releaseGifView can reach the animation later.
     */
    private BottomEntity progressEntity = new BottomEntity();

    public SparseArray<View> getSparseArrayView() {
        return this.sparseViewCache;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;

    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * affect the adapter; a null list leaves it empty.
     */
    public CommoditySearchRecyclerAdapter(Context context, List<ZhiDaEntity> dataList) {
        this.dataList = new ArrayList<ZhiDaEntity>();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        this.context = context;
        highlightColor = context.getResources().getColor(R.color.customer_search_highlight_color);
    }

    /**
     * 刷新数据集
     * 
     * @param dataList
     */
    public void replaceDataList(List<ZhiDaEntity> dataList) {
        // A null argument is ignored, with no notify, so the current rows stay as they are.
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
     * 替换数据
     */
    public void replaceData(ZhiDaEntity model) {

        // 判断model是否非法，不加入脏数据
        if (model != null) {
            // Leaves exactly one row, the given model, or no rows when model is null; both paths
            // refresh the whole list.
            if (dataList != null) {
                dataList.clear();
                dataList.add(model);
                notifyDataSetChanged();
            }
        } else {
            if (dataList != null) {
                dataList.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 追加数据
     */
    public void appendData(List<ZhiDaEntity> dataList) {
        // A null argument clears the list instead of being ignored, and the full refresh below
        // runs in both cases.
        if (dataList != null) {
            if (this.dataList != null) {
                this.dataList.addAll(dataList);
            } else {
                this.dataList = dataList;
            }
        } else {
            if (this.dataList != null) {
                this.dataList.clear();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 删除一个数据
     * 
     * @param productInfo
     */
    public void removeItemData(ZhidaCommodityProductInfo productInfo) {
        if (productInfo != null && dataList != null) {
            // Matching is by thirdId, not by reference, so an equal product from a fresh response
            // still finds its row.
            int index = findItemIndex(productInfo);
            if (index != -1) {
                dataList.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * 更新数据
     * 
     * @param productInfo
     */
    public void notifyItemData(ZhidaCommodityProductInfo productInfo, String upTime) {
        if (productInfo != null && dataList != null) {
            int index = findItemIndex(productInfo);
            if (index != -1) {
                // Flips the publish state between 0 and 1 on the given object itself; other values
                // stay unchanged. The row is redrawn only when the given object is the same
                // instance stored in the list, because binding reads the stored entity.
                switch (productInfo.publishStatus) {
                case 0:
                    productInfo.publishStatus = 1;
                    break;
                case 1:
                    productInfo.publishStatus = 0;
                    break;
                default:
                    break;
                }

                if (!TextUtils.isEmpty(upTime)) {
                    // Integer.parseInt throws NumberFormatException for non-numeric text, for
                    // example "12a", and that happens after the status has already been flipped.
                    productInfo.upTime = Integer.parseInt(upTime);
                }
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Scans the whole list with no early exit, so the last matching row wins. For thirdIds [A, B,
     * A], searching A returns 2; if nothing matches, it returns -1. Rows that are not products are
     * skipped.
     */
    private int findItemIndex(ZhidaCommodityProductInfo productInfo) {
        int index = -1;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof ZhidaCommodityProductInfo
                        && TextUtils.equals(((ZhidaCommodityProductInfo) dataList.get(i)).thirdId,
                        productInfo.thirdId)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * 追加数据
     */
    public void addBottomData(ZhiDaEntity bottomEntity) {
        // 判断bottomEntity是否非法，不加入脏数据
        if (bottomEntity != null) {
            if (dataList != null) {
                dataList.add(bottomEntity);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 删除尾fake Model
     */
    public void removeBottomData(ZhiDaEntity entity) {
        // Removes the last row whatever entity is passed; the argument only decides whether
        // anything happens. An empty list makes remove(-1) throw.
        if (entity != null) {
            if (dataList != null) {
                int lastIndex = dataList.size() - 1;
                dataList.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public ZhiDaEntity getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows that are none of the three placeholder classes, products included, fall back to
        // VIEW_TYPE_NORMAL.
        int viewType = VIEW_TYPE_NORMAL;
        ZhiDaEntity entity = getItem(position);
        if (entity instanceof BottomEntity) {
            viewType = VIEW_TYPE_BOTTOM_VIEW;
        } else if (entity instanceof ListEmptyEntity) {
            viewType = VIEW_TYPE_LIST_DEFAULT;
        } else if (entity instanceof SearchEmptyEntity) {
            viewType = VIEW_TYPE_SEARCH_EMPTY;
        }
        return viewType;
    }

    /**
     * Maps each view type to its layout; an unknown type gives 0, which onCreateViewHolder would
     * pass to inflate.
     */
    private static int getLayoutResId(int viewType) {
        int resId = 0;
        switch (viewType) {
        case VIEW_TYPE_NORMAL:
            resId = R.layout.listview_commodity_list_item;
            break;
        case VIEW_TYPE_LIST_DEFAULT:
            resId = R.layout.commodity_search_show_default_layout;
            break;
        case VIEW_TYPE_BOTTOM_VIEW:
            resId = R.layout.order_widget_load_data_layout;
            break;
        case VIEW_TYPE_SEARCH_EMPTY:
            resId = R.layout.commodity_search_empty_layout;
            break;
        default:
            break;
        }
        return resId;
    }

    @Override
    public void onBindViewHolder(final CommodityItemRecycleViewHolder holder, int position) {
        // Picks the binding branch by the entity's runtime class, matching the type chosen in
        // getItemViewType; the holder was created for that type, so only the views of its layout
        // are used.
        ZhiDaEntity entity = dataList.get(position);
        if (entity instanceof ZhidaCommodityProductInfo) {
            if (entity != null) {
                ZhidaCommodityProductInfo productInfo = (ZhidaCommodityProductInfo) entity;
                holder.salesVolumeView.setText(String.valueOf(productInfo.saleNum));
                holder.stockView.setText(String.valueOf(productInfo.stock));

                if (!TextUtils.isEmpty(productInfo.title)) {
                    // A title with no keyword match falls back to plain text. A null or empty
                    // title skips both branches, so a recycled holder keeps its previous title.
                    if (CommonUtils.keywordIndex(productInfo.title, keyword.trim()) >= 0) {
                        // 匹配关键字，高亮字体
                        CharSequence spannableString = CommonUtils.buildSpannableString(
                                highlightColor, productInfo.title, keyword.trim());
                        holder.titleView.setText(spannableString);
                    } else {
                        holder.titleView.setText(productInfo.title);
                    }
                }

                if (ImageHelper.getImageLoader().isInited()) {
                    // Only the first image is used, and it must exist: an empty images array
                    // throws. If the image loader is not initialised, the icon is left as it was.
                    String url = productInfo.images[0].url;
                    if (!TextUtils.isEmpty(url)) {
                        ImageHelper.getImageLoader().displayImage(url, holder.iconView);
                    }
                }

                // Only inputSource 4 gets the active edit style and a clickable edit area; every
                // other source shows the disabled icon and colour and blocks clicks on the edit
                // area.
                switch (productInfo.inputSource) {
                case 4:
                    holder.editBtnView.setTextColor(context.getResources().getColor(
                            R.color.commodity_item_ori_price_color));
                    holder.editImageView.setImageResource(R.drawable.commodity_management_edit);
                    holder.editActionLayout.setClickable(true);
                    break;
                default:
                    holder.editBtnView.setTextColor(context.getResources().getColor(
                            R.color.commodity_item_action_prevent_edit_color));
                    holder.editImageView.setImageResource(R.drawable.commodity_management_edit_invalid);
                    holder.editActionLayout.setClickable(false);
                    break;
                }

                String timeStamp = String.valueOf(productInfo.upTime);
                if (!TextUtils.isEmpty(timeStamp)) {
                    holder.dateView.setText(CommonUtils.timeStamp2Date(timeStamp));
                }

                // Status 0 shows the list action with the sold-date label, and status 1 shows the
                // delist action with the ordinary date label; any other value keeps whatever a
                // recycled holder last showed.
                switch (productInfo.publishStatus) {
                case 0:
                    holder.listOrDelistImageView.setImageResource(R.drawable.commodity_management_list);
                    holder.listOrDelistBtnView.setText(R.string.commodity_item_action_list);
                    holder.dateLabelView.setText(R.string.commodity_item_property_sold_date);
                    break;
                case 1:
                    holder.listOrDelistImageView.setImageResource(R.drawable.commodity_management_delist);
                    holder.listOrDelistBtnView.setText(R.string.commodity_item_action_delist);
                    holder.dateLabelView.setText(R.string.commodity_item_property_date);
                    break;
                default:
                    break;
                }

                // The first element is taken as the minimum and the last as the maximum, so the
                // array must be non-empty. For [1000, 2500], the row shows "[" +
                // formatMoney("1000") + " , " + formatMoney("2500") + "]"; for [1000] or [1000,
                // 1000], it shows formatMoney("1000") alone.
                long priceMax = productInfo.priceRange[productInfo.priceRange.length - 1];
                long priceMin = productInfo.priceRange[0];
                String minPrice = CommonUtils.formatMoney(String.valueOf(priceMin));
                String maxPrice = CommonUtils.formatMoney(String.valueOf(priceMax));

                if (priceMin == priceMax) {
                    holder.currentPriceView.setText(minPrice);
                } else {
                    holder.currentPriceView.setText("[" + minPrice + " , " + maxPrice + "]");
                }

                long origPriceMax = productInfo.origPriceRange[productInfo.origPriceRange.length - 1];
                long origPriceMin = productInfo.origPriceRange[0];
                String origMinPrice = CommonUtils.formatMoney(String.valueOf(origPriceMin));
                String origMaxPrice = CommonUtils.formatMoney(String.valueOf(origPriceMax));

                if (origPriceMin == origPriceMax) {
                    // A single original price of 0 counts as no original price: the text is
                    // blanked and the currency symbol hidden but kept in the layout.
                    if (origPriceMax == 0) {
                        holder.originPriceView.setText("");

                        holder.currencySymbolView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.originPriceView.setText(origMinPrice);

                        holder.currencySymbolView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.currencySymbolView.setVisibility(View.VISIBLE);
                    holder.originPriceView.setText("[" + origMinPrice + " , " + origMaxPrice + "]");
                }
                // The strikethrough flag is set on every bind, so original prices are always
                // crossed out, even on recycled views.
                holder.originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            }
        } else if (entity instanceof BottomEntity) {
            BottomEntity bottomEntity = (BottomEntity) entity;
            // 绑定数据
            if (!TextUtils.isEmpty(bottomEntity.mMsg)) {
                holder.msgView.setText(bottomEntity.mMsg);
            }
            if (holder.gifImageView != null) {
                // Hands the footer's GIF view to the entity; for the shared progressEntity, this
                // is how removeProgressEntity and releaseGifView later reach the running
                // animation.
                bottomEntity.mGifImageView = holder.gifImageView;
                bottomEntity.mGifImageView.startAnimation();
            }

        } else if (entity instanceof ListEmptyEntity) {
            ListEmptyEntity listEntity = (ListEmptyEntity) entity;
            if (!TextUtils.isEmpty(listEntity.mMsg)) {
                holder.msgView.setText(listEntity.mMsg);
            }
        } else if (entity instanceof SearchEmptyEntity) {
            SearchEmptyEntity searchEntity = (SearchEmptyEntity) entity;
            // The message is rebuilt only when both parts are non-empty; otherwise the layout
            // keeps its existing text.
            if (!(TextUtils.isEmpty(searchEntity.mMainMsg) || TextUtils
                    .isEmpty(searchEntity.mSubMsg))) {
                String emptyTips = String.format(
                        context.getString(R.string.commodity_empty_main_format_tips),
                        searchEntity.mMainMsg, searchEntity.mSubMsg);
                // Passes the quote character and the index of the formatted message's last
                // character to buildSpannableString along with the highlight colour. The formatted
                // message comes from the main and sub texts.
                int index = emptyTips.length() - 1;
                CharSequence spannableString = CommonUtils.buildSpannableString(highlightColor,
                        emptyTips, "\"", index);
                holder.mainMsgView.setText(spannableString);
            }
        }

        // Runs after every branch, so a placeholder row is tagged too; the cache put needs
        // onCreateViewHolder to have run at least once, or sparseViewCache is still null.
        holder.setTag(entity);
        sparseViewCache.put(position, holder.itemView);
    }

    @Override
    public CommodityItemRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Takes the context from the parent, so later resource lookups use the RecyclerView's
        // context rather than the one passed to the constructor.
        context = parent.getContext();
        sparseViewCache = new SparseArray<View>();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutResId = getLayoutResId(viewType);
        inflatedView = inflater.inflate(layoutResId, parent, false);
        return new CommodityItemRecycleViewHolder(inflatedView, clickListener, viewType);
    }

    /**
     * isClear true empties the list first, so only the footer remains. The footer is not added
     * again when the last row is already a BottomEntity.
     */
    public void addProgressEntity(boolean isClear) {
        if (dataList != null) {
            if (isClear) {
                dataList.clear();
            }
            if (!hasProgressEntity()) {
                dataList.add(progressEntity);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 是否有进度条正在显示
     */
    public boolean hasProgressEntity() {
        // Looks only at the last row and accepts any BottomEntity, not just progressEntity.
        boolean hasProgressEntity = false;
        if (dataList != null && dataList.size() > 0) {
            int lastIndex = dataList.size() - 1;
            ZhiDaEntity lastEntity = dataList.get(lastIndex);
            if (lastEntity instanceof BottomEntity) {
                hasProgressEntity = true;
            }
        }
        return hasProgressEntity;
    }

    /**
     * 删除进度条
     */
    public void removeProgressEntity(boolean isNotify) {
        if (dataList != null && dataList.size() > 0) {
            int lastIndex = dataList.size() - 1;
            ZhiDaEntity lastEntity = dataList.get(lastIndex);
            // Removes the last row only when it is a footer. isNotify false lets the caller change
            // the list further and send one refresh at the end.
            if (lastEntity instanceof BottomEntity) {
                // 停止动画
                if (progressEntity.mGifImageView != null) {
                    // Stops the shared progressEntity's animation, which may differ from the
                    // removed row when a different BottomEntity was appended.
                    progressEntity.mGifImageView.stopAnimation();
                }

                dataList.remove(lastIndex);
                if (isNotify) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clears the GIF view last bound to the shared footer; it does nothing if the footer was never
     * bound.
     */
    public void releaseGifView() {
        if ((progressEntity != null) && (progressEntity.mGifImageView != null)) {
            progressEntity.mGifImageView.clear();
        }
    }

    /**
     * Holds the views of every layout type in one class; ViewUtils.inject fills each annotated
     * field whose id exists in the inflated layout, so only the fields for the current view type
     * are usable.
     */
    public static class CommodityItemRecycleViewHolder extends ViewHolder {

        @ViewInject(R.id.commodity_item_property_icon)
        private ImageView iconView;

        @ViewInject(R.id.commodity_item_property_title)
        private TextView titleView;

        @ViewInject(R.id.commodity_item_property_current_price)
        private TextView currentPriceView;

        @ViewInject(R.id.commodity_item_property_origin_price)
        private TextView originPriceView;

        @ViewInject(R.id.commodity_item_property_sales_volume)
        private TextView salesVolumeView;

        @ViewInject(R.id.commodity_item_property_stock)
        private TextView stockView;

        @ViewInject(R.id.commodity_item_property_date)
        private TextView dateView;

        @ViewInject(R.id.commodity_item_property_date_txview)
        private TextView dateLabelView;

        @ViewInject(R.id.commodity_item_property_currency_symbol2)
        private TextView currencySymbolView;

        @ViewInject(R.id.commodity_item_edit_btn)
        private TextView editBtnView;

        @ViewInject(R.id.commodity_item_edit_img)
        private ImageView editImageView;

        @ViewInject(R.id.commodity_item_listordelist_btn)
        private TextView listOrDelistBtnView;

        @ViewInject(R.id.commodity_item_listordelist_img)
        private ImageView listOrDelistImageView;

        @ViewInject(R.id.commodity_item_detail_info_layout)
        private RelativeLayout detailInfoLayout;

        @ViewInject(R.id.commodity_item_action_edit)
        private ViewGroup editActionLayout;

        @ViewInject(R.id.commodity_item_action_copylink)
        private ViewGroup copyLinkActionLayout;

        @ViewInject(R.id.commodity_item_action_del)
        private ViewGroup deleteActionLayout;

        @ViewInject(R.id.commodity_item_action_listordelist)
        private ViewGroup listOrDelistActionLayout;

        @ViewInject(R.id.main_msg)
        private TextView mainMsgView;

        @ViewInject(R.id.tv_msg)
        private TextView msgView;

        @ViewInject(R.id.gif_image)
        private GifImageView gifImageView;

        private View itemView;

        public CommodityItemRecycleViewHolder(View itemView, OnClickListener clickListener,
                int viewType) {
            super(itemView);
            this.itemView = itemView;
            ViewUtils.inject(this, itemView);

            // Only product rows get click listeners; placeholder rows are not wired to the shared
            // listener.
            switch (viewType) {
            case VIEW_TYPE_NORMAL:
                detailInfoLayout.setOnClickListener(clickListener);
                editActionLayout.setOnClickListener(clickListener);
                listOrDelistActionLayout.setOnClickListener(clickListener);
                deleteActionLayout.setOnClickListener(clickListener);
                copyLinkActionLayout.setOnClickListener(clickListener);
                break;
            default:
                break;
            }
        }

        /**
         * Sets the entity as the tag of the root view, and for products also of all five action
         * areas, so the shared listener can read the product from whichever view was clicked.
         */
        public void setTag(Object data) {
            this.itemView.setTag(data);
            if (data instanceof ZhidaCommodityProductInfo) {
                detailInfoLayout.setTag(data);
                editActionLayout.setTag(data);
                listOrDelistActionLayout.setTag(data);
                deleteActionLayout.setTag(data);
                copyLinkActionLayout.setTag(data);
            }
        }
    }
}
