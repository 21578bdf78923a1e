/*
 * Models an order-list response as a tree of plain records: the list holds ZhiDaOrderInfo entries,
 * each order holds an array of ZhiDaGoodInfo items, each item holds one ZhiDaGoodItemDetail, and
 * that detail holds an array of ZhiDaGoodItemCustomer entries. Every leaf value, including
 * amounts, counts, flags and times, is a String, so callers do any parsing or formatting.
 * ZhiDaOrderInfoDetail in the same package builds on ZhiDaOrderInfo by adding a refund time.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class ZhiDaOrderList extends ZhiDaEntity {

    /**
     * Kept as a string, so a count must be parsed by the caller before arithmetic.
     */
    public String total; // 总条数

    /**
     * Carries no JsonField annotation, unlike the annotated fields below.
     */
    public String status;

    /**
     * Null until assigned; code walking the tree must check each array level, since none is
     * initialised here.
     */
    @JsonField(value = "result_list")
    public ZhiDaOrderInfo[] resultList; // 订单信息列表

    // 订单信息
    public static class ZhiDaOrderInfo extends ZhiDaEntity {

        /**
         * Fields of one order; ZhiDaOrderInfoDetail inherits all of them.
         */
        @JsonField(value = "id")
        public String id;

        @JsonField(value = "order_no")
        public String orderNo;

        @JsonField(value = "customer_name")
        public String customerName;

        @JsonField(value = "customer_mobile")
        public String customerMobile;

        @JsonField(value = "customer_address")
        public String customerAddress;

        @JsonField(value = "status")
        public String status;

        /**
         * Order amounts and discounts are separate strings; nothing here checks how they relate or
         * computes one from the others.
         */
        @JsonField(value = "total_amount")
        public String totalAmount;

        @JsonField(value = "coupon_discount_amount")
        public String couponDiscountAmount;

        @JsonField(value = "sp_total_discount")
        public String spTotalDiscount;

        @JsonField(value = "decrease_amount")
        public String decreaseAmount;

        @JsonField(value = "paid_amount")
        public String paidAmount;

        @JsonField(value = "use_coupon")
        public String useCoupon;

        @JsonField(value = "coupons")
        public String coupons;

        @JsonField(value = "promotion_type")
        public String promotionType;

        /**
         * All order timestamps are raw strings with no parsing or format check in this class.
         */
        @JsonField(value = "recv_time")
        public String recvTime;

        @JsonField(value = "submit_time")
        public String submitTime;

        @JsonField(value = "expire_time")
        public String expireTime;

        @JsonField(value = "pay_time")
        public String payTime;

        @JsonField(value = "canceled_time")
        public String canceledTime;

        @JsonField(value = "is_online")
        public String isOnline;

        /**
         * Its annotated key is camelCase, while every other key in this file uses underscores.
         */
        @JsonField(value = "isCanClose")
        public String isCanClose; //是否支持关单

        /**
         * Each element is one item of this order; its details and customers nest below it.
         */
        @JsonField(value = "goods_list")
        public ZhiDaGoodInfo[] goodsList; //商品列表
    }

    // 商品信息
    public static class ZhiDaGoodInfo extends ZhiDaEntity {

        /**
         * Fields of one item within an order.
         */
        @JsonField(value = "item_id")
        public String itemId;

        @JsonField(value = "cat_id")
        public String catId;

        @JsonField(value = "name")
        public String name;

        @JsonField(value = "price")
        public String price;

        @JsonField(value = "amount")
        public String amount;

        @JsonField(value = "desc")
        public String desc;

        /**
         * Refunded and used quantities are strings beside amount, and nothing here checks them
         * against each other.
         */
        @JsonField(value = "refunded_num")
        public String refundedNum;

        @JsonField(value = "used_num")
        public String usedNum;

        /**
         * A single object rather than an array, unlike the other nested levels.
         */
        @JsonField(value = "item_details")
        public ZhiDaGoodItemDetail itemDetails;      //商品详细信息

    }

    // 商品详细信息
    public static class ZhiDaGoodItemDetail extends ZhiDaEntity {

        /**
         * Validity window and refund flag for one item, plus the customers attached to it.
         */
        @JsonField(value = "enable_time")
        public String enableTime; //生效时间

        /**
         * Uses the same expire_time key as ZhiDaOrderInfo, but at the item level.
         */
        @JsonField(value = "expire_time")
        public String expireTime; //失效时间

        @JsonField(value = "is_refundable")
        public String isRefundable; //是否可退款

        /**
         * May hold several customers for one item.
         */
        @JsonField(value = "customer")
        public ZhiDaGoodItemCustomer[] customer;
    }

    // 商品客户详细信息
    public static class ZhiDaGoodItemCustomer extends ZhiDaEntity {

        /**
         * Per-customer data for one item; all fields are strings.
         */
        @JsonField(value = "customer_name")
        public String customerName; //客户姓名

        @JsonField(value = "customer_mobile")
        public String customerMobile; //客户手机号

        @JsonField(value = "id_card")
        public String idCard; //客户身份证号

        @JsonField(value = "tour_time")
        public String tourTime; //出游时间

        @JsonField(value = "td_code")
        public String tdCode; //客户出游二维码

    }

}
