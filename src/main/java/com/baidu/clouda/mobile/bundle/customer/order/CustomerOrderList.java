/*
 * Describes a JSON order-list response as nested public fields. JsonUtils.JsonField gives the JSON
 * key where it differs from the field name. At the top level, error_no and data hold the status
 * and the payload. The payload holds a total and a values array of order records. A separate chain
 * of nested types describes one order's detail: CustomerOrderDetailInfo holds
 * CustomerOrderItemDetail, which holds an array of CustomerOrderItemCustomer. The annotation marks
 * the whole type as deprecated, so the compiler warns at each use.
 */
package com.baidu.clouda.mobile.bundle.customer.order;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

@Deprecated
public class CustomerOrderList extends ZhiDaEntity {

    /**
     * Holds one customer entry of an order item: name, ID card number, mobile number, code and
     * tour time, all as text.
     */
    public static class CustomerOrderItemCustomer {

        @JsonUtils.JsonField("customer_name")
        public String customerName;
        @JsonUtils.JsonField("id_card")
        public String idCard;
        @JsonUtils.JsonField("customer_mobile")
        public String customerMobile;
        @JsonUtils.JsonField("td_code")
        public String tdCode;
        @JsonUtils.JsonField("tour_time")
        public String tourTime;
    }

    /**
     * Holds the validity window, the customers and the refundable flag of an order item. Each of
     * these is kept as a String.
     */
    public static class CustomerOrderItemDetail {

        @JsonUtils.JsonField("expire_time")
        public String expireTime;
        @JsonUtils.JsonField("enable_time")
        public String enableTime;
        public CustomerOrderItemCustomer[] customer;
        @JsonUtils.JsonField("is_refundable")
        public String isRefundable;
    }

    /**
     * The price, the amount and the ids are strings, not numbers. Any arithmetic needs parsing
     * first, which can fail on bad text.
     */
    public static class CustomerOrderDetailInfo {

        public String price;
        @JsonUtils.JsonField("item_details")
        public CustomerOrderItemDetail itemDetails;
        public String amount;
        public String name;
        public String desc;
        @JsonUtils.JsonField("ticket_scope")
        public String ticketScope;
        public String url;
        @JsonUtils.JsonField("cat_id")
        public String catId;
        @JsonUtils.JsonField("item_no")
        public String itemNo;
        @JsonUtils.JsonField("item_id")
        public String itemId;

    }

    /**
     * Holds one order record from the values array. In this record, detail is a single String, not
     * a structured item type.
     */
    public static class CustomerOrderValuesList extends ZhiDaEntity {

        public String status;
        @JsonUtils.JsonField("order_type")
        public String orderType;
        public String remark;
        @JsonUtils.JsonField("customer_name")
        public String customerName;
        @JsonUtils.JsonField("customer_address")
        public String customerAddress;
        /**
         * The times and amounts in this record are kept as unparsed strings.
         */
        @JsonUtils.JsonField("pay_time")
        public String payTime;
        @JsonUtils.JsonField("business_status")
        public String businessStatus;
        public String uid;
        @JsonUtils.JsonField("total_amount")
        public String totalAmount;
        @JsonUtils.JsonField("recv_time")
        public String recvTime;
        @JsonUtils.JsonField("order_no")
        public String orderNo;
        @JsonUtils.JsonField("canceled_time")
        public String canceledTime;
        @JsonUtils.JsonField("paid_amount")
        public String paidAmount;
        public String name;
        public String detail;
        @JsonUtils.JsonField("arrive_time")
        public String arriveTime;
        @JsonUtils.JsonField("delivery_mode")
        public String deliverymode;
        public String id;
        @JsonUtils.JsonField("is_online")
        public String isOnline;
        @JsonUtils.JsonField("sp_np")
        public String spNo;
        @JsonUtils.JsonField("ticket_status")
        public String ticketStatus;
        @JsonUtils.JsonField("customer_mobile")
        public String customerMobile;
    }

    /**
     * The total arrives as text of its own and is not computed from values.length.
     */
    public static class CustomerOrderDataList extends ZhiDaEntity {

        public String total;
        public CustomerOrderValuesList[] values;
    }

    /**
     * The error code is also a String, so any comparison with a number needs parsing first.
     */
    @JsonUtils.JsonField("error_no")
    public String errorNo;
    public CustomerOrderDataList data;

}
