/*
 * Row data for a customer order card: an item id, a main title, a subtitle and an optional
 * subtitle drawable id, created through two static factories.
 */
package com.baidu.clouda.mobile.bundle.customer.order;

import com.baidu.clouda.mobile.manager.data.DataEntity;

public class CustomerOrderCard extends DataEntity {
    /**
     * Stays -1 only for an instance that was not made by a factory; both factories overwrite it.
     */
    public int itemId = -1;
    public String mainTitle;
    public String subTitle;
    public int subDrawableId;

    public static CustomerOrderCard newEntity(int itemId, String mainTitle, String subTitle) {
        CustomerOrderCard card = new CustomerOrderCard();
        card.itemId = itemId;
        card.mainTitle = mainTitle;
        card.subTitle = subTitle;
        // The three-argument form leaves the drawable id at 0, the same as the field's default.
        card.subDrawableId = 0;
        return card;
    }

    public static CustomerOrderCard newEntity(int itemId, String mainTitle, String subTitle, int subDrawableId) {
        CustomerOrderCard card = new CustomerOrderCard();
        card.itemId = itemId;
        card.mainTitle = mainTitle;
        card.subTitle = subTitle;
        card.subDrawableId = subDrawableId;
        return card;
    }
}
