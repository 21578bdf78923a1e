/*
 * Placeholder entity for an empty search, holding a message plus main and sub titles that are set
 * through its two setters.
 */
package com.baidu.clouda.mobile.bundle.order.entity;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.CommonUtils;

public class SearchEmptyEntity extends ZhiDaEntity {

    public String mMsg;

    public String mMainMsg;

    public String mSubMsg;

    public void setMainTitle(String mMainMsg) {
        this.mMainMsg = mMainMsg;
    }

    public void setSubTitle(String mSubMsg) {
        this.mSubMsg = mSubMsg;
    }

    @Override
    public boolean equals(Object obj) {
        // Only mMsg takes part in equality, so instances with different main or sub titles but the
        // same mMsg are equal. Any other object falls back to the superclass check.
        if (obj instanceof SearchEmptyEntity) {
            SearchEmptyEntity searchEmptyEntity = (SearchEmptyEntity) obj;
            return CommonUtils.stringCompare(searchEmptyEntity.mMsg, mMsg);
        }
        return super.equals(obj);
    }
}
