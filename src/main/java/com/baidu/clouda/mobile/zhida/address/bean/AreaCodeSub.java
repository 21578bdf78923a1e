/*
 * One node of a province, city and district tree. The JSON fields map onto the name, numeric code
 * and type, and sub holds the next level down.
 */
package com.baidu.clouda.mobile.zhida.address.bean;

import com.baidu.clouda.mobile.utils.JsonUtils;

/***
 * 省市区级别实体
 */
public class AreaCodeSub {
	@JsonUtils.JsonField("area_name")
	public String areaName;
	@JsonUtils.JsonField("area_code")
	public int areaCode;
	@JsonUtils.JsonField("area_type")
	public int areaType;
	public String geo;
	public AreaCodeSub[] sub;
}
