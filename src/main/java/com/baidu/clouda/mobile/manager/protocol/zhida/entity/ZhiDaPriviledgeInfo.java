/*
 * Record holding one annotated string flag for CRM enablement.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class ZhiDaPriviledgeInfo extends ZhiDaEntity {

    @JsonField(value = "is_crm_enable")
    public String isCrmEnable;

}
