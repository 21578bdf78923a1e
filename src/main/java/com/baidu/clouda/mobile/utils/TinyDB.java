/*
 * Thin wrapper over one private SharedPreferences file, named after the package by default or
 * chosen by the caller. Getters without a default fall back to "", false, 0 or 0L, and every write
 * is saved asynchronously with apply().
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻量级键值存储（SharedPreferences）
 */
public class TinyDB {
    private final SharedPreferences mPreferences;

    public TinyDB(Context context) {
        this(context, context.getPackageName());
    }

    public TinyDB(Context context, String prefName) {
        // Within a process, the same name yields the same preferences object, so separate TinyDB
        // instances see each other's writes.
        mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "", not null; use the two-argument form to tell a missing key from an
     * empty value.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    /**
     * null删除该键
     */
    public void putString(String key, String value) {
        // Storing null removes the key, so getString(key) then reads "" and getString(key, d)
        // reads d.
        if (value == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            mPreferences.edit().putString(key, value).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void clear() {
        // Removes every key in this file, including keys written through other TinyDB instances of
        // the same name.
        mPreferences.edit().clear().apply();
    }
}
