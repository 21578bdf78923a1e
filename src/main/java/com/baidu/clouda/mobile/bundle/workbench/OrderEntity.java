/*
 * Holds one order row for display, keyed by orderId, which newEntity also uses as a string
 * resource id; two orders are equal when their ids match.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.content.Context;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataEntity;

public class OrderEntity extends DataEntity {

    public int orderId;
    public String orderDisplay;

    public int orderIconResId;
    public String orderDate;
    public String orderPayStatus;

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof OrderEntity) {
            OrderEntity other = (OrderEntity) o;
            result = other.orderId == orderId;
        } else {
            // Objects that are not orders fall back to the base class comparison.
            result = super.equals(o);
        }
        return result;
    }

    public static OrderEntity newEntity(Context context, int orderId, int orderIconResId) {
        OrderEntity entity = new OrderEntity();
        entity.orderId = orderId;
        // orderId must name a string resource; getString throws Resources.NotFoundException
        // otherwise.
        entity.orderDisplay = context.getString(orderId);

        entity.orderIconResId = orderIconResId;
        // The pay status reuses the display text, and the date is a fixed resource string.
        entity.orderPayStatus = entity.orderDisplay;
        entity.orderDate = context.getString(R.string.order_last_week);
        return entity;
    }
}
