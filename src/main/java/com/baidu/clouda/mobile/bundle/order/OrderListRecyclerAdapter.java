/*
 * Shows a list of order entities in a RecyclerView, mixing order rows with placeholder rows: a
 * loading footer, an empty list, an empty search and a network error. The row type comes from the
 * runtime class of each item. getItemViewType maps an item to a type constant, and
 * onCreateViewHolder inflates the layout for that type. ItemRecycleViewHolder then injects the
 * child views and attaches the click listeners. onBindViewHolder fills the fields and tags the
 * views with the entity. Callers change the single backing list through the replace, append, add
 * and remove methods, and most of these redraw afterwards. The footer is one shared
 * progressEntity, whose gif animation starts on bind and is stopped or cleared through its stored
 * view.
 */
package com.baidu.clouda.mobile.bundle.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.customer.order.CustomerOrderList;
import com.baidu.clouda.mobile.bundle.customer.order.UidOrderList;
import com.baidu.clouda.mobile.bundle.order.entity.BottomEntity;
import com.baidu.clouda.mobile.bundle.order.entity.ListEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.entity.NetworkErrorEntity;
import com.baidu.clouda.mobile.bundle.order.entity.SearchEmptyEntity;
import com.baidu.clouda.mobile.bundle.order.manager.OrderManagerHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderList;
import com.baidu.clouda.mobile.mdui.widget.GifImageView;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * One holder class serves all five view types. Which of its injected fields are non-null depends
 * on the layout inflated for that type.
 */
public class OrderListRecyclerAdapter extends RecyclerView.Adapter<OrderListRecyclerAdapter.ItemRecycleViewHolder> {

    /**
     * These type constants are the values getItemViewType returns and the keys layoutResIdForType
     * maps to layouts. A new placeholder row needs an entity class check there and a layout case
     * here.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_LIST_EMPTY = 1;
    public static final int VIEW_TYPE_BOTTOM_VIEW = 2;
    public static final int VIEW_TYPE_SEARCH_EMPTY = 3;
    public static final int VIEW_TYPE_NETWORK_ERROR = 4;

    private static final int DEFAULT_VIEW_TYPE = 0;
    /**
     * Maps an adapter position to the root view last bound there, and is exposed through
     * getSparseArrayView. Every onCreateViewHolder call replaces it with an empty array, so it
     * holds only the positions bound since the latest holder was inflated. It is null until the
     * first holder is created.
     */
    private SparseArray<View> positionViews = null;
    /**
     * Id-to-view cache for findCachedView and obtainView. It is created on first use and filled
     * from rootView.
     */
    private SparseArray<View> viewCache = null;

    /**
     * Backing list for every row, placeholders included. Some methods copy into it and others
     * adopt the caller's list by reference; after adopting, changes to either list are shared.
     */
    private List<ZhiDaEntity> dataList = new ArrayList<ZhiDaEntity>();
    private View.OnClickListener itemClickListener;
    private Context context;
    private View.OnLongClickListener itemLongClickListener;
    /**
     * 关键字
     */
    private String keyword;
    /**
     * Together with a non-empty keyword, this turns on highlighting in onBindViewHolder.
     */
    private boolean searchMode = false;
    /**
     * Span color for keyword matches. It is read in the first constructor and again in every
     * onCreateViewHolder.
     */
    private int highlightColor;
    /**
     * 底部动画
     */
    private BottomEntity progressEntity = new BottomEntity();

    /**
     * Root of the most recently inflated item view. The lookup helpers search only this view, not
     * the holder being bound.
     */
    private View rootView;

    public OrderListRecyclerAdapter(Context con, List<ZhiDaEntity> data) {
        if (data != null) {
            // Items are copied, so later edits to the caller's list don't reach the adapter.
            dataList.addAll(data);
        }
        context = con;
        highlightColor = context.getResources().getColor(R.color.customer_search_highlight_color);
    }

    public OrderListRecyclerAdapter(List<ZhiDaEntity> data) {
        // Adopts the caller's list by reference, which may be null; getItemCount then reports 0.
        // context and highlightColor stay unset until onCreateViewHolder reads them from the
        // parent.
        dataList = data;
    }

    public SparseArray<View> getSparseArrayView() {
        // Returns null until the first onCreateViewHolder call.
        return positionViews;
    }

    public void setKeyword(String key) {
        // The keyword is trimmed before matching. A null or empty keyword disables highlighting
        // even in search mode.
        keyword = key;
    }

    public void setSearchMode(boolean searchMode) {
        // Takes effect on the next bind; nothing is redrawn here.
        this.searchMode = searchMode;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        itemLongClickListener = longClickListener;
    }

    private <T extends View> T findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new SparseArray<View>();
        }
        // SparseArray.get returns null both for an absent id and for a stored null, so an id that
        // was not found is searched again on each call. A found view is served from the cache from
        // then on, even after rootView points at a newer item.
        View view = viewCache.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            if (view == null) {
                LogUtils.d1("no view that id is : " + id);
            }
            viewCache.put(id, view);
        }
        // Unchecked cast: the caller's T must match the real view class, or a ClassCastException
        // surfaces where the result is used.
        return (T) view;
    }

    /**
     * 获取子控件
     * 
     * @param id
     * @param clzType
     * @return
     */
    public <T extends View> T obtainView(int id, Class<T> clzType) {
        // Same lookup and caching as findCachedView. clzType only fixes T and is never checked
        // against the view.
        if (viewCache == null) {
            viewCache = new SparseArray<View>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            if (view == null) {
                LogUtils.d1("no view that id is : " + id);
            }
            viewCache.put(id, view);
        }
        if (view == null) {
            return null;
        }
        return (T) view;
    }

    /**
     * 获取当前的控件
     * 
     * @param id
     * @return
     */
    public <T extends View> T getCurrentView(int id, Class<T> clzType) {
        // Searches rootView directly with no caching, so it reflects the latest inflated item
        // view.
        return (T)rootView.findViewById(id);
    }

    /**
     * Null is ignored and nothing is redrawn. Otherwise the items are copied into the existing
     * list, or the given list is adopted as-is if the adapter has none or already holds it.
     */
    public void replaceDataList(List<ZhiDaEntity> data) {
        // Example: with dataList [A,B] and data [C], the list becomes [C] and the caller's list is
        // not kept. Passing the adapter's own list skips the clear, which would otherwise empty it
        // before addAll.
        if (data != null) {
            if (dataList != null && dataList != data) {
                dataList.clear();
                dataList.addAll(data);
            } else {
                dataList = data;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 用空数据时,释放数据界面
     * 
     * @param data
     */
    public void replaceData(ZhiDaEntity data) {
        // A non-null entity leaves the list holding just that one item, and null empties the list.
        // Neither path redraws when dataList is null.
        if (data != null) {
            if (dataList != null) {
                dataList.clear();
                dataList.add(data);
                notifyDataSetChanged();
            }
        } else if (data == null) {
            if (dataList != null) {
                dataList.clear();
                notifyDataSetChanged();
            }
        }
    }

    public void addDataList(List<ZhiDaEntity> data) {
        if (data != null) {
            if (dataList != null) {
                // Unlike appendData, a null argument is ignored here and nothing is redrawn.
                dataList.addAll(data);
            } else {
                dataList = data;
            }
            notifyDataSetChanged();
        }
    }

    public void addBottomData(ZhiDaEntity bottomData) {
        if (bottomData != null) {
            if (dataList != null) {
                // Appended at the end so the row renders after all orders. notifyDataSetChanged
                // runs even when dataList is null.
                dataList.add(bottomData);
            }
            notifyDataSetChanged();
        }
    }

    public void removeBottomData(ZhiDaEntity bottomData) {
        if (bottomData != null) {
            if (dataList != null) {
                // The argument is only tested for null; whatever item is last is removed. On an
                // empty list the index is -1 and remove throws IndexOutOfBoundsException.
                int lastIndex = dataList.size() - 1;
                dataList.remove(lastIndex);
                // notifyItemRemoved lets RecyclerView update just that row instead of rebinding
                // everything.
                notifyItemRemoved(lastIndex);
            }
        }
    }


    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public ZhiDaEntity getItem(int position) {
        ZhiDaEntity item = null;
        // Throws IndexOutOfBoundsException for a position outside the list. Returns null only when
        // no list is set.
        item = dataList != null ? dataList.get(position) : null;
        return item;
    }

    /**
     * 多种布局,判断item的布局样式
     */
    @Override
    public int getItemViewType(int position) {
        // Any entity that is none of the four placeholder classes falls to the normal order
        // layout, including both order classes bound in onBindViewHolder.
        int viewType = VIEW_TYPE_NORMAL;
        ZhiDaEntity termData = getItem(position);
        if (termData instanceof BottomEntity) {
            viewType = VIEW_TYPE_BOTTOM_VIEW;
        } else if (termData instanceof ListEmptyEntity) {
            viewType = VIEW_TYPE_LIST_EMPTY;
        } else if (termData instanceof SearchEmptyEntity) {
            viewType = VIEW_TYPE_SEARCH_EMPTY;
        } else if (termData instanceof NetworkErrorEntity) {
            viewType = VIEW_TYPE_NETWORK_ERROR;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(ItemRecycleViewHolder viewHolder, int position) {
        // Records which root view now shows this position, overwriting the view stored for it
        // earlier.
        positionViews.put(position, viewHolder.rootView);
        // Read directly rather than through getItem, so dataList must be non-null here.
        // getItemCount returns 0 otherwise, so no bind happens in that case.
        ZhiDaEntity entity = dataList.get(position);

        // Holders are recycled, so any field not set below keeps the text of the row it showed
        // before: the goods count and name when there is no goods entry. An empty first goods name,
        // and in search mode an empty order number or mobile, are cleared.
        if (entity instanceof ZhiDaOrderList.ZhiDaOrderInfo && entity != null) {
            ZhiDaOrderList.ZhiDaOrderInfo data = (ZhiDaOrderList.ZhiDaOrderInfo)entity;
            if (data.goodsList != null) {
                ZhiDaOrderList.ZhiDaGoodInfo[] detailInfo = data.goodsList;
                // Example: goods amounts "2" and "3" give the text 共 5 件. An empty array gives 共 0
                // 件, and the name branch below is then skipped.
                viewHolder.goodsAmount.setText("共 " + sumAmounts(detailInfo, 0) + " 件");
                if (detailInfo.length > 0) {
                    if (!TextUtils.isEmpty(detailInfo[0].name)) {
                        viewHolder.goodsName.setText(detailInfo[0].name);
                    } else {
                        viewHolder.goodsName.setText("");
                    }
                }
            }
            // Highlighting needs both conditions; otherwise the raw values are set, nulls
            // included.
            if (searchMode && !TextUtils.isEmpty(keyword)) {
                if (!TextUtils.isEmpty(data.orderNo)) {
                    // A keywordIndex of zero or more counts as a match and gets the colored span.
                    // Otherwise plain text is set, so a recycled row loses an earlier highlight.
                    if (CommonUtils.keywordIndex(data.orderNo, keyword.trim()) >= 0) {
                        CharSequence title = CommonUtils.buildSpannableString(highlightColor, data.orderNo, keyword.trim());
                        viewHolder.orderNo.setText(title);
                    } else {
                        viewHolder.orderNo.setText(data.orderNo);
                    }
                } else {
                    viewHolder.orderNo.setText("");
                }
                if (!TextUtils.isEmpty(data.customerMobile)) {
                    if (CommonUtils.keywordIndex(data.customerMobile, keyword.trim()) >= 0) {
                        CharSequence title = CommonUtils.buildSpannableString(highlightColor, data.customerMobile, keyword.trim());
                        viewHolder.mobile.setText(title);
                    } else {
                        viewHolder.mobile.setText(data.customerMobile);
                    }
                } else {
                    viewHolder.mobile.setText("");
                }
            } else {
                viewHolder.orderNo.setText(data.orderNo);
                viewHolder.mobile.setText(data.customerMobile);
            }
            viewHolder.customerName.setText(data.customerName);
            viewHolder.recvTime.setText(CommonUtils.timeStamp2Date(data.recvTime));
            if (data != null) {
                // A result of -1 means no background for this status, and the holder keeps its
                // previous background. The status text likewise stays unchanged when
                // getOrderStatus returns an empty string.
                int res = OrderManagerHelper.parseStatusResId(data.status);
                if (res != -1) {
                    viewHolder.orderStatus.setBackgroundDrawable(context.getResources().getDrawable(res));
                }
                String text = OrderManagerHelper.getOrderStatus(context, data);
                if (!TextUtils.isEmpty(text)) {
                    viewHolder.orderStatus.setText(text);
                }
            }
            // Pay type and total are set unconditionally, so they always reflect the current
            // order.
            viewHolder.payType.setText(OrderManagerHelper.getTradeType(context, data));
            viewHolder.totalAmount.setText(CommonUtils.formatAmount(data.totalAmount));

        } else if (entity instanceof BottomEntity) {
            BottomEntity msgEntity = (BottomEntity)entity;
            if (!TextUtils.isEmpty(msgEntity.mMsg)) {
                viewHolder.msgText.setText(msgEntity.mMsg);
            }
            // The footer entity keeps a reference to the gif view it is bound to.
            // removeProgressEntity and releaseGifView use that reference to stop or clear the same
            // animation later.
            if (viewHolder.gifImage != null) {
                msgEntity.mGifImageView = viewHolder.gifImage;
                msgEntity.mGifImageView.startAnimation();
            }
        } else if (entity instanceof ListEmptyEntity) {
            ListEmptyEntity emptyEntity = (ListEmptyEntity)entity;
            if (!TextUtils.isEmpty(emptyEntity.mMsg)) {
                viewHolder.msgText.setText(emptyEntity.mMsg);
            }
        } else if (entity instanceof SearchEmptyEntity) {
            SearchEmptyEntity searchEmptyEntity = (SearchEmptyEntity)entity;
            if (!TextUtils.isEmpty(searchEmptyEntity.mMsg)) {
                viewHolder.msgText.setText(searchEmptyEntity.mMsg);
            }
        } else if (entity instanceof UidOrderList.UidOrderResult) {
            UidOrderList.UidOrderResult data = (UidOrderList.UidOrderResult)entity;
            if (data.detail != null) {
                UidOrderList.UidOrderItemDetail[] detailInfo = data.detail;
                viewHolder.goodsAmount.setText("共 " + sumAmounts(detailInfo, 0) + " 件");
                if (detailInfo.length > 0) {
                    if (!TextUtils.isEmpty(detailInfo[0].name)) {
                        viewHolder.goodsName.setText(detailInfo[0].name);
                    } else {
                        viewHolder.goodsName.setText("");
                    }
                }
            }
            viewHolder.customerName.setText(data.customerName);
            viewHolder.mobile.setText(data.customerMobile);
            viewHolder.orderNo.setText(data.orderNo);
            viewHolder.recvTime.setText(CommonUtils.timeStamp2Date(data.recvTime));
            if (data != null) {
                int res = OrderManagerHelper.parseStatusResId(data.status);
                if (res != -1) {
                    viewHolder.orderStatus.setBackgroundDrawable(context.getResources().getDrawable(res));
                }
                String text = OrderManagerHelper.getOrderStatus(context, data);
                if (!TextUtils.isEmpty(text)) {
                    viewHolder.orderStatus.setText(text);
                }
            }
            viewHolder.payType.setText(OrderManagerHelper.getTradeType(context, data));
            viewHolder.totalAmount.setText(CommonUtils.formatAmount(data.totalAmount));
        }

        // Both tags carry the entity so the shared click listeners can tell which item was tapped.
        // Rows matching none of the branches above, such as NetworkErrorEntity, get only these
        // tags.
        viewHolder.setTag(entity);
        viewHolder.setRelativeLayoutTag(entity);
    }

    private void bindUidOrder(ItemRecycleViewHolder viewHolder, UidOrderList.UidOrderResult data) {
        // Unlike the matching branch in onBindViewHolder, an empty first goods name here leaves
        // the previous text in place.
        if (data.detail != null) {
            UidOrderList.UidOrderItemDetail[] detailInfo = data.detail;
            viewHolder.goodsAmount.setText("共 " + sumAmounts(detailInfo, 0) + " 件");
            if (detailInfo.length > 0) {
                if (!TextUtils.isEmpty(detailInfo[0].name)) {
                    viewHolder.goodsName.setText(detailInfo[0].name);
                }
            }
        }
        viewHolder.customerName.setText(data.customerName);
        viewHolder.mobile.setText(data.customerMobile);
        viewHolder.orderNo.setText(data.orderNo);
        viewHolder.recvTime.setText(CommonUtils.timeStamp2Date(data.recvTime));
        if (data != null) {
            int res = OrderManagerHelper.parseStatusResId(data.status);
            if (res != -1) {
                viewHolder.orderStatus.setBackgroundDrawable(context.getResources().getDrawable(res));
            }
            String text = OrderManagerHelper.getOrderStatus(context, data);
            if (!TextUtils.isEmpty(text)) {
                viewHolder.orderStatus.setText(text);
            }
        }
        viewHolder.payType.setText(OrderManagerHelper.getTradeType(context, data));
        viewHolder.totalAmount.setText(CommonUtils.formatAmount(data.totalAmount));
    }

    private void bindUidOrderStatus(ItemRecycleViewHolder viewHolder, UidOrderList.UidOrderResult data) {
        // Updates only the status label: background resource and text. Each is left as is when the
        // helper returns -1 or an empty string.
        if (data != null) {
            int res = OrderManagerHelper.parseStatusResId(data.status);
            if (res != -1) {
                viewHolder.orderStatus.setBackgroundDrawable(context.getResources().getDrawable(res));
            }
            String text = OrderManagerHelper.getOrderStatus(context, data);
            if (!TextUtils.isEmpty(text)) {
                viewHolder.orderStatus.setText(text);
            }
        }
    }

    /**
     * 更新商品数量(json格式)
     * 
     * @param viewHolder
     * @param json
     */
    private static void bindJsonGoods(ItemRecycleViewHolder viewHolder, String json) {
        // Null or empty JSON skips the update. Example: "[]" sets 共 0 件, then detailInfo[0] throws
        // and is caught, so the name keeps its earlier text. A non-numeric amount throws inside
        // sumAmounts before anything is set.
        if (!TextUtils.isEmpty(json)) {
            try {
                CustomerOrderList.CustomerOrderDetailInfo[] detailInfo = JsonUtils.fromJson(json,
                        CustomerOrderList.CustomerOrderDetailInfo[].class);
                if (detailInfo != null) {
                    viewHolder.goodsAmount.setText("共 " + sumAmounts(detailInfo, 0) + " 件");
                    viewHolder.goodsName.setText(detailInfo[0].name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindZhiDaOrder(ItemRecycleViewHolder viewHolder, ZhiDaOrderList.ZhiDaOrderInfo data) {
        // Binds the same fields as the ZhiDa branch of onBindViewHolder. The difference is that an
        // empty goods name, order number or mobile leaves the previous text rather than clearing
        // it.
        if (data.goodsList != null) {
            ZhiDaOrderList.ZhiDaGoodInfo[] detailInfo = data.goodsList;
            viewHolder.goodsAmount.setText("共 " + sumAmounts(detailInfo, 0) + " 件");
            if (detailInfo.length > 0) {
                if (!TextUtils.isEmpty(detailInfo[0].name)) {
                    viewHolder.goodsName.setText(detailInfo[0].name);
                }
            }
        }
        if (searchMode && !TextUtils.isEmpty(keyword)) {
            if (!TextUtils.isEmpty(data.orderNo)) {
                if (CommonUtils.keywordIndex(data.orderNo, keyword.trim()) >= 0) {
                    CharSequence title = CommonUtils.buildSpannableString(highlightColor, data.orderNo, keyword.trim());
                    viewHolder.orderNo.setText(title);
                } else {
                    viewHolder.orderNo.setText(data.orderNo);
                }
            }
            if (!TextUtils.isEmpty(data.customerMobile)) {
                if (CommonUtils.keywordIndex(data.customerMobile, keyword.trim()) >= 0) {
                    CharSequence title = CommonUtils.buildSpannableString(highlightColor, data.customerMobile, keyword.trim());
                    viewHolder.mobile.setText(title);
                } else {
                    viewHolder.mobile.setText(data.customerMobile);
                }
            }
        } else {
            viewHolder.orderNo.setText(data.orderNo);
            viewHolder.mobile.setText(data.customerMobile);
        }
        viewHolder.customerName.setText(data.customerName);
        viewHolder.recvTime.setText(CommonUtils.timeStamp2Date(data.recvTime));
        if (data != null) {
            int res = OrderManagerHelper.parseStatusResId(data.status);
            if (res != -1) {
                viewHolder.orderStatus.setBackgroundDrawable(context.getResources().getDrawable(res));
            }
            String text = OrderManagerHelper.getOrderStatus(context, data);
            if (!TextUtils.isEmpty(text)) {
                viewHolder.orderStatus.setText(text);
            }
        }
        viewHolder.payType.setText(OrderManagerHelper.getTradeType(context, data));
        viewHolder.totalAmount.setText(CommonUtils.formatAmount(data.totalAmount));
    }

    private void bindOrderStatus(ItemRecycleViewHolder viewHolder, ZhiDaOrderList.ZhiDaOrderInfo data) {
        // Same status update as bindUidOrderStatus, for ZhiDa orders.
        if (data != null) {
            int res = OrderManagerHelper.parseStatusResId(data.status);
            if (res != -1) {
                viewHolder.orderStatus.setBackgroundDrawable(context.getResources().getDrawable(res));
            }
            String text = OrderManagerHelper.getOrderStatus(context, data);
            if (!TextUtils.isEmpty(text)) {
                viewHolder.orderStatus.setText(text);
            }
        }
    }

    /**
     * 绑定查询是出现的关键字效果
     * 
     * @param viewHolder
     * @param data
     */
    private void bindKeywordHighlight(ItemRecycleViewHolder viewHolder, ZhiDaOrderList.ZhiDaOrderInfo data) {
        // keyword must be non-null here because trim is called on it. The inline path in
        // onBindViewHolder checks it with TextUtils.isEmpty first.
        if (!TextUtils.isEmpty(data.orderNo)) {
            if (CommonUtils.keywordIndex(data.orderNo, keyword.trim()) >= 0) {
                CharSequence title = CommonUtils.buildSpannableString(highlightColor, data.orderNo, keyword.trim());
                viewHolder.orderNo.setText(title);
            } else {
                viewHolder.orderNo.setText(data.orderNo);
            }
        }
        if (!TextUtils.isEmpty(data.customerMobile)) {
            if (CommonUtils.keywordIndex(data.customerMobile, keyword.trim()) >= 0) {
                CharSequence title = CommonUtils.buildSpannableString(highlightColor, data.customerMobile, keyword.trim());
                viewHolder.mobile.setText(title);
            } else {
                viewHolder.mobile.setText(data.customerMobile);
            }
        }
    }

    private static void bindSearchEmpty(ItemRecycleViewHolder viewHolder, SearchEmptyEntity data) {
        // An empty message keeps whatever text the layout or an earlier bind left.
        if (!TextUtils.isEmpty(data.mMsg)) {
            viewHolder.msgText.setText(data.mMsg);
        }
    }

    private static void bindListEmpty(ItemRecycleViewHolder viewHolder, ListEmptyEntity data) {
        if (!TextUtils.isEmpty(data.mMsg)) {
            viewHolder.msgText.setText(data.mMsg);
        }
    }

    private static void bindBottom(ItemRecycleViewHolder viewHolder, BottomEntity data) {
        // Same steps as the BottomEntity branch of onBindViewHolder.
        if (!TextUtils.isEmpty(data.mMsg)) {
            viewHolder.msgText.setText(data.mMsg);
        }
        if (viewHolder.gifImage != null) {
            data.mGifImageView = viewHolder.gifImage;
            data.mGifImageView.startAnimation();
        }
    }

    private static String sumAmounts(CustomerOrderList.CustomerOrderDetailInfo[] detail, int amount) {
        // Each amount string goes through Integer.parseInt, so a null or non-numeric amount throws
        // NumberFormatException. The int sum wraps past Integer.MAX_VALUE. amount is the starting
        // total, and every call here passes 0.
        for (int i = 0; i < detail.length; i++) {
            amount += Integer.parseInt(detail[i].amount);
        }
        return String.valueOf(amount);
    }

    private static String sumAmounts(ZhiDaOrderList.ZhiDaGoodInfo[] detail, int amount) {
        // Same summing, for ZhiDa goods entries.
        for (int i = 0; i < detail.length; i++) {
            amount += Integer.parseInt(detail[i].amount);
        }
        return String.valueOf(amount);
    }

    private static String sumAmounts(UidOrderList.UidOrderItemDetail[] detail, int amount) {
        // Same summing, for customer order detail entries.
        for (int i = 0; i < detail.length; i++) {
            amount += Integer.parseInt(detail[i].amount);
        }
        return String.valueOf(amount);
    }

    @Override
    public ItemRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and highlight color come from the parent, which covers the constructor that
        // takes no context.
        context = parent.getContext();
        highlightColor = context.getResources().getColor(R.color.customer_search_highlight_color);
        positionViews = new SparseArray<View>();
        int layoutResId = layoutResIdForType(viewType);
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        // rootView points at this new view for the lookup helpers until the next holder is
        // inflated.
        rootView = view;
        // The listeners are read now, so listeners set after a holder is created don't reach that
        // holder.
        return new ItemRecycleViewHolder(view, itemClickListener, itemLongClickListener);
    }

    private static int layoutResIdForType(int viewType) {
        // Values outside the five constants leave 0; getItemViewType only returns those constants.
        int layoutResId = 0;
        switch (viewType) {
        case VIEW_TYPE_NORMAL:
            layoutResId = R.layout.listview_order_list_item;
            break;
        case VIEW_TYPE_LIST_EMPTY:
            layoutResId = R.layout.order_widget_load_error_layout;
            break;
        case VIEW_TYPE_BOTTOM_VIEW:
            layoutResId = R.layout.order_widget_load_data_layout;
            break;
        case VIEW_TYPE_SEARCH_EMPTY:
            layoutResId = R.layout.order_widget_search_error_layout;
            break;
        case VIEW_TYPE_NETWORK_ERROR:
            layoutResId = R.layout.system_fragment_network_error_layout;
            break;
        default:
            break;
        }
        return layoutResId;
    }

    /**
     * Append items to the end of the list; clears the list when data is null.
     * 
     * @param data
     */
    public void appendData(List<ZhiDaEntity> data) {
        // Unlike addDataList, null here clears the list and still redraws, leaving an empty list.
        if (data != null) {
            if (dataList != null) {
                dataList.addAll(data);
            } else {
                dataList = data;
            }
        } else {
            if (dataList != null) {
                dataList.clear();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Add BottomViewItem, if it's already exits, do not add.
     *
     */
    public void addProgressEntity(boolean clear) {
        // With clear true, the list ends as just the footer. Otherwise the footer is appended
        // after existing rows, unless the last row already is a BottomEntity. Nothing happens, not
        // even a redraw, when dataList is null.
        if (dataList != null) {
            if (clear) {
                dataList.clear();
            }
            if (!hasProgressEntity()) {
                // The same progressEntity instance is reused every time, so its gif reference
                // persists across adds.
                dataList.add(progressEntity);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Remove the BottomViewItem from the end of the list
     */
    public void removeProgressEntity(boolean isNeedNotify) {
        // Removes a BottomEntity in the last slot, whichever instance it is, not only
        // progressEntity. Otherwise the list is unchanged.
        if (dataList != null && dataList.size() > 0) {
            int lastEntryIndex = dataList.size() - 1;
            if (dataList.get(lastEntryIndex) instanceof BottomEntity) {
                if (progressEntity.mGifImageView != null) {
                    // Stops the animation on the view progressEntity was last bound to, before the
                    // row goes away.
                    progressEntity.mGifImageView.stopAnimation();
                }
                dataList.remove(lastEntryIndex);
                // Passing false lets a caller remove the footer and add data before a single
                // redraw.
                if (isNeedNotify) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Release the gif view of the progress entity
     */
    public void releaseGifView() {
        // clear is called on the gif view without removing the row. progressEntity is set at
        // declaration and not reassigned in this class.
        if (progressEntity != null) {
            if (progressEntity.mGifImageView != null) {
                progressEntity.mGifImageView.clear();
            }
        }
    }

    /**
     * Determine whether the list's last item is BottomViewItem
     *
     * @return
     */
    public boolean hasProgressEntity() {
        // A null or empty list gives false. Only the last slot is checked, so a BottomEntity
        // elsewhere is not seen.
        boolean hasProgressEntity = false;
        if (dataList != null && dataList.size() > 0) {
            int lastEntryIndex = dataList.size() - 1;
            hasProgressEntity = dataList.get(lastEntryIndex) instanceof BottomEntity;
        }
        return hasProgressEntity;
    }

    public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {

        /**
         * The item's root, kept for the tag setters.
         */
        private View rootView;
        @ViewInject(R.id.itemOrderStatus)
        private TextView orderStatus;
        @ViewInject(R.id.itemOrderNo)
        private TextView orderNo;
        @ViewInject(R.id.itemOrderRecv_time)
        private TextView recvTime;
        @ViewInject(R.id.itemGoodsName)
        private TextView goodsName;
        @ViewInject(R.id.itemPayType)
        private TextView payType;
        @ViewInject(R.id.itemTotalAmount)
        private TextView totalAmount;
        @ViewInject(R.id.itemGoodsAmount)
        private TextView goodsAmount;
        @ViewInject(R.id.itemMobile)
        private TextView mobile;
        @ViewInject(R.id.itemCustomer)
        private TextView customerName;
        // 提示信息
        @ViewInject(R.id.tv_msg)
        private TextView msgText;
        @ViewInject(R.id.gif_image)
        private GifImageView gifImage;
        /**
         * Gets both listeners, like the root, so the same handlers fire from either view.
         */
        @ViewInject(R.id.itemCopyArea)
        private View copyArea;
        @ViewInject(R.id.empty_search_button)
        private Button emptySearchButton;

        public ItemRecycleViewHolder(View rootView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(rootView);
            this.rootView = rootView;
            // xUtils fills each @ViewInject field from rootView. A field whose id the inflated
            // layout lacks stays null, which is why copyArea and emptySearchButton are checked
            // before use.
            ViewUtils.inject(this, rootView);
            if (copyArea != null) {
                copyArea.setOnClickListener(clickListener);
                copyArea.setOnLongClickListener(longClickListener);
            }
            if (emptySearchButton != null) {
                // The empty-search button gets only the click listener.
                emptySearchButton.setOnClickListener(clickListener);
            }
            rootView.setOnClickListener(clickListener);
            rootView.setOnLongClickListener(longClickListener);
        }

        public void setTag(Object obj) {
            // Listeners read the bound entity back with getTag on the clicked root view.
            rootView.setTag(obj);
        }

        public void setRelativeLayoutTag(Object obj) {
            // Does nothing when the layout has no copy area.
            if (copyArea != null) {
                copyArea.setTag(obj);
            }

        }

    }

}
