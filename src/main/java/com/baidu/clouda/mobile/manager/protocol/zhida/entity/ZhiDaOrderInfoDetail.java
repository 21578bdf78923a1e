/*
 * Order info record extended with one extra annotated refund-time field.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class ZhiDaOrderInfoDetail extends ZhiDaOrderList.ZhiDaOrderInfo {

    @JsonField(value = "refund_time")
    public String refundTime;

}
