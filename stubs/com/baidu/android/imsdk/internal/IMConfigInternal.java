/*
 * Stand-in for the IM SDK's IMConfigInternal: the account settings (current ZhiDa appid, paid,
 * passport uid, token, own uk), kept in the SDK's SharedPreferences.
 */
package com.baidu.android.imsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class IMConfigInternal {
    public static final String PREFS = "bd_imsdk_config";

    private static final IMConfigInternal sInstance = new IMConfigInternal();

    public static IMConfigInternal getInstance() {
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        Context app = BaseManager.getAppContext(context);
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public long readLong(Context context, String key, long def) {
        SharedPreferences p = prefs(context);
        return p == null ? def : p.getLong(key, def);
    }

    public void writeLong(Context context, String key, long value) {
        SharedPreferences p = prefs(context);
        if (p != null) {
            p.edit().putLong(key, value).commit();
        }
    }

    public String readString(Context context, String key, String def) {
        SharedPreferences p = prefs(context);
        return p == null ? def : p.getString(key, def);
    }

    public void writeString(Context context, String key, String value) {
        SharedPreferences p = prefs(context);
        if (p != null) {
            if (value == null) {
                p.edit().remove(key).commit();
            } else {
                p.edit().putString(key, value).commit();
            }
        }
    }

    public void setZhidaAppid(Context context, long appid) {
        writeLong(context, "zhida_appid", appid);
    }

    public long getZhidaAppid(Context context) {
        return readLong(context, "zhida_appid", 0);
    }

    public void setPaid(Context context, long paid) {
        writeLong(context, "paid", paid);
    }
}
