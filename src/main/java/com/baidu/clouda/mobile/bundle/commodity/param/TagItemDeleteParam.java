/*
 * Serializes the app id and the id of the tag to remove into the delete request body.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class TagItemDeleteParam {
    @JsonUtils.JsonField("appid")
    public int appid;

    @JsonUtils.JsonField("tag_id")
    public long tagId;

    public TagItemDeleteParam(String appId, long tagId) {
        // Non-numeric appId becomes 0.
        this.appid = CommonUtils.parseInt(appId, 0);
        this.tagId = tagId;
    }
    
    public static String toData(String appId, long tagId) {
        // Null when appId is empty or toJson throws.
        String result = null;
        if ((!TextUtils.isEmpty(appId))) {
            try {
                TagItemDeleteParam param = new TagItemDeleteParam(appId, tagId);
                result = JsonUtils.toJson(param);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        
        return result;
    }
    
}
