/*
 * Maps one shop binding's settlement reply as a flat object. goods type, sp_no and sp_sk sit at
 * the top, and the open-shop settings and pay-type flags sit in two nested objects.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

/**
 * 获取空间绑定小店的分账列表
 */
public class SpNoListGetResponse extends ZhiDaEntity {
    @JsonField("goods_type")
    public int goodsType;
    @JsonField("open_shop_data")
    public OpenShopEntity openShop;
    @JsonField("pay_type")
    public PayTypeEntity payType;
    @JsonField("sp_no")
    public long spNo;
    @JsonField("sp_sk")
    public String spSk;

    public static class PayTypeEntity {
        public int downline;
        public int online;
    }

    public static class OpenShopEntity {
        public int pickup;
        public int shop;
        @JsonField("delivery_type")
        public String deliType;
        @JsonField("goods_type")
        public long goodsType;
    }
}
