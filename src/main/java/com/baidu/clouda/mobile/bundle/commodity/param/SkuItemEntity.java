/*
 * One SKU's JSON fields: number, spec pairs, prices, stock and product serial, with no constructor
 * or serializer of its own.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class SkuItemEntity {
    @JsonUtils.JsonField("sp_no")
    public long spNo;
    /**
     * Serialized as an array of spec name/value objects.
     */
    @JsonUtils.JsonField("spec")
    public SpecItemEntity[] spec;
    @JsonUtils.JsonField("price")
    public long price;
    @JsonUtils.JsonField("orig_price")
    public long origPrice;
    @JsonUtils.JsonField("stock")
    public int stock;
    @JsonUtils.JsonField("product_sn")
    public String productSn;
    
}
