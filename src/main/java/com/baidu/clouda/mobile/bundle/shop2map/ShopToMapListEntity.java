/*
 * Maps the JSON reply of the shop-to-map list: paging totals on the outer entity and an array of
 * shop records in data. JsonField annotations map snake_case keys onto the camel-case fields.
 * Every field of a shop record is a String, including ids, coordinates, times and the status
 * codes, so callers compare codes as strings such as "1" and parse numbers themselves.
 */
package com.baidu.clouda.mobile.bundle.shop2map;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class ShopToMapListEntity extends ZhiDaEntity {

	/**
	 * Number of pages available at the page size the request asked for.
	 */
	@JsonField("total_page")
	public int totalPage;
	public int visited;
	public int total;
	public ShopToMapEntity[] data;

	/**
	 * One shop record; the documented status fields hold small numeric codes kept as strings.
	 */
	public static class ShopToMapEntity extends ZhiDaEntity {
		@JsonField("app_id")
		public String appId;
		@JsonField("sp_no")
		public String spNo;
		public String name;
		public String province;
		public String city;
		public String district;
		public String address;
		/**
		 * Map coordinates arrive as text and must be parsed before numeric use.
		 */
		@JsonField("point_x")
		public String pointX;
		@JsonField("point_y")
		public String pointY;
		public String telephone;
		@JsonField("modify_time")
		public String modifyTime;
		/**
		 * b端商户审核结果{0成功，1=审核中,2=失败}
		 */
		@JsonField("lbs_audit_result")
		public String lbsAuditResult;
		/**
		 * b端商户状态{0=未启用，1=启用}
		 */
		@JsonField("b_status")
		public String bStatus;
		/**
		 * b端uid
		 */
		@JsonField("lbs_uid")
		public String lbsUid;
		/**
		 * 是否同步到lbs{0未同步,1已同步}
		 */
		@JsonField("sync_lbs")
		public String syncLbs;
		/**
		 * 是否删除 {0删除，1未删除}
		 */
		public String status;
		/**
		 * This annotation sits before the doc comment but still applies to hiddenStatus, the next
		 * declaration.
		 */
		@JsonField("hidden_status")
		/**
		 * 是否隐藏 {0隐藏，1未隐藏}
		 */
		public String hiddenStatus;
		/**
		 * 十重新审核{0=不需要重新审核，1=需要重新审核}
		 */
		@JsonField("biz_status")
		public String bizStatus;
		/**
		 * 省份ID
		 */
		@JsonField("province_id")
		public String provinceId;
		/**
		 * 城市ID
		 */
		@JsonField("city_id")
		public String cityId;
		@JsonField("district_id")
		public String districtId;
		@JsonField("sp_img")
		public String spImg;
		@JsonField("address_street")
		public String addressStreet;
		@JsonField("topen")
		public String topen;
		@JsonField("tclose")
		public String tclose;

		/**
		 * Lists every field this class declares; fields inherited from ZhiDaEntity are not
		 * included.
		 */
		@Override
		public String toString() {
			return "ShopToMapEntity [appId=" + appId + ", spNo=" + spNo + ", name=" + name + ", province=" + province + ", city=" + city + ", district=" + district + ", address=" + address + ", pointX=" + pointX + ", pointY=" + pointY + ", telephone=" + telephone + ", modifyTime=" + modifyTime + ", lbsAuditResult=" + lbsAuditResult + ", bStatus=" + bStatus + ", lbsUid=" + lbsUid + ", syncLbs=" + syncLbs + ", status=" + status
					+ ", hiddenStatus=" + hiddenStatus + ", bizStatus=" + bizStatus + ", provinceId=" + provinceId + ", cityId=" + cityId + ", districtId=" + districtId + ", spImg=" + spImg + ", addressStreet=" + addressStreet + ", topen=" + topen + ", tclose=" + tclose + "]";
		}

	}

}
