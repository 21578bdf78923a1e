/*
 * Models a list of shops for coupons: a total count and a list array of entries, each with sp_no
 * and sp_name.
 */
package com.baidu.clouda.mobile.bundle.coupon.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonIgnore;

public class CouponShopListResponse extends ZhiDaEntity {

    public int total;

    public CouponShopEntity[] list;

    public static class CouponShopEntity extends ZhiDaEntity {
        @JsonField("sp_no")
        public String spNo;
        @JsonField("sp_name")
        public String spName;
        
        @JsonIgnore
        public boolean isSelected = false;
    }
}
