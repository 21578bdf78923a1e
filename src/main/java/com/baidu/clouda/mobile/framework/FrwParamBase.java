/*
 * String-keyed property bag that values are read from as typed data. Every value is stored as a
 * string in props, which is created on the first write. The typed getters parse that string and
 * fall back to the caller's default when the key is missing, the value is empty or parsing fails.
 * Enum overloads use the constant's name as the key, and BuilderHelper offers static setters that
 * ignore a null target.
 */
package com.baidu.clouda.mobile.framework;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class FrwParamBase {
    @JsonUtils.JsonIgnore
    private static final String TAG = FrwParamBase.class.getSimpleName();
    /**
     * Null until the first setString; every reader treats null as an empty bag.
     */
    protected Map<String, String> props;

    public boolean hasProp(String key) {
        return props != null && props.containsKey(key);
    }

    public boolean hasProp(Enum<?> key) {
        return hasProp(key.name());
    }

    /**
     * A null or empty key returns null without touching the map.
     */
    public String getString(String key) {
        return props != null && !TextUtils.isEmpty(key) ? props.get(key) : null;
    }

    /**
     * HashMap accepts a null key and null values, so any pair is stored. A value stored under an
     * empty key cannot be read back through getString, which returns null for empty keys.
     */
    public void setString(String key, String value) {
        if (props == null) {
            props = new HashMap<String, String>();
        }
        props.put(key, value);
    }

    public String getString(Enum<?> key) {
        return getString(key.name());
    }

    public void setString(Enum<?> key, String value) {
        setString(key.name(), value);
    }

    public int getInt(Enum<?> key, int defaultValue) {
        return getInt(key.name(), defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        int rt = defaultValue;
        try {
            String strValue = getString(key);
            if (!TextUtils.isEmpty(strValue)) {
                rt = Integer.parseInt(strValue);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "e=" + e);
        }
        return rt;
    }

    public void setInt(Enum<?> key, int value) {
        setString(key, String.valueOf(value));
    }

    /**
     * Boolean.parseBoolean never throws: any text other than "true" in any letter case, for
     * example "yes", gives false rather than the default.
     */
    public boolean getBoolean(Enum<?> key, boolean defaultValue) {
        boolean rt = defaultValue;
        try {
            String strValue = getString(key);
            if (!TextUtils.isEmpty(strValue)) {
                rt = Boolean.parseBoolean(strValue);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "e=" + e);
        }
        return rt;
    }

    /**
     * Example: "9999999999" parses to that long; "1.5" throws, so the default is returned.
     */
    public long getLong(Enum<?> key, long defaultValue) {
        long rt = defaultValue;
        try {
            String strValue = getString(key);
            if (!TextUtils.isEmpty(strValue)) {
                rt = Long.parseLong(strValue);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "e=" + e);
        }
        return rt;
    }

    public float getFloat(Enum<?> key, float defaultValue) {
        return getFloat(key.name(), defaultValue);
    }

    /**
     * Example: "1.5" gives 1.5f, while "abc" throws and gives the default.
     */
    public float getFloat(String key, float defaultValue) {
        float rt = defaultValue;
        try {
            String strValue = getString(key);
            if (!TextUtils.isEmpty(strValue)) {
                rt = Float.parseFloat(strValue);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "e=" + e);
        }
        return rt;
    }

    public static final class BuilderHelper {
        /**
         * A null target is skipped instead of throwing.
         */
        public static void setString(FrwParamBase self, String key, String value) {
            if (self != null) {
                self.setString(key, value);
            }
        }

        public static void setString(FrwParamBase self, Enum<?> key, String value) {
            setString(self, key.name(), value);
        }

        public static void setInt(FrwParamBase self, Enum<?> key, int value) {
            setString(self, key, String.valueOf(value));
        }

        public static void setBoolean(FrwParamBase self, Enum<?> key, boolean value) {
            setString(self, key, String.valueOf(value));
        }

        public static void setLong(FrwParamBase self, Enum<?> key, long value) {
            setString(self, key, String.valueOf(value));
        }
    }
}
