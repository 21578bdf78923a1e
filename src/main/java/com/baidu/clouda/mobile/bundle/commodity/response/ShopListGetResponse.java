/*
 * Maps the reply that lists the shops linked to a space. data is an array of groups, each with its
 * own shop list, total and has_more flag, and the reply also has a top-level request_id.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

/**
 * 获取空间关联的小店列表
 */
public class ShopListGetResponse extends ZhiDaEntity {
    @JsonField("data")
    public ShopItemGroup[] data;
    @JsonField("request_id")
    public String requestId;

    public static class ShopItemGroup {
        @JsonField("list")
        public ShopItemEntity[] list;
        @JsonField("total")
        public int total;
        @JsonField("has_more")
        public boolean hasMore;
    }

    public static class ShopItemEntity {
        @JsonField("name")
        public String name;
        @JsonField("product_type")
        public int productType;
        /**
         * sp_no is a long here, the same type as sp_no in SpNoListGetResponse.
         */
        @JsonField("sp_no")
        public long spNo;
        @JsonField("open_shop")
        public int openShop;
    }
}
