/*
 * Holds push-related state: a bind flag and a log text in the "push" preference file through
 * TinyDB, and a log string kept only in memory in a static field. It also reads string meta-data
 * from the application manifest and splits comma-separated tags.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送相关工具：绑定状态、日志缓存、manifest中的配置
 */
public class PushUtils {
    private static final String PREF_NAME = "push";
    private static final String KEY_BIND = "bind_flag";
    private static final String KEY_LOG_TEXT = "log_text";

    /**
     * Public and static, so it lasts only as long as the process and can be written directly as
     * well as through the setter.
     */
    public static String logStringCache = "";

    public static void setBind(Context context, boolean bind) {
        InstanceUtils.newTinyDBInstance(context, PREF_NAME).putBoolean(KEY_BIND, bind);
    }

    public static String getLogStringCache() {
        return logStringCache;
    }

    public static void setLogStringCache(String log) {
        logStringCache = log;
    }

    public static String getLogText(Context context) {
        // "" when nothing is stored, because TinyDB.getString(key) defaults to the empty string.
        return InstanceUtils.newTinyDBInstance(context, PREF_NAME).getString(KEY_LOG_TEXT);
    }

    public static void setLogText(Context context, String text) {
        InstanceUtils.newTinyDBInstance(context, PREF_NAME).putString(KEY_LOG_TEXT, text);
    }

    /**
     * 读取manifest中application的meta-data
     */
    public static String getMetaValue(Context context, String metaKey) {
        String value = null;
        if (context != null && metaKey != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    // Bundle.getString returns null when the key holds a non-string value, such as
                    // a number in the manifest.
                    value = metaData.getString(metaKey);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is not found, the error is logged and null is returned.
                LogUtils.e1("e=" + e);
            }
        }
        return value;
    }

    /**
     * 逗号分隔的标签
     */
    public static List<String> getTagsList(String originalText) {
        // Example: " a, ,b ,," gives [a, b], because pieces are trimmed and blank ones dropped;
        // null or empty input gives an empty list.
        List<String> tags = new ArrayList<String>();
        if (!TextUtils.isEmpty(originalText)) {
            for (String tag : originalText.split(",")) {
                if (!TextUtils.isEmpty(tag.trim())) {
                    tags.add(tag.trim());
                }
            }
        }
        return tags;
    }
}
