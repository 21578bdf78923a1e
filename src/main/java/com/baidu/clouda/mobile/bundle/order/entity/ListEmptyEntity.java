/*
 * Entity for an empty list, carrying an id and a message.
 */
package com.baidu.clouda.mobile.bundle.order.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.CommonUtils;

public class ListEmptyEntity extends ZhiDaEntity {

    public int id;

    public String mMsg;

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on mMsg, compared through CommonUtils.stringCompare. The id is
        // ignored, so two entries with different ids but the same message count as equal.
        if(obj instanceof ListEmptyEntity){
            ListEmptyEntity listEmptyEntity = (ListEmptyEntity)obj;
            return CommonUtils.stringCompare(listEmptyEntity.mMsg, mMsg);
        }
        return super.equals(obj);
    }
}
