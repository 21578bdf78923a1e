/*
 * Stores one configuration key and value in the sys_conf table; equals matches by configKey alone,
 * so a lookup finds an entry whatever value it holds.
 */
package com.baidu.clouda.mobile.entity;

import android.text.TextUtils;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 系统配置实体
 */
@Table(name = "sys_conf")
public class SysConfEntity extends DataEntity {

    public String configKey;

    public String configValue;

    @Override
    public boolean equals(Object o) {
        if (o instanceof SysConfEntity) {
            SysConfEntity other = (SysConfEntity) o;
            return TextUtils.equals(other.configKey, this.configKey);
        }

        return super.equals(o);
    }

}
