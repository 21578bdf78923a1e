/*
 * Holds a main title and a subtitle for one customer info field, with factories that take each
 * title as a literal string or as a string resource id. The class also declares integer codes for
 * visitor channels and an enum of info field keys. Neither is used by the factories, which only
 * fill the two titles.
 */
package com.baidu.clouda.mobile.bundle.customer.entity;

import android.content.Context;

import com.baidu.clouda.mobile.manager.data.DataEntity;

public class CustomerFieldEntity extends DataEntity {

    /* 访客渠道字段 */
    public static final int CHANNEL_ORDER = 1;
    public static final int CHANNEL_COMMENT = 2;
    public static final int CHANNEL_SUBSCRIBE = 3;
    public static final int CHANNEL_PRAISE = 4;
    public static final int CHANNEL_PHONE = 5;
    public static final int CHANNEL_MESSAGE = 6;
    public static final int CHANNEL_QIAO = 7;
    public static final int CHANNEL_FOLLOW = 8;
    public static final int CHANNEL_CARD = 10;

    /**
     * Each constant is written in lowercase with underscores, and name() returns it exactly as
     * written, so renaming a constant changes that string.
     */
    public enum CustomerInfoType {

        is_follow_user,

        follow_add_time,

        region_addr,

        at_zhida_count,

        im_count,

        im_last_time,

        order_count,

        order_paid_count,

        order_paid_total_amount,

        channel,

        join_time,
    }

    public String mainTitle;
    public String subTitle;

    public static CustomerFieldEntity newEntity(String mainTitle, String subTitle) {
        CustomerFieldEntity entity = new CustomerFieldEntity();
        entity.mainTitle = mainTitle;
        entity.subTitle = subTitle;
        return entity;
    }

    /**
     * Unlike CustomerDistributeEntity's resource factory, this one does not check the context, so
     * a null context throws NullPointerException. An unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public static CustomerFieldEntity newEntity(Context context, int mainTitleId, String subTitle) {
        CustomerFieldEntity entity = new CustomerFieldEntity();
        entity.mainTitle = context.getString(mainTitleId);
        entity.subTitle = subTitle;
        return entity;
    }

    public static CustomerFieldEntity newEntity(Context context, int mainTitleId, int subTitleId) {
        CustomerFieldEntity entity = new CustomerFieldEntity();
        entity.mainTitle = context.getString(mainTitleId);
        entity.subTitle = context.getString(subTitleId);
        return entity;
    }
}
