/*
 * Serializes the app id and a group id into the request body for fetching an item schema.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class SpuSchemaGetParam {
    @JsonUtils.JsonField("appid")
    public int appid;
    
    @JsonUtils.JsonField("groupid")
    public int groupid;
    
    public SpuSchemaGetParam(String appId, int groupid) {
        // Non-numeric appId becomes 0; groupid is sent as given.
        this.appid = CommonUtils.parseInt(appId, 0);
        this.groupid = groupid;
    }
    
    public static String toData(String appId, int groupid) {
        // Null when appId is empty or toJson throws.
        String result = null;
        if ((!TextUtils.isEmpty(appId))) {
            try {
                SpuSchemaGetParam param = new SpuSchemaGetParam(appId, groupid);
                result = JsonUtils.toJson(param);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        
        return result;
    }
    
}
