/*
 * Maps the product save reply: data is an array of entries, each giving a mode string and a long
 * product id.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

/**
 * 保存商品
 */
public class SpuItemSaveResponse extends ZhiDaEntity {
    @JsonField("data")
    public SpuItemSaveEntity[] data;

    public static class SpuItemSaveEntity {
        @JsonField("mode")
        public String mode;
        @JsonField("product_id")
        public long productId;
    }
}
