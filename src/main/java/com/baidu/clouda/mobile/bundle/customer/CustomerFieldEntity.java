/*
 * Holds the title and subtitle pair for one customer field. Three static factories build it: one
 * takes both texts directly, and the others resolve one or both texts from string resource ids
 * through the given Context. The class also declares the kinds of customer info as an enum.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.content.Context;

import com.baidu.clouda.mobile.manager.data.DataEntity;

public class CustomerFieldEntity extends DataEntity {
    public String mainTitle;
    public String subTitle;

    public static CustomerFieldEntity newEntity(String mainTitle, String subTitle) {
        CustomerFieldEntity entity = new CustomerFieldEntity();
        entity.mainTitle = mainTitle;
        entity.subTitle = subTitle;
        return entity;
    }

    public static CustomerFieldEntity newEntity(Context context, int resTitleId, String subTitle) {
        CustomerFieldEntity entity = new CustomerFieldEntity();
        entity.mainTitle = context.getString(resTitleId);
        entity.subTitle = subTitle;
        return entity;
    }

    public static CustomerFieldEntity newEntity(Context context, int restitleId, int resSubtitleId) {
        CustomerFieldEntity entity = new CustomerFieldEntity();
        entity.mainTitle = context.getString(restitleId);
        entity.subTitle = context.getString(resSubtitleId);
        return entity;
    }

    /**
     * The constants are lower snake case, so name() returns exactly those strings.
     */
    public static enum CustomerInfoType {
        is_follow_user,
        follow_add_time,
        region_addr,
        at_zhida_count,
        im_count,
        im_last_time,
        order_count,
        order_paid_count,
        order_paid_total_amount;
    }
}
