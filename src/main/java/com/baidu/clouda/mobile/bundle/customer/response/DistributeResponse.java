/*
 * Maps a JSON response into four breakdowns (region, follow status, order count, order amount) and
 * an overall total string. Each breakdown holds a list of code/name/value entries with its own
 * maximum amount and integer total. Fields are filled through their JsonUtils.JsonField keys, so
 * each annotation string must match its JSON key exactly.
 */
package com.baidu.clouda.mobile.bundle.customer.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

public class DistributeResponse extends ZhiDaEntity {

    public static class DisListEntity {
        @JsonUtils.JsonField("code")
        public String code;
        @JsonUtils.JsonField("name")
        public String name;
        @JsonUtils.JsonField("value")
        public String value;
    }

    public static class DisResponseEntity {
        @JsonUtils.JsonField("list")
        public DisListEntity[] list;
        @JsonUtils.JsonField("max_amount")
        public String maxAmount;
        @JsonUtils.JsonField("total")
        public int total;
    }

    @JsonUtils.JsonField("region")
    public DisResponseEntity region;
    @JsonUtils.JsonField("follow_status")
    public DisResponseEntity followStatus;
    @JsonUtils.JsonField("order_count")
    public DisResponseEntity orderCount;
    @JsonUtils.JsonField("order_amount")
    public DisResponseEntity orderAmount;
    @JsonUtils.JsonField("total")
    public String total;
}
