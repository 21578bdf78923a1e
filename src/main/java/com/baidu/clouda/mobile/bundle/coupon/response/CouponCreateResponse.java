/*
 * Result of a coupon creation call, holding only the rule_id string; no other response keys are
 * mapped in this class.
 */
package com.baidu.clouda.mobile.bundle.coupon.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class CouponCreateResponse extends ZhiDaEntity{
    @JsonField("rule_id")
    public String ruleId;
}
