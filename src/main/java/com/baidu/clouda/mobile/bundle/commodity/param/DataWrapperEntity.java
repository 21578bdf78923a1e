/*
 * Wraps a method name, app id and an already serialized data string in an envelope with a
 * timestamp and fixed source fields, then serializes it with toData. newInstance fills the fields;
 * toData guards the app id and catches errors.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class DataWrapperEntity {
    @JsonUtils.JsonField("method_name")
    public String methodName;
    @JsonUtils.JsonField("appid")
    public int appId;
    @JsonUtils.JsonField("data")
    public String data;
    @JsonUtils.JsonField("time")
    public long time;
    @JsonUtils.JsonField("api_source")
    public String apiSource;
    @JsonUtils.JsonField("input_source")
    public int inputSource;
    
    public DataWrapperEntity() {
    }
    
    public static DataWrapperEntity newInstance(String methodName, String appId, String data) {
        DataWrapperEntity entity = new DataWrapperEntity();
        entity.methodName = methodName;
        // A non-numeric appId is sent as 0.
        entity.appId = CommonUtils.parseInt(appId, 0);
        // The data string is put in brackets, so "{\"a\":1}" is stored as "[{\"a\":1}]".
        entity.data = "[" + data + "]";
        // Milliseconds since the epoch at build time.
        entity.time = System.currentTimeMillis();
        entity.apiSource = "crm";
        entity.inputSource = 4;
        
        return entity;
    }
    
    public static String toData(String methodName, String appId, String data) {
        // Stays null when appId is empty or serialization throws.
        String result = null;
        if ((!TextUtils.isEmpty(appId))) {
            try {
                DataWrapperEntity entity = newInstance(methodName, appId, data);
                result = JsonUtils.toJson(entity);
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        
        return result;
    }
    
}
