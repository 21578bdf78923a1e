/*
 * Describes a JSON response listing the orders for a user id. At the top level, error_code and
 * error_msg carry the status, and result_list holds the orders. Each UidOrderResult holds
 * order-level fields plus a detail array of UidOrderItemDetail line items.
 */
package com.baidu.clouda.mobile.bundle.customer.order;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

public class UidOrderList extends ZhiDaEntity {

    /**
     * Holds one line item of an order. The price, the amount and the ids are kept as text.
     */
    public static class UidOrderItemDetail {

        public String price;
        public String amount;
        public String name;
        public String desc;
        @JsonUtils.JsonField("sp_no")
        public String spNo;
        @JsonUtils.JsonField("cat_id")
        public String catId;
        @JsonUtils.JsonField("app_id")
        public String appId;
        @JsonUtils.JsonField("item_id")
        public String itemId;

    }

    public static class UidOrderResult extends ZhiDaEntity {

        public String status;
        public String name;
        @JsonUtils.JsonField("customer_name")
        public String customerName;
        @JsonUtils.JsonField("pay_time")
        public String payTime;
        public String uid;
        @JsonUtils.JsonField("total_amount")
        public String totalAmount;
        @JsonUtils.JsonField("recv_time")
        public String recvTime;
        @JsonUtils.JsonField("order_no")
        public String orderNo;
        /**
         * Unlike CustomerOrderValuesList, where detail is a String, detail here is an array of
         * structured line items.
         */
        public UidOrderItemDetail[] detail;
        public String id;
        @JsonUtils.JsonField("is_online")
        public String isOnline;
        @JsonUtils.JsonField("customer_mobile")
        public String customerMobile;
    }

    /**
     * The error code is text. Comparing it with a numeric code needs parsing or a string match.
     */
    @JsonUtils.JsonField("error_code")
    public String errorCode;
    @JsonUtils.JsonField("error_msg")
    public String errorMsg;
    @JsonUtils.JsonField("result_list")
    public UidOrderResult[] resultList;
}
