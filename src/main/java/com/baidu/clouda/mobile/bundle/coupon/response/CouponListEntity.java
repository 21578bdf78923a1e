/*
 * Models one page of a coupon listing: the paging counters current_page, total_page and total sit
 * beside list, an array of CouponEntity records. Each record maps one coupon's JSON keys, with
 * counts, flags and times as ints and ids, amount and text fields as strings.
 */
package com.baidu.clouda.mobile.bundle.coupon.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class CouponListEntity extends ZhiDaEntity {

    @JsonField("current_page")
    public int currentPage;

    @JsonField("total_page")
    public int totalPage;

    public int total;

    public CouponEntity[] list;

    public static class CouponEntity extends ZhiDaEntity {
        public String id;
        @JsonField("app_id")
        public String appId;
        public String name;
        public String title;
        /**
         * abstract is a Java keyword, so that key is mapped to couponAbstract instead.
         */
        @JsonField("abstract")
        public String couponAbstract;
        public String amount;
        public int type;
        public int status;
        @JsonField("total_num")
        public int totalNum;
        @JsonField("used_num")
        public int usedNum;
        @JsonField("send_num")
        public int sendNum;
        @JsonField("recv_url")
        public String recvUrl;
        @JsonField("trigger_cond")
        public String triggerCond;
        /**
         * Time keys are kept as raw ints, with no conversion in this class.
         */
        @JsonField("enable_time")
        public int enableTime;
        @JsonField("expire_time")
        public int expireTime;
        @JsonField("usage_info")
        public String usageInfo;
        @JsonField("create_time")
        public int createTime;
        @JsonField("usage_scope")
        public String usageScope;
        @JsonField("rel_type")
        public int relType;
        @JsonField("least_cost_limit")
        public int leastCostLimit;
        @JsonField("check_type")
        public int checkType;
        /**
         * can_delete arrives as an int rather than a boolean, so callers compare its number
         * themselves.
         */
        @JsonField("can_delete")
        public int canDelete;
        @JsonField("rule_enable_time")
        public int ruleEnableTime;
        @JsonField("rule_expire_time")
        public int ruleExpireTime;
    }
}
