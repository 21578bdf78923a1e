/*
 * Feeds a RecyclerView with a mixed list of ZhiDaEntity rows: commodity product entries plus
 * footer, list-empty and search-empty placeholder entries. getItemViewType picks a view type from
 * each entry's class. onCreateViewHolder inflates the matching layout and builds an
 * ItemRecycleViewHolder whose views are injected by xUtils. onBindViewHolder fills those views and
 * tags the action views with the entry. The click listener held when a holder is created goes on
 * each product row's four action views and on the empty list's add button. The replace and add
 * methods change the shared dataList and refresh the whole list, removeBottomData announces a
 * single removal, and removeItemData and notifyItemData only return an index.
 */
package com.baidu.clouda.mobile.bundle.commodity.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.response.CommodityListResponse.ZhidaCommodityProductInfo;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.entity.SearchEmptyEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CommodityListRecyclerAdapter
        extends RecyclerView.Adapter<CommodityListRecyclerAdapter.ItemRecycleViewHolder> {
    /**
     * These values come from getItemViewType and are mapped to layouts by getLayoutResId.
     * RecyclerView reuses a holder only for rows with the same value, so a footer holder is never
     * bound to a product entry.
     */
    public static final int VIEW_TYPE_LIST_EMPTY = 1;
    public static final int VIEW_TYPE_BOTTOM_VIEW = 2;
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_SEARCH_EMPTY = 3;

    /**
     * Never null in the shown code. The same list object is handed to every holder, so mutations
     * here are seen by holders without copying.
     */
    private List<ZhiDaEntity> dataList = new ArrayList<ZhiDaEntity>();
    /**
     * Set from the parent in onCreateViewHolder and null until the first holder is created.
     * Product binding and bindListEmptyEntity read colours and strings through it.
     */
    private Context context;
    /**
     * Read only in onCreateViewHolder, so a listener set later reaches only holders created after
     * that call; existing rows keep the old one.
     */
    private View.OnClickListener clickListener;
    /**
     * Holds the view inflated by the latest onCreateViewHolder call, and is null before that.
     * findCachedView, obtainView and getCurrentView all search inside it.
     */
    private View currentView; //当前的itemView
    /**
     * Maps view id to view, created lazily and never cleared here. After currentView changes, an
     * id already cached still returns the view found the first time.
     */
    private SparseArray<View> viewCache = null;
    /**
     * Maps adapter position to the itemView last bound there. It is replaced by an empty array on
     * every onCreateViewHolder call, so it holds only positions bound since the latest holder
     * creation.
     */
    private SparseArray<View> itemViews = null;

    /**
     * The caller's list is not kept: its elements are copied into the adapter's own list. A null
     * list leaves the adapter empty.
     */
    public CommodityListRecyclerAdapter(List<ZhiDaEntity> datas) {
        replaceDataList(datas);
    }

    /**
     * Returns the live array, not a copy, and it is null until the first holder has been created.
     */
    public SparseArray<View> getSparseArrayView()
    {
        return itemViews;
    }

    /**
     * 设置监听
     * @param clickListener 监听对象
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 去当前item的子View
     * @param viewId 控件id
     * @param <T> view子类型
     * @return 获取当前id的view对象
     */
    private <T extends View> T findCachedView(int viewId) {
        // Must run only after onCreateViewHolder, because the lookup below dereferences
        // currentView.
        if (viewCache == null) {
            viewCache = new SparseArray<View>();
        }
        // viewCache为Map结构，保存此layout的所有控件(id,控件view)
        View view = viewCache.get(viewId);
        if (view == null) {
            // 在此layout中寻找此控件,此时单线程，暂不考虑并发
            view = currentView.findViewById(viewId);

            if (view == null) {
                LogUtils.d1("no view that id is : " + viewId);
            }
            // A missing id is logged and stored as null. SparseArray.get then returns null again,
            // so the next call repeats the search instead of trusting the cache.
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 根据控件id以及控件类型，返回对应控件
     * @param viewId 控件id
     * @param target_clz 控件类型
     * @param <T> 类型t继承自view
     * @return 对应的控件view
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T obtainView(int viewId, Class<T> target_clz) {
        // Same lookup and caching as findCachedView. target_clz only fixes the return type: the
        // cast is unchecked, so a view of the wrong class fails with ClassCastException where the
        // caller uses the result.
        if (viewCache == null) {
            viewCache = new SparseArray<View>();
        }
        View view = viewCache.get(viewId);
        if (view == null) {
            // 在此layout中寻找此控件,此时单线程，暂不考虑并发
            view = currentView.findViewById(viewId);

            if (view == null) {
                LogUtils.d1("no view that id is : " + viewId);
            }
            viewCache.put(viewId, view);
        }
        // A view not found in currentView yields null rather than an exception.
        if (view == null) {
            return null;
        }
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getCurrentView(int viewId, Class<T> clz) {
        // Searches currentView directly on each call, bypassing viewCache, so it reflects the
        // latest inflated view.
        return (T) currentView.findViewById(viewId);
    }

    /**
     * 替换数据集
     * @param datas 新的list集
     */
    public void replaceDataList(List<ZhiDaEntity> datas){
        // A null argument changes nothing and sends no notification.
        if (datas != null) {
            //调判空，判断是否是最初始状态
            if (this.dataList != null) {
                this.dataList.clear();
                // Clearing first and then copying means the adapter's list never aliases the
                // caller's list. Example: current [a, b] and datas [c] gives [c].
                this.dataList.addAll(datas);
            } else {
                this.dataList = datas;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 用单个条目替换数据集，info为null时清空数据集
     * @param info 新的条目
     */
    public void replaceData(ZhiDaEntity info) {
        // Either way the list ends up with at most one entry: [info] for a non-null info, or empty
        // for null. Both cases trigger a full refresh.
        if (info != null) {
            if (dataList != null) {
                dataList.clear();
                dataList.add(info);
                notifyDataSetChanged();
            }
        } else if (info == null) {
            if (dataList != null) {
                dataList.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 增加数据集
     * @param datas 新的list集
     */
    public void addDataList(List<ZhiDaEntity> datas){
        // Appends after the existing entries, so a footer still at the end would sit before the
        // new page. Callers remove it first with removeBottomData.
        if (datas != null) {
            //调判空，判断是否是最初始状态
            if (this.dataList != null) {
                this.dataList.addAll(datas);
            } else {
                this.dataList = datas;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 添加底部“正在加载数据”条目
     * @param info 底部条目数据
     */
    public void addBottomData(ZhiDaEntity info) {
        // The entry goes at the very end. getItemViewType then gives it the footer type only if it
        // is a BottomEntity.
        if (info != null) {
            if (dataList != null) {
                dataList.add(info);
            }
            notifyDataSetChanged();
        }
    }

    public void removeBottomData(ZhiDaEntity info) {
        if (info != null && dataList != null) {
            // info is only checked for null. The last element is removed whatever its type, and on
            // an empty list lastIndex is -1 and remove throws.
            int lastIndex = dataList.size() - 1;
            dataList.remove(lastIndex);
            // Animates just the removed row instead of refreshing the whole list.
            notifyItemRemoved(lastIndex);
        }
    }

    public int removeItemData(ZhidaCommodityProductInfo info) {
        int pos;
        if (info != null && dataList != null) {
            // Matching is by thirdId through indexOfItem, so any equal-thirdId entry is removed,
            // not necessarily the same object.
            pos = indexOfItem(info);
            if (pos != -1) {
                // No notification is sent. The caller must announce the removal at the returned
                // index, otherwise RecyclerView's row count goes stale.
                dataList.remove(pos);
                return pos;
            }
        }
        return -1;
    }


    /**
     * 刷新指定位置条目的数据
     * @param info 指定条目数据
     * @param time 新的上架时间
     * @return  -1: 指定位置条目的数据刷新失败
     *           position >= 0 : 返回刷新条目的索引
     */
    public int notifyItemData(ZhidaCommodityProductInfo info, String time) {
        int pos;
        if (info != null && dataList != null) {
            // Returns -1 without touching info when no entry shares its thirdId.
            pos = indexOfItem(info);
            if (pos != -1) {
                // The toggle is applied to info, the object passed in. The element at pos changes
                // too only when it is that same instance. Example: publishStatus 0 becomes 1, and
                // 1 becomes 0; any other value is left as is.
                switch (info.publishStatus) {
                    case 0: //上架
                        info.publishStatus = 1;
                        break;
                    case 1: //下架
                        info.publishStatus = 0;
                        break;
                    default:
                        break;
                }
                // Runs after the toggle, so a non-numeric time throws NumberFormatException with
                // publishStatus already flipped. Example: time "123" sets upTime to 123. Nothing
                // is notified; the caller must refresh the returned position.
                if (!TextUtils.isEmpty(time)) {
                    info.upTime = Integer.parseInt(time);
                }
                return pos;
            }
        }
        return -1;
    }

    /**
     * 从旧的数据集合中寻找指定thirdId的item
     * @param info 对应条目数据
     * @return 返回该条目的索引index
     */
    private int indexOfItem(ZhidaCommodityProductInfo info){
        // Only ZhidaCommodityProductInfo elements are compared; bottom or empty entries in the
        // list are skipped. The loop does not stop at a hit, so the last match
        // wins: thirdIds [a, b, a] searched for a give 2. info must not be null.
        int pos = -1;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof ZhidaCommodityProductInfo
                        && TextUtils.equals(((ZhidaCommodityProductInfo) dataList.get(i)).thirdId, info.thirdId)) {
                    pos = i;
                }
            }
        }
        return pos;
    }

    /**
     * 得到条目数量，按数量展示item
     */
    @Override
    public int getItemCount() {
        // The null guard only matters if dataList was reassigned to null; the initial list is
        // non-null.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * 根据索引返回条目数据item
     * @param index 条目索引
     * @return 返回该索引对应的条目实体数据
     */
    public ZhiDaEntity getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..size-1. It does not return
        // null.
        return dataList != null ?  dataList.get(index) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Any other entity type falls through to VIEW_TYPE_NORMAL and so gets the product row
        // layout.
        int viewType = VIEW_TYPE_NORMAL;
        // A null entry also falls through the instanceof checks and gets VIEW_TYPE_NORMAL.
        ZhiDaEntity entity = getItem(position);
        if (entity instanceof BottomEntity) {
            viewType = VIEW_TYPE_BOTTOM_VIEW;
        } else if (entity instanceof ListEmptyEntity) {
            viewType = VIEW_TYPE_LIST_EMPTY;
        } else if (entity instanceof SearchEmptyEntity) {
            viewType = VIEW_TYPE_SEARCH_EMPTY;
        }
        return viewType;
    }

    private static int getLayoutResId(int viewType) {
        int layoutResId = 0;
        switch (viewType) {
            case VIEW_TYPE_LIST_EMPTY:
                layoutResId = R.layout.commodity_widget_load_error_layout;
                break;
            case VIEW_TYPE_BOTTOM_VIEW:
                layoutResId = R.layout.order_widget_load_data_layout;
                break;
            case VIEW_TYPE_NORMAL:
                layoutResId = R.layout.listview_commodity_list_item;
                break;
            case VIEW_TYPE_SEARCH_EMPTY:
                layoutResId = R.layout.order_widget_search_error_layout;
                break;
            // An unknown type leaves 0, which is not a valid layout id, so inflating it fails.
            // Only the four constants come from getItemViewType.
            default:
                break;
        }
        return layoutResId;
    }

    /**
     * 绑定view到holder上，把数据和view绑定起来
     */
    @Override
    public void onBindViewHolder(ItemRecycleViewHolder holder, int position) {
        // Reads the list directly, so position must be within the current list.
        ZhiDaEntity entity = dataList.get(position);
        ZhidaCommodityProductInfo productInfo;
        String time;
        String title;

        if (entity instanceof ZhidaCommodityProductInfo && entity != null) {
            productInfo = (ZhidaCommodityProductInfo)entity;
            title = productInfo.title;
            holder.titleText.setText(title);
            holder.salesVolumeText.setText(String.valueOf(productInfo.saleNum));
            if (ImageHelper.getImageLoader().isInited()) {
                // The entry must carry at least one image, since images[0] is read without a
                // length check. When the image loader is not initialised, the icon keeps whatever
                // a recycled holder showed before.
                String url = productInfo.images[0].url;
                if (!TextUtils.isEmpty(url)) {
                    ImageHelper.getImageLoader().displayImage(url, holder.iconImage);
                }
            }

            holder.stockText.setText(String.valueOf(productInfo.stock));
            time = String.valueOf(productInfo.upTime);

            if (!TextUtils.isEmpty(time)) {
                holder.dateText.setText(CommonUtils.timeStamp2Date(time));
            }

            //如果标记有按钮
            if (holder.editAction != null) {
                LogUtils.d1("@@@ mEdit  title is %s , inputSource is %s", title,
                        productInfo.inputSource);

                // Sources 0 to 3 get the greyed text colour and the disabled edit icon, but the
                // action stays clickable. Source 4 gets the normal look. Any other value keeps the
                // previous row's styling, because holders are recycled.
                switch (productInfo.inputSource) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        LogUtils.d1("@@@ mEdit  title is %s , inputSource is %s",
                                title, productInfo.inputSource);
                        holder.editButtonText.setTextColor(context.getResources().getColor(
                                R.color.commodity_item_action_prevent_edit_color));
                        holder.editImage.setImageResource(
                                R.drawable.commodity_management_edit_invalid);
                        holder.editAction.setClickable(true);
                        break;
                    case 4:
                        LogUtils.d1("@@@ mEdit  title is %s , inputSource is %s",
                                title, productInfo.inputSource);
                        holder.editButtonText.setTextColor(context.getResources().getColor(
                                R.color.commodity_item_ori_price_color));
                        holder.editImage.setImageResource(
                                R.drawable.commodity_management_edit);
                        holder.editAction.setClickable(true);
                        break;
                    default:
                        break;
                }
            }

            if (holder.listOrDelistAction != null) {
                LogUtils.d1("@@@ publishStatus is " + productInfo.publishStatus);
                //0: off-shelve, 1: on-shelve
                switch (productInfo.publishStatus) {
                    case 0:
                        holder.listOrDelistImage.setImageResource(R.drawable.commodity_management_list);
                        holder.listOrDelistText.setText(R.string.commodity_item_action_list);
                        holder.dateLabelText.setText(R.string.commodity_item_property_sold_date);
                        break;
                    case 1:
                        holder.listOrDelistImage.setImageResource(R.drawable.commodity_management_delist);
                        holder.listOrDelistText.setText(R.string.commodity_item_action_delist);
                        holder.dateLabelText.setText(R.string.commodity_item_property_date);
                        break;
                    default:
                        break;
                }
            }

            // The first element is taken as the minimum and the last as the maximum, so the array
            // must be non-empty. Example: [1200, 3500] shows "[" + formatMoney("1200") + " , " +
            // formatMoney("3500") + "]", while [1200] shows formatMoney("1200") alone.
            long maxPrice = productInfo.priceRange[productInfo.priceRange.length - 1];
            long minPrice = productInfo.priceRange[0];
            if (minPrice == maxPrice) {
                holder.currentPriceText.setText(CommonUtils.formatMoney(String.valueOf(minPrice)));
            } else {
                holder.currentPriceText.setText("[" + CommonUtils.formatMoney(String.valueOf(minPrice)) + " , " + CommonUtils.formatMoney(
                        String.valueOf(maxPrice)) + "]");
            }
            // Same first/last rule for the original price. A single value of 0 hides the currency
            // symbol and blanks the text, and any other value shows it.
            long oriMaxPrice = productInfo.origPriceRange[productInfo.origPriceRange.length - 1];
            long oriMinPrice = productInfo.origPriceRange[0];
            if (oriMinPrice == oriMaxPrice) {
                if (oriMaxPrice == 0) {
                    holder.originPriceText.setText("");
                    holder.currencySymbolText.setVisibility(View.INVISIBLE);
                } else {
                    holder.currencySymbolText.setVisibility(View.VISIBLE);
                    holder.originPriceText.setText(CommonUtils.formatMoney(String.valueOf(oriMinPrice)));
                }
            } else {
                holder.currencySymbolText.setVisibility(View.VISIBLE);
                holder.originPriceText.setText("[" + CommonUtils.formatMoney(String.valueOf(oriMinPrice)) + " , " + CommonUtils.formatMoney(
                        String.valueOf(oriMaxPrice)) + "]");
            }
            // setFlags replaces the paint's whole flag set with strike-through only, rather than
            // adding the flag to existing ones.
            holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (entity instanceof BottomEntity) {
            BottomEntity bottomEntity = (BottomEntity) entity;
            bindBottomEntity(holder, bottomEntity);
        } else if (entity instanceof ListEmptyEntity) {
            ListEmptyEntity listEmptyEntity = (ListEmptyEntity) entity;
            bindListEmptyEntity(holder, listEmptyEntity);
        } else if (entity instanceof SearchEmptyEntity) {
            bindSearchEmptyEntity(holder, (SearchEmptyEntity)entity);
        }
        // Tags the clickable views with this entry, so a click handler can get the row's entity
        // from the clicked view through getTag.
        holder.setTag(entity);
        // itemViews is non-null here because onCreateViewHolder always runs before the first bind.
        itemViews.put(position, holder.itemView);
    }

    /**
     * 为到底了隔空加载项绑定数据
     * @param holder holder
     * @param bottomEntity 到底了隔空数据
     */
    private static void bindBottomEntity(ItemRecycleViewHolder holder, BottomEntity bottomEntity) {
        /* 设置提示信息 */
        if (!TextUtils.isEmpty(bottomEntity.mMsg)) {
            // An empty message leaves the layout's existing text in place.
            holder.msgText.setText(bottomEntity.mMsg);
        }
        /* 动画加载 */
        if (holder.gifImage != null) {
            // The entry keeps a reference to the holder's GifImageView after binding, and the
            // animation is started on each bind.
            bottomEntity.mGifImageView = holder.gifImage;
            bottomEntity.mGifImageView.startAnimation();
        }
    }

    /**
     * 为条目搜索为空绑定数据
     * @param holder holder
     * @param entity 无搜索出条目为空数据
     */
    private static void bindSearchEmptyEntity(ItemRecycleViewHolder holder, SearchEmptyEntity entity) {
        /* 设置提示信息 */
        if (!TextUtils.isEmpty(entity.mMsg)) {
            holder.msgText.setText(entity.mMsg);
        }
    }

    /**
     * 条目列表为空加载项绑定数据，所有宝贝为空、已上架/已下架宝贝为空以及分组为空时显示不同的提示。
     * @param holder holder
     * @param listEmptyEntity 条目列表为空数据
     */
    private void bindListEmptyEntity(ItemRecycleViewHolder holder, ListEmptyEntity listEmptyEntity) {
        // An empty message leaves emptyMsgText unchanged.
        if (!TextUtils.isEmpty(listEmptyEntity.mMsg)) {
            String commodityEmptyWarningFormatStr = context.getString(
                    R.string.commodity_empty_warning_tv_string);
            String msg = listEmptyEntity.mMsg;
            // The message is matched against localized strings, so it must be built from the same
            // resources. "All" gets its own fixed warning. Listed or delisted is inserted into the
            // shared format string. Anything else is treated as an empty group.
            if (msg.equals(context.getString(R.string.commodity_item_all))) {
                holder.emptyMsgText.setText(R.string.commodity_all_empty_warning_tv_string);
            } else if (msg.equals(context.getString(R.string.commodity_item_delist))
                    || msg.equals(context.getString(R.string.commodity_item_list))) {
                // Example: when msg equals the listed string, the format string's placeholder
                // receives that same text.
                String formatMsg = String.format(commodityEmptyWarningFormatStr, msg);
                holder.emptyMsgText.setText(formatMsg);
            } else {
                holder.emptyMsgText.setText(R.string.commodity_group_empty_warning_tv_string);
            }
        }
    }

    /**
     * 为商品条目绑定数据
     * @param holder holder
     * @param info 商品条目
     */
    private void bindProductInfo(ItemRecycleViewHolder holder, ZhidaCommodityProductInfo info) {
        // Binds a product row the same way as the inline branch of onBindViewHolder, including the
        // images[0], price-range and recycled-styling rules.
        holder.titleText.setText(info.title);
        holder.salesVolumeText.setText(String.valueOf(info.saleNum));
        if (ImageHelper.getImageLoader().isInited()) {
            String url = info.images[0].url;
            if (!TextUtils.isEmpty(url)) {
                ImageHelper.getImageLoader().displayImage(url, holder.iconImage);
            }
        }

        holder.stockText.setText(String.valueOf(info.stock));
        String time = String.valueOf(info.upTime);

        if (!TextUtils.isEmpty(time)) {
            holder.dateText.setText(CommonUtils.timeStamp2Date(time));
        }

        //如果标记有按钮
        if (holder.editAction != null) {
            LogUtils.d1("@@@ mEdit  title is %s , inputSource is %s", info.title,
                    info.inputSource);

            switch (info.inputSource) {
                case 0:
                case 1:
                case 2:
                case 3:
                    LogUtils.d1("@@@ mEdit  title is %s , inputSource is %s", info.title,
                            info.inputSource);
                    holder.editButtonText.setTextColor(context.getResources().getColor(
                            R.color.commodity_item_action_prevent_edit_color));
                    holder.editImage.setImageResource(
                            R.drawable.commodity_management_edit_invalid);
                    holder.editAction.setClickable(true);
                    break;
                case 4:
                    LogUtils.d1("@@@ mEdit  title is %s , inputSource is %s", info.title,
                            info.inputSource);
                    holder.editButtonText.setTextColor(context.getResources().getColor(
                            R.color.commodity_item_ori_price_color));
                    holder.editImage.setImageResource(
                            R.drawable.commodity_management_edit);
                    holder.editAction.setClickable(true);
                    break;
                default:
                    break;
            }
        }

        if (holder.listOrDelistAction != null) {
            LogUtils.d1("@@@ publishStatus is " + info.publishStatus);
            //0: off-shelve, 1: on-shelve
            switch (info.publishStatus) {
                case 0:
                    holder.listOrDelistImage.setImageResource(R.drawable.commodity_management_list);
                    holder.listOrDelistText.setText(R.string.commodity_item_action_list);
                    holder.dateLabelText.setText(R.string.commodity_item_property_sold_date);
                    break;
                case 1:
                    holder.listOrDelistImage.setImageResource(R.drawable.commodity_management_delist);
                    holder.listOrDelistText.setText(R.string.commodity_item_action_delist);
                    holder.dateLabelText.setText(R.string.commodity_item_property_date);
                    break;
            }
        }

        // First element as minimum and last as maximum, so the array must be non-empty. Equal
        // values print one price, and different values print a bracketed range.
        long maxPrice = info.priceRange[info.priceRange.length - 1];
        long minPrice = info.priceRange[0];
        if (minPrice == maxPrice) {
            holder.currentPriceText.setText(CommonUtils.formatMoney(String.valueOf(minPrice)));
        } else {
            holder.currentPriceText.setText("[" + CommonUtils.formatMoney(String.valueOf(minPrice)) + " , " + CommonUtils.formatMoney(
                    String.valueOf(maxPrice)) + "]");
        }
        // An original price of a single 0 blanks the text and hides the symbol; otherwise the
        // symbol is shown.
        long oriMaxPrice = info.origPriceRange[info.origPriceRange.length - 1];
        long oriMinPrice = info.origPriceRange[0];
        if (oriMinPrice == oriMaxPrice) {
            if (oriMaxPrice == 0) {
                holder.originPriceText.setText("");
                holder.currencySymbolText.setVisibility(View.INVISIBLE);
            } else {
                holder.currencySymbolText.setVisibility(View.VISIBLE);
                holder.originPriceText.setText(CommonUtils.formatMoney(String.valueOf(oriMinPrice)));
            }
        } else {
            holder.currencySymbolText.setVisibility(View.VISIBLE);
            holder.originPriceText.setText("[" + CommonUtils.formatMoney(String.valueOf(oriMinPrice)) + " , " + CommonUtils.formatMoney(
                    String.valueOf(oriMaxPrice)) + "]");
        }
        // Replaces all paint flags with strike-through.
        holder.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * 创建view,为每个条目创建item ,在最初创建item对象时调用，也就是最初创建填满屏幕的item时调用
     */
    @Override
    public ItemRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call overwrites the adapter-wide context and resets itemViews, so positions
        // recorded before this call are dropped.
        context = parent.getContext();
        itemViews = new SparseArray<View>();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // currentView becomes this newly inflated view, which changes what the view-lookup helpers
        // search.
        currentView = layoutInflater.inflate(getLayoutResId(viewType), parent, false);

        // The holder gets the listener current at this moment and the adapter's own list object.
        return new ItemRecycleViewHolder(currentView, context,viewType, clickListener, dataList);
    }

    public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {

        // common view
        @ViewInject(R.id.commodity_item_detail_info_layout)
        private RelativeLayout detailInfoLayout;
        //listEmpty
        @ViewInject(R.id.commodity_empty_msg)
        private TextView emptyMsgText;
        @ViewInject(R.id.tv_msg)
        private TextView msgText;   // 到底了隔空
        @ViewInject(R.id.gif_image)
        private GifImageView gifImage;
        @ViewInject(R.id.commodity_empty_add_button)
        private Button emptyAddButton;
        @ViewInject(R.id.empty_search_button)
        private Button emptySearchButton;
        //item_content
        @ViewInject(R.id.commodity_item_property_icon)
        private ImageView iconImage;
        @ViewInject(R.id.commodity_item_property_title)
        private TextView titleText;
        @ViewInject(R.id.commodity_item_property_current_price)
        private TextView currentPriceText;
        @ViewInject(R.id.commodity_item_property_origin_price)
        private TextView originPriceText;
        @ViewInject(R.id.commodity_item_property_sales_volume)
        private TextView salesVolumeText;
        @ViewInject(R.id.commodity_item_property_stock)
        private TextView stockText;
        @ViewInject(R.id.commodity_item_property_date)
        private TextView dateText;
        @ViewInject(R.id.commodity_item_edit_btn)
        private TextView editButtonText;
        @ViewInject(R.id.commodity_item_edit_img)
        private ImageView editImage;
        @ViewInject(R.id.commodity_item_property_date_txview)
        private TextView dateLabelText;
        @ViewInject(R.id.commodity_item_action_edit)
        private LinearLayout editAction;
        @ViewInject(R.id.commodity_item_action_copylink)
        private LinearLayout copyLinkAction;
        @ViewInject(R.id.commodity_item_action_del)
        private LinearLayout deleteAction;
        @ViewInject(R.id.commodity_item_action_listordelist)
        private LinearLayout listOrDelistAction;
        @ViewInject(R.id.commodity_item_listordelist_btn)
        private TextView listOrDelistText;
        @ViewInject(R.id.commodity_item_listordelist_img)
        private ImageView listOrDelistImage;
        @ViewInject(R.id.commodity_item_property_currency_symbol2)
        private TextView currencySymbolText;

        /**
         * Replaced in the constructor by the adapter's list, so both refer to the same object.
         */
        private List<ZhiDaEntity> entities = new ArrayList<ZhiDaEntity>();
        private Context context;
        private WarringDialog warningDialog = null;
        private View item;
        private ClipboardManager cbm = null;

        // constructor
        public ItemRecycleViewHolder(View itemView, Context context, int viewType,
                                     View.OnClickListener clickListener, List<ZhiDaEntity> datas) {
            super(itemView);
            item = itemView;
            this.context = context;
            this.entities = datas;
            //视图注入
            ViewUtils.inject(this, itemView);
            // Product layouts must contain all four action views, because they get the listener
            // without null checks. The list-empty add button is optional here.
            switch (viewType) {
                case VIEW_TYPE_NORMAL:
                    //相关按钮的监听
                    editAction.setOnClickListener(clickListener);
                    listOrDelistAction.setOnClickListener(clickListener);
                    deleteAction.setOnClickListener(clickListener);
                    copyLinkAction.setOnClickListener(clickListener);
                    break;
                case VIEW_TYPE_LIST_EMPTY:
                    if (emptyAddButton != null) {
                        //列表为空，点击立即添加按钮
                        emptyAddButton.setOnClickListener(clickListener);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * The entry's class decides which views are tagged. For a ListEmptyEntity the add button
         * is tagged without a null check, so that layout must contain it.
         */
        public void setTag(Object data) {
            ZhiDaEntity entity = (ZhiDaEntity)data;
            if (entity instanceof ZhidaCommodityProductInfo) {
                editAction.setTag(data);
                listOrDelistAction.setTag(data);
                deleteAction.setTag(data);
                copyLinkAction.setTag(data);
            } else if (entity instanceof ListEmptyEntity) {
                // Footer entries match none of these branches and tag nothing.
                emptyAddButton.setTag(data);
            } else if (entity instanceof SearchEmptyEntity) {
                emptySearchButton.setTag(data);
            }
        }
    }
}
