/*
 * Carries an error message inside data results; two such entities are equal when
 * CommonUtils.stringCompare accepts their mMsg values, and other objects fall back to inherited
 * equality.
 */
package com.baidu.clouda.mobile.entity;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.baidu.clouda.mobile.utils.CommonUtils;

/**
 * 数据中的错误实体
 */
public class DataErrorEntity extends DataEntity {

    public String mMsg;

    @Override
    public boolean equals(Object o) {
        if (o instanceof DataErrorEntity) {
            String param = ((DataErrorEntity) o).mMsg;
            return CommonUtils.stringCompare(param, this.mMsg);
        } else {
            return super.equals(o);
        }
    }
}
