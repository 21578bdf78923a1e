/*
 * Builds the JSON request body for fetching tags and their categories. It holds one count_product
 * number parsed from a string, and toData returns null when that string is empty or when building
 * the JSON throws.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;
import com.baidu.clouda.mobile.utils.LogUtils;

/**
 * 获取标签及分类接口参数
 */
public class TagListGetParam {
    @JsonField("count_product")
    public int countProduct;

    public TagListGetParam(String countProduct) {
        this.countProduct = CommonUtils.parseInt(countProduct, 0);
    }

    public static String toData(String countProduct) {
        String data = null;
        // TextUtils.isEmpty is true for both null and "", so either input returns null and no body
        // with count_product 0 is sent.
        if (!TextUtils.isEmpty(countProduct)) {
            try {
                TagListGetParam param = new TagListGetParam(countProduct);
                data = JsonUtils.toJson(param);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        return data;
    }
}
