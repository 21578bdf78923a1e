/*
 * Maps the tag-update reply as a data array of entries that declare no fields beyond what
 * ZhiDaEntity provides.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

/**
 * 修改标签接口
 */
public class TagItemUpdateResponse extends ZhiDaEntity {
    @JsonField("data")
    public TagItemModifyEntity[] data;

    public static class TagItemModifyEntity extends ZhiDaEntity {
    }
}
