/*
 * Maps the product detail reply. data is an array of product entities, each with scalar fields,
 * tag ids, images and a SKU list whose classes come from the param package. Most times, counts and
 * statuses arrive as strings here, unlike the int fields in CommodityListResponse, so they must be
 * parsed before any numeric use.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.bundle.commodity.param.ImageItemEntity;
import com.baidu.clouda.mobile.bundle.commodity.param.SkuItemEntity;
import com.baidu.clouda.mobile.bundle.commodity.param.TagIdEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonSource;

/**
 * 商品详情
 */
public class SpuItemGetResponse extends ZhiDaEntity {
    @JsonField("data")
    public SpuItemGetEntity[] data;

    public static class SpuItemGetEntity {
        @JsonField("barcode")
        public String barcode;
        @JsonField("brand")
        public String brand;
        @JsonField("create_time")
        public String createTime;
        /**
         * groupid is an int, the same type as GroupListEntity.groupid, so a product can be matched
         * against the group tree directly.
         */
        @JsonField("groupid")
        public int groupid;
        @JsonField("input_source")
        public int inputSource;
        @JsonField("lifespan")
        public String lifespan;
        @JsonField("limit_num")
        public String limitNum;
        /**
         * product_id is a long here, as in SpuItemSaveEntity and ZhidaCommodityProductInfo, so ids
         * from the list, detail and save replies compare without conversion.
         */
        @JsonField("product_id")
        public long productId;
        @JsonField("product_type")
        public String productType;
        @JsonField("publish_status")
        public String publishStatus;
        @JsonField("refund")
        public int refund;
        @JsonField("sale_end_time")
        public String saleEndTime;
        @JsonField("sale_num")
        public long saleNum;
        @JsonField("sale_start_time")
        public String saleStartTime;
        @JsonField("short_desc")
        public String shortDesc;
        @JsonField("stock")
        public String stock;
        @JsonField("freight")
        public String freight;
        @JsonField("third_id")
        public String thirdId;
        @JsonField("up_time")
        public String upTime;
        @JsonField("title")
        public String title;
        @JsonField("tag_ids")
        public TagIdEntity[] tagIds;
        @JsonField("images")
        public ImageItemEntity[] images;
        @JsonField("sku_list")
        public SkuItemEntity[] skuList;
        @JsonField("content")
        public String content;
        /**
         * appid is a String here, while TagItemUpdateParam sends it as an int.
         */
        @JsonField("appid")
        public String appid;
        @JsonSource
        public String jsonSource;
    }
}
