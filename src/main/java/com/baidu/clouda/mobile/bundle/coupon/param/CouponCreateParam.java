/*
 * Request body for creating a coupon, with each annotated field mapped to a JSON key for
 * JsonUtils. Callers construct it with app and rule ids and fill fields through the build methods.
 * Most of these return this for chaining, but the abstract, scope and rule-id builders return
 * void. toJsonData then serializes the result. Field initializers give defaults for type, limited
 * type, trigger condition and template colour.
 */
package com.baidu.clouda.mobile.bundle.coupon.param;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

/**
 * 创建优惠券请求实现
 *
 */
public class CouponCreateParam {

    /**
     * 优惠券名
     */
    @JsonUtils.JsonField("name")
    public String name;

    /**
     * 卡券标题
     */
    @JsonUtils.JsonField("title")
    public String titile;

    /**
     * 券的副标题
     */
    @JsonUtils.JsonField("coupon_abstract")
    public String couponAbstract;

    /**
     * 适用范围
     */
    @JsonUtils.JsonField("usage_scope")
    public String usageScope;

    /**
     * rule_id
     */
    @JsonUtils.JsonField("rule_id")
    public int ruleId = 0;

    /**
     * 卡券类型
     */
    @JsonUtils.JsonField("type")
    public int type = 1;

    /**
     * 库存量
     */
    @JsonUtils.JsonField("total_num")
    public String totalNum;

    /**
     * 领用上限
     */
    @JsonUtils.JsonField("limited_num")
    public String limitedNum;

    /**
     * 修改领用上限的类型
     */
    @JsonUtils.JsonField("limited_type")
    public int limitedType = 1;

    /**
     * least_cost_limit
     */
    @JsonUtils.JsonField("least_cost_limit")
    public String leastCostLimit;

    /**
     * trigger_cond
     */
    @JsonUtils.JsonField("trigger_cond")
    public String triggerCond = "2";

    /**
     * amount
     */
    @JsonUtils.JsonField("amount")
    public String amount;

    /**
     * check_type
     */
    @JsonUtils.JsonField("check_type")
    public int checkType;

    /**
     * 券的有效开始时间时间
     */
    @JsonUtils.JsonField("enable_time")
    public String enableTime;

    /**
     * 券的有效结束时间
     */
    @JsonUtils.JsonField("expire_time")
    public String expireTime;

    /**
     * 券的有效开始时间时间
     */
    @JsonUtils.JsonField("rule_enable_time")
    public String ruleEnableTime;

    /**
     * 券的有效结束时间
     */
    @JsonUtils.JsonField("rule_expire_time")
    public String ruleExpireTime;

    /**
     * appId
     */
    @JsonUtils.JsonField("appid")
    public int appid;

    /**
     * No builder sets this field, so it is serialized with whatever value is assigned directly.
     */
    @JsonUtils.JsonField("usage_info")
    public String usageInfo;

    /**
     * 卡券模板颜色
     */
    @JsonUtils.JsonField("tpl_color")
    public String tplColor = "color001";

    /**
     * Leaves appid and ruleId at 0 and keeps the field defaults.
     */
    public CouponCreateParam() {

    }

    public CouponCreateParam(final String appId, final String ruleId) {
        // Each id is parsed with 0 as the fallback value.
        appid = CommonUtils.parseInt(appId, 0);
        this.ruleId = CommonUtils.parseInt(ruleId, 0);
    }

    public CouponCreateParam buildNameParam(final String couponName) {
        // One string fills both the name key and the title key.
        this.name = couponName;
        this.titile = couponName;
        return this;
    }

    /**
     * @param tplColor
     * @return
     */
    public CouponCreateParam buildTplColorParam(final String tplColor) {
        this.tplColor = tplColor;
        return this;
    }

    /**
     * 构建面额信息
     *
     * @param price
     * @param minmumPrice
     * @param couponCanUseTime
     * @return
     */
    public CouponCreateParam buildPriceSpecParm(final String price, final String minmumPrice,
                                                final int couponCanUseTime) {
        // The price maps to amount, the minimum to least_cost_limit, and couponCanUseTime to
        // check_type.
        this.amount = price;
        this.leastCostLimit = minmumPrice;
        this.checkType = couponCanUseTime;
        return this;
    }

    /**
     * 构建库存总量
     *
     * @param storage
     * @param limitedMax
     * @return
     */
    public CouponCreateParam buildAmountSpecParam(final String storage, final String limitedMax) {
        // The storage maps to total_num and the maximum to limited_num, both kept as strings.
        this.totalNum = storage;
        this.limitedNum = limitedMax;
        return this;
    }


    /**
     * 构建rule的开始时间和结束时间
     * @param startTime
     * @param endTime
     * @return
     */
    public CouponCreateParam buildRuleTimeRangeParm(final String startTime, final String endTime) {
        // These fill the rule_ time keys, which are separate from enable_time and expire_time.
        this.ruleEnableTime = startTime ;
        this.ruleExpireTime = endTime ;
        return this;
    }
    /**
     * 构建有效期开始时间和结束时间
     * @param remindStartTime
     * @param remindEndTime
     * @return
     */
    public CouponCreateParam buildTimeRangeParm(final String remindStartTime,
                                                final String remindEndTime) {
        this.enableTime= remindStartTime;
        this.expireTime = remindEndTime;

        return this;
    }

    /**
     * 构建副标题
     * @param abstractRich
     */
    public void buildRichAbstarctParm(final String abstractRich) {
        // Returns void, so it cannot be chained.
        this.couponAbstract = abstractRich;
    }

    /**
     * 构建适用范围
     * @param scopeContent
     */
    public void buildUsageScopeParam(final String scopeContent) {
        // Returns void, so it cannot be chained.
        this.usageScope = scopeContent;
    }

    public void buildRuleIdParam(final String ruleId) {
        // Integer.parseInt throws NumberFormatException on null or non-numeric input, unlike the
        // constructor's fallback to 0.
        this.ruleId = Integer.parseInt(ruleId);
    }

    public static String toJsonData(CouponCreateParam param) {
        // If serialization throws, the error is logged and "" is returned, so callers should treat
        // an empty string as failure.
        String paramstr = "";
        try {
            paramstr = JsonUtils.toJson(param);
            // The full JSON body is written to the debug log under the "debug_api" tag.
            LogUtils.d2("debug_api", "CouponCreateParam result=" + paramstr);
        } catch (Exception e) {
            LogUtils.e1("e=" + e);
        }
        return paramstr;
    }

}
