/*
 * Builds the JSON request body for renaming a tag: toData puts the app id, tag id and tag name
 * into one instance and serializes it with JsonUtils, using the JsonField keys. Callers get a JSON
 * string, or null when no body could be built.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;
import com.baidu.clouda.mobile.utils.LogUtils;

/**
 * 修改标签接口参数
 */
public class TagItemUpdateParam {
    @JsonField("appid")
    public int appid;
    @JsonField("tag_id")
    public long tagId;
    @JsonField("tag_name")
    public String tagName;

    public TagItemUpdateParam(String appid, long tagId, String tagName) {
        this.appid = CommonUtils.parseInt(appid, 0);
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public static String toData(String appid, long tagId, String tagName) {
        String data = null;
        // Only the app id is checked here, so an empty tag name or a zero tag id still produces a
        // body.
        if (!TextUtils.isEmpty(appid)) {
            try {
                TagItemUpdateParam param = new TagItemUpdateParam(appid, tagId, tagName);
                data = JsonUtils.toJson(param);
            } catch (Exception e) {
                // Any exception from construction or serialization is logged and swallowed, so the
                // method returns null instead of throwing.
                LogUtils.e1("e=" + e);
            }
        }
        return data;
    }
}
