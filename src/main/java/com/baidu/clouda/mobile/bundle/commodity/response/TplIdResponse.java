/*
 * Holds a tplId string on top of the fields ZhiDaEntity provides.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

/**
 * 模板ID返回结果
 */
public class TplIdResponse extends ZhiDaEntity {
    public String tplId;
}
