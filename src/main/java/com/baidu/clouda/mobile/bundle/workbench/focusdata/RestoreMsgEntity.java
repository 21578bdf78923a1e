/*
 * Carries view state only: four expand flags for chart groups, plus a flag for whether child items
 * may open details, which starts false.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import com.baidu.clouda.mobile.manager.data.DataEntity;

public class RestoreMsgEntity extends DataEntity {

	public boolean expandableStatus1;// 图表组扩展图标的展开状态：false为收缩，true为展开
	public boolean expandableStatus2;
	public boolean expandableStatus3;
	public boolean expandableStatus4;
	public boolean showDataStatus = false;// 子item可查看详情状态，false为不可查看详情，true为可查看详情，默认不可

}
