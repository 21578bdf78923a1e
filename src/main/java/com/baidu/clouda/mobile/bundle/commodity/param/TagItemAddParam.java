/*
 * Serializes the app id, parent tag id and new tag name into the request body for adding a tag.
 * toData returns null when appId is empty or serialization fails.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class TagItemAddParam {
    @JsonUtils.JsonField("appid")
    public int appid;

    @JsonUtils.JsonField("parent_tag_id")
    public long parentTagId;
    
    @JsonUtils.JsonField("tag_name")
    public String tagName;

    public TagItemAddParam(String appId, long parentTagId, String tagName) {
        // Non-numeric appId becomes 0; parentTagId and tagName are stored as given.
        this.appid = CommonUtils.parseInt(appId, 0);
        this.parentTagId = parentTagId;
        this.tagName = tagName;
    }
    
    public static String toData(String appId, long parentTagId, String tagName) {
        // Null when appId is empty or toJson throws.
        String result = null;
        if ((!TextUtils.isEmpty(appId))) {
            try {
                TagItemAddParam param = new TagItemAddParam(appId, parentTagId, tagName);
                result = JsonUtils.toJson(param);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        
        return result;
    }
    
}
