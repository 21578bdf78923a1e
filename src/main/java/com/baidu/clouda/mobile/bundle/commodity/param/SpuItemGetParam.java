/*
 * Serializes the app id and a third-party item id into the request body used to fetch one item.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class SpuItemGetParam {
    @JsonUtils.JsonField("appid")
    public int appid;
    
    @JsonUtils.JsonField("third_id")
    public String thirdId;
    public SpuItemGetParam(String appId, String thirdId) {
        // Non-numeric appId becomes 0; thirdId is passed through unchanged, null included.
        this.appid = CommonUtils.parseInt(appId, 0);
        this.thirdId = thirdId;
    }
    
    public static String toData(String appId, String thirdId) {
        // Null when appId is empty or toJson throws.
        String result = null;
        if ((!TextUtils.isEmpty(appId))) {
            try {
                SpuItemGetParam param = new SpuItemGetParam(appId, thirdId);
                result = JsonUtils.toJson(param);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        
        return result;
    }
    
}
