/*
 * Result of committing a coupon: the rule_id assigned to it and the recv_url string returned with
 * it.
 */
package com.baidu.clouda.mobile.bundle.coupon.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class CouponCommitResponse extends ZhiDaEntity{
    @JsonField("rule_id")
    public String ruleId;

    @JsonField("recv_url")
    public String recvUrl;
}
