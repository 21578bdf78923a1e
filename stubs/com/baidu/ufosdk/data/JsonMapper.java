/*
 * Stand-in for the feedback SDK's JsonMapper: a map as a JSON object text (org.json).
 */
package com.baidu.ufosdk.data;

import org.json.JSONObject;

import java.util.Map;

public class JsonMapper {

    public static String toJson(Map map) {
        return new JSONObject(map).toString();
    }
}
