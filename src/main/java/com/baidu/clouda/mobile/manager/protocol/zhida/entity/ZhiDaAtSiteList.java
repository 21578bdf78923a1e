/*
 * Models a paged site list response in which each entry pairs query info, including a numeric
 * review status, with app info. The status constants fall into three groups: offline states 1 to
 * 3, online states 4 to 7, and deletion states 8 and 9. isOnlineStatus checks an entry's
 * queryinfo.status against the online group. Entries compare equal by appinfo.appId when both
 * sides carry appinfo.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaAtSiteList extends ZhiDaEntity {
    public static final int STATUS_OFFLINE_NO_REVIEW = 1;// 未提交审核，但并来提交时可以查看站点，未预期情况时这个状态表现为待被审核
    public static final int STATUS_OFFLINE_REVIEWING = 2;// 已提交审核，等待运营去审核
    public static final int STATUS_OFFLINE_NO_PASSED = 3;// 审核未通过，等待用户修改提交审核
    public static final int STATUS_ONLINE = 4;// 已经上线（距离下一次的轮询时间段），这个状态时查看详情按钮可用
    public static final int STATUS_ONLINE_NO_REVIEW = 5;// 已经上线并编辑了站点，等待提交审核
    public static final int STATUS_ONLINE_REVIEWING = 6;// 已经上线，等待运营操作审核
    public static final int STATUS_ONLINE_NO_PASSED = 7;// 已经上线待编辑，审核未通过

    public static final int STATUS_OFFLINE_BY_ADMIN = 8;// 被运营管理员删除
    public static final int STATUS_OFFLINE_BY_USER = 9;// 被用户删除

    public ZhiDaAtSiteListInfo[] list;
    public int pn;
    public int ps;
    public int total;
    public String keyword;

    public static class ZhiDaAtSiteListInfo extends ZhiDaEntity {
        public ZhiDaQueryInfo queryinfo;
        public ZhiDaAppInfo appinfo;

        /**
         * Two entries match when both carry appinfo and their appIds are equal by
         * TextUtils.equals, so two null appIds also match; in every other case it falls back to
         * the inherited equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ZhiDaAtSiteListInfo) {
                ZhiDaAtSiteListInfo another = (ZhiDaAtSiteListInfo) o;
                if (appinfo != null && another.appinfo != null) {
                    return TextUtils.equals(appinfo.appId, another.appinfo.appId);
                }
            }
            return super.equals(o);
        }
    }

    public static class ZhiDaQueryInfo extends ZhiDaEntity {
        @JsonUtils.JsonField("app_id")
        public String appId;
        @JsonUtils.JsonField("sid")
        public String sid;
        @JsonUtils.JsonField("query")
        public String query;
        @JsonUtils.JsonField("status")
        public int status;
    }

    public static class ZhiDaAppInfo extends ZhiDaEntity {
        @JsonUtils.JsonField("app_id")
        public String appId;
        @JsonUtils.JsonField("sid")
        public String sid;
        @JsonUtils.JsonField("name")
        public String name;
        @JsonUtils.JsonField("summary")
        public String summary;
        @JsonUtils.JsonField("app_url")
        public String appUrl;
        public String logo75;
        public String logo90;
    }

    /**
     * Returns true only for statuses 4 through 7. A null entry, a null queryinfo, or an offline,
     * deleted or unknown status all give false; for example, status 6 gives true and status 8
     * gives false.
     */
    public static boolean isOnlineStatus(ZhiDaAtSiteListInfo info) {
        if (info == null || info.queryinfo == null) {
            return false;
        }
        switch (info.queryinfo.status) {
            case STATUS_ONLINE:
            case STATUS_ONLINE_NO_REVIEW:
            case STATUS_ONLINE_REVIEWING:
            case STATUS_ONLINE_NO_PASSED: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
