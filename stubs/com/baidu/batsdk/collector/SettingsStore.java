// Stand-in for the crash/feedback SDK's settings com.baidu.batsdk.collector.SettingsStore
// (outside code, not in the repository): SharedPreferences-backed values. Values written before
// init(Application) are kept in memory and stored once init runs.
package com.baidu.batsdk.collector;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class SettingsStore {

    private static final String PREFS_NAME = "batsdk_settings";

    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_SWITCH_CHECK_TIME = "switch_check_time";
    private static final String KEY_CUSTOM_KV = "users_custom_kv";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_UID = "uid";
    private static final String KEY_CRASH_COUNT = "crash_count";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_CRASH_UPLOAD_SWITCH = "crash_upload_switch";

    private static SharedPreferences prefs;

    /** Writes made before init. */
    private static final Map<String, Object> early = new HashMap<String, Object>();

    private SettingsStore() {
    }

    public static synchronized void init(Application application) {
        prefs = application.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> e : early.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else {
                editor.putString(e.getKey(), String.valueOf(v));
            }
        }
        editor.commit();
        early.clear();
    }

    private static synchronized void put(String key, Object value) {
        if (prefs == null) {
            early.put(key, value);
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.commit();
    }

    private static synchronized boolean getBoolean(String key, boolean def) {
        if (prefs == null) {
            Object v = early.get(key);
            return v instanceof Boolean ? (Boolean) v : def;
        }
        return prefs.getBoolean(key, def);
    }

    private static synchronized long getLong(String key, long def) {
        if (prefs == null) {
            Object v = early.get(key);
            return v instanceof Long ? (Long) v : def;
        }
        return prefs.getLong(key, def);
    }

    private static synchronized int getInt(String key, int def) {
        if (prefs == null) {
            Object v = early.get(key);
            return v instanceof Integer ? (Integer) v : def;
        }
        return prefs.getInt(key, def);
    }

    private static synchronized String getString(String key, String def) {
        if (prefs == null) {
            Object v = early.get(key);
            return v instanceof String ? (String) v : def;
        }
        return prefs.getString(key, def);
    }

    public static void setEnabled(boolean enabled) {
        put(KEY_ENABLED, enabled);
    }

    static boolean isEnabled() {
        return getBoolean(KEY_ENABLED, false);
    }

    public static long getLastSwitchCheckTime() {
        return getLong(KEY_SWITCH_CHECK_TIME, 0L);
    }

    public static void setSwitchCheckTime(long time) {
        put(KEY_SWITCH_CHECK_TIME, time);
    }

    /** The stored custom key/value pairs; a new (possibly empty) map each call. */
    public static HashMap getUsersCustomKV() {
        HashMap<String, String> map = new HashMap<String, String>();
        String json = getString(KEY_CUSTOM_KV, null);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    map.put(k, obj.optString(k));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public static void setUsersCustomKV(HashMap map) {
        JSONObject obj = new JSONObject();
        if (map != null) {
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                try {
                    obj.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        put(KEY_CUSTOM_KV, obj.toString());
    }

    public static void setUserName(String userName) {
        put(KEY_USER_NAME, userName);
    }

    static String getUserName() {
        return getString(KEY_USER_NAME, null);
    }

    /** A stable id of this installation, made on first use. */
    public static synchronized String getUid() {
        String uid = getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            put(KEY_UID, uid);
        }
        return uid;
    }

    /** Crash records written since the last successful upload. */
    public static int getCrashCount() {
        return getInt(KEY_CRASH_COUNT, 0);
    }

    public static void setCrashCount(int count) {
        put(KEY_CRASH_COUNT, count);
    }

    public static long getLastUploadTime() {
        return getLong(KEY_LAST_UPLOAD_TIME, 0L);
    }

    public static void setLastUploadTime(long time) {
        put(KEY_LAST_UPLOAD_TIME, time);
    }

    public static void setCrashUploadSwitch(boolean on) {
        put(KEY_CRASH_UPLOAD_SWITCH, on);
    }

    static boolean getCrashUploadSwitch() {
        return getBoolean(KEY_CRASH_UPLOAD_SWITCH, true);
    }
}
