/*
 * Reads string extras from a launch intent and builds intents that carry every value as a string.
 * At construction, the extra for each FrwIntentType name is copied into a map. Those keys are then
 * answered from this snapshot, while any other key is read from the live intent. Numbers travel as
 * text: Builder.setInt stores the decimal string, and getInt parses it back, returning the default
 * when the value is absent, empty or unparsable.
 */
package com.baidu.clouda.mobile.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

/**
 * intent相关
 */
public class FrwIntent {
    private static final String TAG = FrwIntent.class.getSimpleName();
    private Intent mIntentSrc;
    private Map<String, String> mIntentValus;

    public enum FrwIntentType {
        intent_theme_json, intent_layer_json, intent_json_data, intent_url;
    }

    public FrwIntent(Intent intent) {
        mIntentValus = new HashMap<String, String>();
        mIntentSrc = intent;
        if (intent != null) {
            // Absent extras are stored as null values, so containsKey is true for every
            // FrwIntentType name and later changes to the intent are not seen for those keys.
            for (FrwIntentType intentType : FrwIntentType.values()) {
                mIntentValus.put(intentType.name(), intent.getStringExtra(intentType.name()));
            }
        }
    }

    public Intent getIntentSrc() {
        return mIntentSrc;
    }

    /**
     * With a null intent the map is empty and nothing is read, so the result is null.
     */
    public String getString(String name) {
        String value = null;
        if (mIntentValus != null && mIntentValus.containsKey(name)) {
            value = mIntentValus.get(name);
        } else if (mIntentSrc != null) {
            value = mIntentSrc.getStringExtra(name);
        }
        return value;
    }

    public String getString(Enum<?> key) {
        return getString(key.name());
    }

    public int getInt(Enum<?> key, int defaultValue) {
        return getInt(key.name(), defaultValue);
    }

    /**
     * Example: the extra "42" yields 42; "4x" makes parseInt throw, the exception is logged and
     * defaultValue is returned.
     */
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

    /**
     * intent构造般
     */
    public static class Builder {
        private Context mContext;
        private Intent mIntent;

        /**
         * A null intentSrc gets a fresh Intent from newInstance, which subclasses can override; a
         * null context fails the assertion.
         */
        public Builder(Context context, Intent intentSrc) {
            mContext = context;
            mIntent = (intentSrc != null ? intentSrc : newInstance());
            Assert.assertNotNull(mContext);
            Assert.assertNotNull(mIntent);
        }

        protected Intent newInstance() {
            return new Intent();
        }

        /**
         * Empty names are ignored, leaving any earlier component in place.
         */
        public Builder setClassName(String className) {
            if (!TextUtils.isEmpty(className)) {
                ComponentName componentName = new ComponentName(mContext, className);
                mIntent.setComponent(componentName);
            }
            return this;
        }

        public Builder setString(String key, String value) {
            if (mIntent != null) {
                mIntent.putExtra(key, value);
            }
            return this;
        }

        public Builder setString(Enum<?> key, String value) {
            return setString(key.name(), value);
        }

        /**
         * Stored as text so that FrwIntent.getInt, which parses strings, can read it back.
         */
        public Builder setInt(String key, int value) {
            if (mIntent != null) {
                mIntent.putExtra(key, String.valueOf(value));
            }
            return this;
        }

        public Builder setInt(Enum<?> key, int value) {
            return setInt(key.name(), value);
        }

        /**
         * Returns the same intent object that was passed in or created, not a copy.
         */
        public Intent build() {
            return mIntent;
        }
    }
}
