/*
 * Maps the commodity list reply in layers. The top level has code, msg and a data object. That
 * object holds the product array read from "list", the tag entries read from "tag_names", and the
 * paging totals. Each product also holds its own image array, so parsing goes from response to
 * info, then to products, then to images.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

/**
 * 获取商品列表接口
 */
public class CommodityListResponse extends ZhiDaEntity {
    public int code;
    public String msg;
    public ZhidaCommodityInfo data;

    /**
     * 商品内容实体
     */
    public static class ZhidaCommodityInfo extends ZhiDaEntity {
        @JsonField("list")
        public ZhidaCommodityProductInfo[] productList;
        /**
         * The tag element type declares no fields of its own beyond what it inherits from
         * ZhiDaEntity.
         */
        @JsonField("tag_names")
        public ZhidaCommodityTagInfo[] tagList;
        public int total;
        public int totalPage;
    }

    /**
     * 商品产品实体
     */
    public static class ZhidaCommodityProductInfo extends ZhiDaEntity {
        /**
         * Times here are ints, while SpuItemGetResponse keeps the same create, sale and up times
         * as strings, so values from the two replies need converting before they can be compared.
         */
        @JsonField("create_time")
        public int createTime;
        @JsonField("detail_url")
        public String detailUrl;
        @JsonField("input_source")
        public int inputSource;
        /**
         * Both price ranges are long arrays, and this class does not fix how many elements they
         * hold.
         */
        @JsonField("orig_price_range")
        public long[] origPriceRange;
        @JsonField("price_range")
        public long[] priceRange;
        @JsonField("product_id")
        public long productId;
        @JsonField("product_type")
        public int productType;
        @JsonField("publish_status")
        public int publishStatus;
        @JsonField("sale_end_time")
        public int saleEndTime;
        @JsonField("sale_num")
        public long saleNum;
        @JsonField("sale_start_time")
        public int saleStartTime;
        @JsonField("short_desc")
        public String shortDesc;
        @JsonField("third_id")
        public String thirdId;
        @JsonField("up_time")
        public int upTime;
        public String brand;
        public int groupid;
        public ZhidaCommodityIconInfo[] images;
        public int stock;
        public String title;
    }

    /**
     * 商品图片实体
     */
    public static class ZhidaCommodityIconInfo extends ZhiDaEntity {
        public String title;
        public String url;
    }

    /**
     * 商品标签实体
     */
    public static class ZhidaCommodityTagInfo extends ZhiDaEntity {
    }
}
