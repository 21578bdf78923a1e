/*
 * Adapter that renders an order's goods lines as recycler rows, showing amount, name and formatted
 * price for each. Each holder injects its three text views from the row layout. replaceData
 * refills the list in place, or copies the given list when the adapter holds none, and then
 * notifies the view.
 */
package com.baidu.clouda.mobile.bundle.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderList;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OrderListDetailRecyclerAdapter extends
        RecyclerView.Adapter<OrderListDetailRecyclerAdapter.ItemRecycleViewHolder> {

    private Context context;

    /**
     * This initializer is overwritten by the constructor argument, so the field can be null until
     * replaceData is first called with a list.
     */
    private List<ZhiDaOrderList.ZhiDaGoodInfo> goodsList = new ArrayList<ZhiDaOrderList.ZhiDaGoodInfo>();

    public OrderListDetailRecyclerAdapter(List<ZhiDaOrderList.ZhiDaGoodInfo> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * A null argument is ignored and leaves the current rows unchanged.
     */
    public void replaceData(List<ZhiDaOrderList.ZhiDaGoodInfo> goodsList) {
        if (null != goodsList) {
            if (null != this.goodsList) {
                this.goodsList.clear();
                this.goodsList.addAll(goodsList);
            } else {
                // 复制一份，保证后续可以清空并重新填充
                this.goodsList = new ArrayList<ZhiDaOrderList.ZhiDaGoodInfo>(goodsList);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the recycler binds nothing before the first
        // replaceData.
        return null != goodsList ? goodsList.size() : 0;
    }

    public ZhiDaOrderList.ZhiDaGoodInfo getItem(int position) {
        return null != goodsList ? goodsList.get(position) : null;
    }

    @Override
    public void onBindViewHolder(final ItemRecycleViewHolder holder, int position) {
        // Reads the list directly; it is only called for positions below getItemCount, which is 0
        // while the list is null.
        ZhiDaOrderList.ZhiDaGoodInfo item = goodsList.get(position);
        if (null != item) {
            // 订单商品数量
            // @formatter:off
            holder.amountView.setText("X" + item.amount);
            // @formatter:on
            // 订单商品名称
            holder.nameView.setText(item.name);
            // 订单商品单价
            holder.priceView.setText(CommonUtils.formatAmount(item.price));

        }
    }

    @Override
    public ItemRecycleViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // Keeps the parent's context, taken from the latest holder creation.
        context = parent.getContext();
        // @formatter:off
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.listview_order_goods_list_item, parent, false);
        // @formatter:on
        ItemRecycleViewHolder itemViewHolder = new ItemRecycleViewHolder(itemView);
        return itemViewHolder;
    }

    public static class ItemRecycleViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        @ViewInject(R.id.itemGoodsPrice)
        private TextView priceView;

        @ViewInject(R.id.itemGoodsAmount)
        private TextView amountView;

        @ViewInject(R.id.itemGoodsName)
        private TextView nameView;


        public ItemRecycleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ViewUtils.inject(this, itemView);

        }

        /**
         * Stores the tag on the row's root view, which is the itemView given to the constructor.
         */
        public void setTag(Object tag) {
            rootView.setTag(tag);
        }
    }

}
