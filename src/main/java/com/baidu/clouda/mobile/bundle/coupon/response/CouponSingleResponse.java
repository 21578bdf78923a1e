/*
 * Models the full detail of one coupon as parsed from JSON: identity, amount, counts, validity
 * times, push text and operator fields. Three nested objects hold an e-code file, a theme template
 * and a callback URL. The nested classes are plain holders that do not extend ZhiDaEntity, unlike
 * the outer type.
 */
package com.baidu.clouda.mobile.bundle.coupon.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class CouponSingleResponse extends ZhiDaEntity {
    @JsonField("id")
    public long id;

    @JsonField("type")
    public int type;

    @JsonField("name")
    public String name;

    @JsonField("title")
    public String title;

    @JsonField("abstract")
    public String couponAbstract;

    @JsonField("amount")
    public String amount;

    @JsonField("status")
    public int status;

    /**
     * total_num is read as a String here even though send_num and used_num are ints, so arithmetic
     * on it needs a parse first.
     */
    @JsonField("total_num")
    public String totalNum;
    @JsonField("send_num")
    public int sendNum;
    @JsonField("used_num")
    public int usedNum;

    @JsonField("enable_time")
    public int enableTime;
    @JsonField("expire_time")
    public int expireTime;
    @JsonField("trigger_cond")
    public String triggerCond;
    @JsonField("usage_info")
    public String usageInfo;
    @JsonField("create_time")
    public int createTime;
    @JsonField("usage_scope")
    public String usageScope;
    @JsonField("check_type")
    public int checkType;
    @JsonField("push_title")
    public String pushTitle;
    @JsonField("push_detail")
    public String pushDetail;
    @JsonField("service_navbar_url")
    public String serviceNavbarUrl;

    /**
     * Describes an attached e-code file by name and hash; filled from the ecode_file object.
     */
    public static class CouponEcodeFile {
        @JsonField("filename")
        public String fileName;
        @JsonField("filehash")
        public String fileHash;
    }

    @JsonField("ecode_file")
    public CouponEcodeFile ecodeFile;

    @JsonField("rule_type")
    public int ruleType;

    @JsonField("rule_enable_time")
    public int ruleEnableTime;
    @JsonField("rule_expire_time")
    public int ruleExpireTime;

    @JsonField("rel_item")
    public String relItem;

    /**
     * least_cost_limit is a String here, whereas CouponListEntity holds the same key as an int.
     */
    @JsonField("least_cost_limit")
    public String leastCostLimit;
    @JsonField("op_name")
    public String opName;
    @JsonField("op_time")
    public int opTime;
    @JsonField("op_reason")
    public String opReason;

    public static class CouponTheme {
        @JsonField("tpl_id")
        public String tplId;
        @JsonField("tpl_color")
        public String tplColor;
    }

    @JsonField("theme")
    public CouponTheme theme;

    @JsonField("color_id")
    public String colorId;

    @JsonField("limited_num")
    public String limitedNum;

    @JsonField("limited_type")
    public int limitedType;

    /**
     * Both url and type are strings; this class does not limit type to any set of values.
     */
    public static class CouponCallbackUrl {
        @JsonField("url")
        public String url;
        @JsonField("type")
        public String type;
    }

    /**
     * app_id is an int in this class but a String in CouponListEntity.CouponEntity.
     */
    @JsonField("app_id")
    public int appId;

    @JsonField("callback_url")
    public CouponCallbackUrl callbackUrlEntity;

}
