/*
 * Holds a release status string, annotated with the JSON key release_status.
 */
package com.baidu.clouda.mobile.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

public class ReleaseStatusEntity extends ZhiDaEntity {

    @JsonUtils.JsonField("release_status")
    public String releaseStatus;

}
