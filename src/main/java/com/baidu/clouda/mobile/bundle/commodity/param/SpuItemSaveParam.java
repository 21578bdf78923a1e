/*
 * The JSON fields of a full item save: title, status, images, group, content, schedule, SKUs,
 * tags, limits, refund and freight, all public and filled by the caller. It has no constructor or
 * toData, so callers serialize it themselves.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class SpuItemSaveParam {
    
    @JsonUtils.JsonField("appid")
    public int appid;
    
    @JsonUtils.JsonField("third_id")
    public String thirdId;
    
    @JsonUtils.JsonField("title")
    public String title;

    @JsonUtils.JsonField("publish_status")
    public String publishStatus;

    /**
     * Serialized as nested image objects; their disk values are not written.
     */
    @JsonUtils.JsonField("images")
    public ImageItemEntity[] images;
    
    @JsonUtils.JsonField("groupid")
    public int groupid;
    
    @JsonUtils.JsonField("content")
    public String content;

    @JsonUtils.JsonField("product_type")
    public int productType;

    @JsonUtils.JsonField("lifespan")
    public String lifespan;
    
    @JsonUtils.JsonField("sale_start_time")
    public String saleStartTime;
    
    @JsonUtils.JsonField("sale_end_time")
    public String saleEndTime;
    
    /**
     * Nested SKU objects, each carrying its own spec array.
     */
    @JsonUtils.JsonField("sku_list")
    public SkuItemEntity[] skuList;
    
    @JsonUtils.JsonField("tag_ids")
    public long[] tagIds;
    
    @JsonUtils.JsonField("limit_num")
    public String limitNum;
    
    @JsonUtils.JsonField("refund")
    public int refund;
    
    @JsonUtils.JsonField("freight")
    public String freight;
    
    @JsonUtils.JsonField("input_source")
    public int inputSource;
    
    /**
     * Status codes are strings so they can go straight into the String publishStatus field.
     */
    public static final String PUBLISH_STATUS_UP = "100";
    
    public static final String PUBLISH_STATUS_DOWN = "101";
    
}
