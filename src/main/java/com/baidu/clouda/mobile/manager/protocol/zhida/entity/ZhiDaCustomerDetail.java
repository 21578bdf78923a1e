/*
 * Holds one customer's profile, follow, comment, order and messaging figures, mostly as raw
 * strings tagged with their response keys. The helper methods derive values from these fields.
 * isFollowUser reads the follow flag, and getImCount adds the two conversation counters.
 * getImLastTime picks the later of the two last-conversation timestamps, using parseTime to
 * compare them as longs.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class ZhiDaCustomerDetail extends ZhiDaEntity {
    @JsonUtils.JsonField("app_id")
    public String appId;
    public String uk;// 用户的id
    public String portrait;// 头像
    public String channel;// 渠道
    public String type;
    @JsonUtils.JsonField("update_time")
    public String updateTime;// 时间戳
    public String displayname;// 显示名称
    public String gender;// 性别
    public String id;// 用户id
    public String groupid;// 组id
    @JsonUtils.JsonField("is_follow_user")
    public String isFollowUser;// 1:加粉 0:取关
    @JsonUtils.JsonField("follow_add_time")
    public String followAddTime;// 加粉时间
    @JsonUtils.JsonField("follow_cancel_time")
    public String followCancelTime;// 取关时间
    @JsonUtils.JsonField("is_push_user")
    public String isPushUser;
    @JsonUtils.JsonField("push_add_time")
    public String pushAddTime;
    @JsonUtils.JsonField("push_cancel_time")
    public String pushCancelTime;
    @JsonUtils.JsonField("is_cmt_user")
    public String isCmtUser;// 是否为评论过的用户
    @JsonUtils.JsonField("cmt_count")
    public String cmtCount;// 评论数量
    @JsonUtils.JsonField("cmt_last_time")
    public String cmtLastTime;// 评论的时间
    @JsonUtils.JsonField("is_order_user")
    public String isOrderUser;// 下单用户
    @JsonUtils.JsonField("order_count")
    public String orderCount;// 下单总数
    @JsonUtils.JsonField("order_paid_count")
    public String orderPaidCount;// 下单支付的数量
    @JsonUtils.JsonField("order_last_paid_time")
    public String orderLastPaidTime;// 下单支付的时间
    @JsonUtils.JsonField("order_paid_total_amount")
    public String orderPaidTotalAmount;// 支付总价格
    @JsonUtils.JsonField("sms_count")
    public String smsCount;// 短信发送的数量
    @JsonUtils.JsonField("mobile_count")
    public String mobileCount;
    @JsonUtils.JsonField("mobile_last_time")
    public String mobileLastTime;
    @JsonUtils.JsonField("join_time")
    public String joinTime;// 加入时间
    /**
     * Unlike most fields here, the two conversation counts are ints, so a count that is never set
     * stays 0.
     */
    @JsonUtils.JsonField("qiao_im_count")
    public int qiaoImCount;// qiao 发起开场个数
    @JsonUtils.JsonField("qing_im_count")
    public int qingImCount;// qing 发起开场个数
    @JsonUtils.JsonField("qiao_im_first_time")
    public String qiaoImFirstTime;// qiao 第一次发起开场
    @JsonUtils.JsonField("qiao_im_last_time")
    public String qiaoImLastTime;// qiao 最后一次发起开场
    @JsonUtils.JsonField("qing_im_first_time")
    public String qingImFirstTime;// qing 第一次发起开场
    @JsonUtils.JsonField("qing_im_last_time")
    public String qingImLastTime;// qing 最后一次发起开场

    @JsonUtils.JsonField("region_l1")
    public String regionL1;// 地址
    @JsonUtils.JsonField("region_l2")
    public String regionL2;// 地址
    @JsonUtils.JsonField("region_l3")
    public String regionL3;// 地址
    @JsonUtils.JsonField("region_addr")
    public String regionAddr;// 地址
    @JsonUtils.JsonField("remark_name")
    public String remarkName;// 备注

    /**
     * Only the exact string "1" counts as following; null, "0" or any other text gives false.
     */
    public boolean isFollowUser() {
        return "1".equals(isFollowUser);
    }

    /**
     * Negative counts are skipped rather than subtracted, so qiao -1 and qing 3 give 3, and two
     * zero counts give 0.
     */
    public int getImCount() {
        int sum = 0;
        if (qiaoImCount > 0) {
            sum += qiaoImCount;
        }
        if (qingImCount > 0) {
            sum += qingImCount;
        }
        return sum;
    }

    /**
     * Turns a timestamp string into a long. It returns 0 for null, empty or non-numeric text,
     * logging the parse error instead of throwing.
     */
    private long parseTime(String string) {
        long result = 0;
        if (!TextUtils.isEmpty(string)) {
            try {
                result = Long.parseLong(string);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        return result;
    }

    /**
     * Returns the stored string, not the parsed number, and ties favour the qiao field. For
     * example, qiao "100" with qing "200" returns "200", while qiao "abc" with qing "" both parse
     * to 0 and return "abc".
     */
    public String getImLastTime() {
        long qiaoTime = parseTime(qiaoImLastTime);
        long qingTime = parseTime(qingImLastTime);
        return qingTime > qiaoTime ? qingImLastTime : qiaoImLastTime;
    }
}
