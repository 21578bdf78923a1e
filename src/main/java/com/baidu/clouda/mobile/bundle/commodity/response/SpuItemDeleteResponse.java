/*
 * Maps the product delete reply: a request_id plus a data array whose entries each carry one flag
 * string.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

/**
 * 删除产品
 */
public class SpuItemDeleteResponse extends ZhiDaEntity {
    @JsonField("data")
    public SpuItemDeleteEntity[] data;
    @JsonField("request_id")
    public String requestId;

    public static class SpuItemDeleteEntity extends ZhiDaEntity {
        public String flag;
    }
}
