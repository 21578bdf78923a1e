/*
 * Holds the current filter criteria for a customer list: follow, IM and order status, a two-level
 * region, a group and an order amount range. Construction and reset() start every criterion at its
 * "all" value. update() copies a whole filter, and updateStatus() applies one chosen
 * FilterStatusEntity option to the matching field. The constants carry JsonUtils.JsonIgnore, while
 * the instance fields do not.
 */
package com.baidu.clouda.mobile.bundle.customer.entity;

import com.baidu.clouda.mobile.utils.JsonUtils;

/**
 * 客户:筛选条件
 *
 */
public class CustomerFilterEntity {

    //关注状态
    @JsonUtils.JsonIgnore
    public static final int FOLLOW_STATUS_ALL = 0;
    @JsonUtils.JsonIgnore
    public static final int FOLLOW_STATUS_DONE = 1;
    @JsonUtils.JsonIgnore
    public static final int FOLLOW_STATUS_NO = 2;

    //访客状态
    @JsonUtils.JsonIgnore
    public static final int IM_STATUS_ALL = 0;
    @JsonUtils.JsonIgnore
    public static final int IM_STATUS_NO = 1;
    @JsonUtils.JsonIgnore
    public static final int IM_STATUS_DONE = 2;

    //下单状态
    @JsonUtils.JsonIgnore
    public static final int ORDER_STATUS_ALL = 0;
    @JsonUtils.JsonIgnore
    public static final int ORDER_STATUS_NOT_PLACE = 1;
    @JsonUtils.JsonIgnore
    public static final int ORDER_STATUS_NOT_PAY = 2;
    @JsonUtils.JsonIgnore
    public static final int ORDER_STATUS_PAYED_ONCE = 3;
    @JsonUtils.JsonIgnore
    public static final int ORDER_STATUS_PAYED_MANY = 4;

    //地域
    @JsonUtils.JsonIgnore
    public static final int REGION_ALL = -1;
    @JsonUtils.JsonIgnore
    public static final int REGION_OTHER = 0;

    //分组
    @JsonUtils.JsonIgnore
    public static final int GROUP_ALL = -1;
    @JsonUtils.JsonIgnore
    public static final int GROUP_OTHER = 0;

    public int followStatus;
    public int imStatus;
    public int orderStatus;
    /**
     * Two region levels are kept apart. Both are -1 after reset(), and updateStatus() never
     * changes either of them.
     */
    public int regionL1;
    public int regionL2;
    public int groupId;
    public String orderAmountRange; //订单金额

    public CustomerFilterEntity() {
        reset();
    }

    /**
     * A null source gives the same state as the no-argument constructor, not an all-zero filter,
     * because zero would mean "other" for region and group.
     */
    public CustomerFilterEntity(CustomerFilterEntity filter) {
        if (filter != null) {
            update(filter);
        } else {
            reset();
        }
    }

    /**
     * Copies all seven fields, so the result matches the source field for field. A null argument
     * leaves this filter unchanged rather than resetting it.
     */
    public void update(CustomerFilterEntity filter) {
        if (filter != null) {
            this.followStatus = filter.followStatus;
            this.imStatus = filter.imStatus;
            this.orderStatus = filter.orderStatus;
            this.regionL1 = filter.regionL1;
            this.regionL2 = filter.regionL2;
            this.groupId = filter.groupId;
            this.orderAmountRange = filter.orderAmountRange;
        }
    }

    public void reset() {
        this.followStatus = FOLLOW_STATUS_ALL;
        this.imStatus = IM_STATUS_ALL;
        this.orderStatus = ORDER_STATUS_ALL;
        this.regionL1 = REGION_ALL;
        this.regionL2 = REGION_ALL;
        this.groupId = GROUP_ALL;
        // Empty means no amount range: a null one would come back from the JSON the filter travels
        // in as the text "null".
        this.orderAmountRange = "";
    }

    //更新筛选条件
    public void updateStatus(FilterStatusEntity filter) {
        // A null option is ignored. Example: an option of type FILTER_STATUS_ORDER with code 2
        // sets orderStatus to ORDER_STATUS_NOT_PAY and leaves every other field as it was.
        if (filter != null) {
            switch (filter.getItemType()) {
                case FilterStatusEntity.FILTER_STATUS_FOLLOW:
                    this.followStatus = filter.getItemCode();
                    break;
                case FilterStatusEntity.FILTER_STATUS_IM:
                    this.imStatus = filter.getItemCode();
                    break;
                case FilterStatusEntity.FILTER_STATUS_ORDER:
                    this.orderStatus = filter.getItemCode();
                    break;
                // FILTER_STATUS_REGION_L1 and FILTER_STATUS_REGION_L2 have no case here. Options
                // of those types fall through the switch and change nothing.
                case FilterStatusEntity.FILTER_STATUS_GROUP:
                    this.groupId = filter.getItemCode();
                    break;
            }
        }
    }
}
