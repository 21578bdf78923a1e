/*
 * Maps a customer-list reply onto public fields through JsonField keys: a total plus an array of
 * customer rows. ContactHelper names this class as the reply type when it builds a customer-list
 * request.
 */
package com.baidu.android.imbclient.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

public class ChildListInfo extends ZhiDaEntity {

	@JsonUtils.JsonField("total")
	public String total;

	@JsonUtils.JsonField("customer_list")
	public CustomerEntity[] customerList;

	/**
	 * One customer row. Every value, including ids, counts and times, is kept as a String, so
	 * callers must parse numbers themselves.
	 */
	public static class CustomerEntity extends ZhiDaEntity {

		@JsonUtils.JsonField("uid")
		public String uid;

		@JsonUtils.JsonField("displayname")
		public String displayName;

		@JsonUtils.JsonField("portrait")
		public String portrait;

		@JsonUtils.JsonField("uk")
		public String uk;

		@JsonUtils.JsonField("id")
		public String id;

		@JsonUtils.JsonField("qing_im_count")
		public String qingImCount;

		@JsonUtils.JsonField("qing_im_first_time")
		public String qingImFirstTime;

		@JsonUtils.JsonField("qing_im_last_time")
		public String qingImLastTime;

		@JsonUtils.JsonField("join_time")
		public String joinTime;

		@JsonUtils.JsonField("follow_add_time")
		public String followAddTime;

		@JsonUtils.JsonField("follow_cancel_time")
		public String followCancelTime;

		@JsonUtils.JsonField("type")
		public String type;

		@JsonUtils.JsonField("app_id")
		public String appId;

		@JsonUtils.JsonField("channel")
		public String channel;

		@JsonUtils.JsonField("region_addr")
		public String regionAddr;

		@JsonUtils.JsonField("is_follow_user")
		public String isFollowUser;

		@JsonUtils.JsonField("remark_name")
		public String remarkName;

		/**
		 * groupid is text here, but a group filter is sent as an int, as appendGroupIdQuery in
		 * ContactHelper shows.
		 */
		@JsonUtils.JsonField("groupid")
		public String groupid;
	}
}
