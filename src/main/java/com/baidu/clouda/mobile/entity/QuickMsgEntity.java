/*
 * Database row for one quick-reply message, stored in the quick_msg table through the xUtils Table
 * annotation. It keeps the owning app id, the text, a modification time and a shown flag, and
 * takes its id from DataEntity.
 */
package com.baidu.clouda.mobile.entity;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 快捷回复
 */
@Table(name = "quick_msg")
public class QuickMsgEntity extends DataEntity {

    public String appId;

    public String content;

    public long modifyTime;

    /** 1显示，0隐藏（默认快捷回复删除时只隐藏） */
    public int isShown;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getIsShown() {
        return isShown;
    }

    /**
     * Stores the flag as given; only the 1 and 0 meanings on isShown are defined, and no other
     * value is rejected.
     */
    public void setShown(int isShown) {
        this.isShown = isShown;
    }
}
