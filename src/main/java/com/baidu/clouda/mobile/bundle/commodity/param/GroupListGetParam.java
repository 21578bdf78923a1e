/*
 * Serializes a single-field request body holding the numeric app id for a group list query.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class GroupListGetParam {
    @JsonUtils.JsonField("appid")
    public int appid;

    public GroupListGetParam(String appId) {
        // Non-numeric text parses to 0.
        this.appid = CommonUtils.parseInt(appId, 0);
        
    }
    
    public static String toData(String appId) {
        // Null when appId is empty or toJson throws.
        String result = null;
        if ((!TextUtils.isEmpty(appId))) {
            try {
                GroupListGetParam param = new GroupListGetParam(appId);
                result = JsonUtils.toJson(param);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        
        return result;
    }
    
}
