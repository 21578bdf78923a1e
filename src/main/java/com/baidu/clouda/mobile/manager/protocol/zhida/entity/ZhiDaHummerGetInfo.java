/*
 * Models a summary statistics response whose data object holds nine string figures. getDataByType
 * maps each HummerType constant to one of those fields. It returns the caller's default when
 * either the type or the data is missing.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaHummerGetInfo extends ZhiDaEntity {
    /**
     * The constants serve only as switch labels in getDataByType; order_count and total_amount map
     * to the camelCase fields orderCount and totalAmount.
     */
    public static enum HummerType {
        uv,
        pv,
        at,
        ask,
        order_count,
        total_amount,
        couponPV,
        couponRecvAmount,
        couponCheckAmount;
    }

    public ZhiDaHummerData data;

    public String success;

    public String info;

    /**
     * 根据不同的类型获取的统计数据
     * 
     * @param type 数据类型
     * @param defaultResult
     *            无数据时返回的默认值
     * @return 对应类型的值
     */
    public String getDataByType(final HummerType type, final String defaultResult) {
        // Returns defaultResult only when type or data is null. A field that is present but itself
        // null is returned as null, not replaced by the default; for example, data with uv unset
        // and type uv gives null.
        if (type == null || data == null) {
            return defaultResult;
        }
        switch (type) {
            case uv:
                return data.uv;
            case pv:
                return data.pv;
            case couponRecvAmount:
                return data.couponRecvAmount;
            case couponCheckAmount:
                return data.couponCheckAmount;
            case couponPV:
                return data.couponPV;
            case at:
                return data.at;
            case ask:
                return data.ask;
            case order_count:
                return data.orderCount;
            case total_amount:
                return data.totalAmount;
            default:
                return defaultResult;
        }
    }

    /**
     * 默认的统计数据
     */
    public static class ZhiDaHummerData extends ZhiDaEntity {
        public String uv;
        public String pv;
        public String at;
        public String ask;
        @JsonUtils.JsonField("order_count")
        public String orderCount;
        @JsonUtils.JsonField("total_amount")
        public String totalAmount;
        @JsonUtils.JsonField("coupon_pv")
        public String couponPV;
        /**
         * couponRecvAmount and couponCheckAmount are tagged with the keys recv_num and check_num
         * rather than keys shaped like their field names.
         */
        @JsonUtils.JsonField("recv_num")
        public String couponRecvAmount;
        @JsonUtils.JsonField("check_num")
        public String couponCheckAmount;
    }
}
