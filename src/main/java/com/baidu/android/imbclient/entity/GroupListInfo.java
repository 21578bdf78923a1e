/*
 * Holds a group-list reply: an all_group string plus groups, each with an id, a name and a
 * customer count, all as strings.
 */
package com.baidu.android.imbclient.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

public class GroupListInfo extends ZhiDaEntity {

	public String all_group;

	public GroupEntity[] group_list;

	public static class GroupEntity {

		public String groupid;

		public String group_name;

		public String customer_count;

	}
}
