/*
 * Holds an order summary with the total amount and order count, both kept as unparsed strings.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaGetOrderAppInfo extends ZhiDaEntity {
    @JsonUtils.JsonField("amount")
    public String amount;// 总额
    @JsonUtils.JsonField("total")
    public String total;// 总次数
}
