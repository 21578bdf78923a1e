/*
 * Persists per-user account field records in the accounts table, each holding a user id, an int
 * field type and its data string.
 */
package com.baidu.clouda.mobile.entity;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "accounts")
public class AccountEntity extends DataEntity {

    public enum AccountFieldType {
        TYPE_ZHIDA_LIST, TYPE_ZHIDA_DATA, TYPE_SIMPLE_ZHIDA_LIST;
    }

    public String userId;

    public int fieldType;

    public String fieldData;

    /**
     * Maps a stored ordinal back to the enum, e.g. 1 gives TYPE_ZHIDA_DATA; negatives or 3 and
     * above give null.
     */
    public static AccountFieldType getFieldType(int type) {
        if (type >= 0 && type < AccountFieldType.values().length) {
            return AccountFieldType.values()[type];
        }

        return null;
    }

}
