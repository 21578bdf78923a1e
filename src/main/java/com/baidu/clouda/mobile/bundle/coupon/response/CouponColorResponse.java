/*
 * Holds a coupon color palette given in two notations, one object under the rgb key and one under
 * hex, each with six color slots.
 */
package com.baidu.clouda.mobile.bundle.coupon.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class CouponColorResponse extends ZhiDaEntity {

    @JsonField("rgb")
    public ColorResponse rgbEntity;

    @JsonField("hex")
    public ColorResponse hexEntity;

    /**
     * One six-slot shape serves both notations, so callers choose rgbEntity or hexEntity for the
     * format they need.
     */
    public static class ColorResponse {
        public String color001;
        public String color002;
        public String color003;
        public String color004;
        public String color005;
        public String color006;
    }
}
