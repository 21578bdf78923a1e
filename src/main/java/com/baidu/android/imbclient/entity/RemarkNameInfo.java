/*
 * Reply to a remark-name update request; it carries only an integer result.
 */
package com.baidu.android.imbclient.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

public class RemarkNameInfo extends ZhiDaEntity {

	public int result;
}
