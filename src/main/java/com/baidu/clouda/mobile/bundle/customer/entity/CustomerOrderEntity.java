/*
 * Holds one order row: an item id, a main title, a subtitle and a drawable resource id for the
 * subtitle. The two factories differ only in whether that drawable id is given.
 */
package com.baidu.clouda.mobile.bundle.customer.entity;

import com.baidu.clouda.mobile.manager.data.DataEntity;

public class CustomerOrderEntity extends DataEntity {

    /**
     * Starts at -1 when built with new directly. Both factories overwrite it.
     */
    public int itemId = -1;
    public String mainTitle;
    public String subTitle;
    public int subDrawableId;

    public static CustomerOrderEntity newEntity(int itemId, String title, 
    		String subTitle) {
        CustomerOrderEntity entity = new CustomerOrderEntity();
        entity.itemId = itemId;
        entity.mainTitle = title;
        entity.subTitle = subTitle;
        // This sets the same value as the int default, 0.
        entity.subDrawableId = 0;
        return entity;
    }
    
    public static CustomerOrderEntity newEntity(int itemId, String title, 
    		String subTitle, int drawableId) {
        CustomerOrderEntity entity = new CustomerOrderEntity();
        entity.itemId = itemId;
        entity.mainTitle = title;
        entity.subTitle = subTitle;
        entity.subDrawableId = drawableId;
        return entity;
    }
}
