/*
 * Base type for these response models: each subclass inherits the error code, error message and
 * code strings, alongside whatever BaseEntity adds.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import com.baidu.clouda.mobile.manager.data.BaseEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaEntity extends BaseEntity {
    @JsonUtils.JsonField("error_code")
    public String errorCode;
    @JsonUtils.JsonField("error_msg")
    public String errorMsg;
    @JsonUtils.JsonField("code")
    public String code;
}
