/*
 * Maps the add-tag reply as a data array whose entries declare no fields beyond those inherited
 * from ZhiDaEntity.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

/**
 * 新增标签接口
 */
public class TagItemAddResponse extends ZhiDaEntity {
    @JsonField("data")
    public TagItemAddEntity[] data;

    public static class TagItemAddEntity extends ZhiDaEntity {
    }
}
