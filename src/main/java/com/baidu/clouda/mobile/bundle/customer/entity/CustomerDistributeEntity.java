/*
 * Builds one row of customer distribution data: a name, a value and a percent, tagged with a view
 * type. One factory takes raw strings and parses a numeric code; the other reads all three texts
 * from string resources and leaves the code at zero.
 */
package com.baidu.clouda.mobile.bundle.customer.entity;

import android.content.Context;

import com.baidu.clouda.mobile.manager.data.BaseEntity;

public class CustomerDistributeEntity extends BaseEntity {

    public int viewType;
    /**
     * Only the string factory sets this. The resource factory keeps the default of 0.
     */
    public int code = 0;
    public String name;
    public String value;
    public String percent;

    public static CustomerDistributeEntity newEntity(int viewType,
        String code, String name, String value, String percent) {
        CustomerDistributeEntity entity = new CustomerDistributeEntity();
        entity.viewType = viewType;
        // parseInt has no fallback here: "12" gives 12, while null, "" or "a" throw
        // NumberFormatException out of the factory.
        entity.code = Integer.parseInt(code);
        entity.name = name;
        entity.value = value;
        entity.percent = percent;
        return entity;
    }

    public static CustomerDistributeEntity newEntity(Context c, int viewType,
        int nameId, int valueId, int percentId) {
        CustomerDistributeEntity entity = new CustomerDistributeEntity();
        // With a null Context the entity is still returned, but viewType stays 0 and all three
        // texts stay null.
        if (c != null) {
            entity.viewType = viewType;
            entity.name = c.getString(nameId);
            entity.value = c.getString(valueId);
            entity.percent = c.getString(percentId);
        }
        return entity;
    }
}
