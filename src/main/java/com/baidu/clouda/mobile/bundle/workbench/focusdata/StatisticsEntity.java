/*
 * Stores one statistic for an app in the xUtils "statistics" table, with its type, value, icon
 * resource name and workbench flag.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import android.text.TextUtils;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "statistics")
public class StatisticsEntity extends DataEntity {

    public String appId;
    public String statType;
    public String statValue;
    public String statIconResId;
    public boolean statInWorkbench;

    @Override
    public boolean equals(Object o) {
    	boolean eq = false;
    	if (o instanceof StatisticsEntity) {
    		StatisticsEntity entity = (StatisticsEntity) o;
    		// Equal when the ids match, or when appId and statType both match; e.g. ids 3 and 7
    		// with the same appId and statType are equal.
    		eq = entity.id == this.id || (TextUtils.equals(entity.appId, this.appId) &&
    				TextUtils.equals(entity.statType, this.statType));
    	} else {
    		eq = super.equals(o);
    	}
        return eq;
    }
    
}
