/*
 * Keeps a bit-flag system status integer and a version string in the TinyDB from InstanceUtils.
 * Reads fall back to STATUS_OFF or an empty string when no TinyDB is available, and writes are
 * skipped in that case. Bit 1 of the status under "extra_system_status" marks that a new version
 * exists.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;

public class SysPropUtils {


    private static final int STATUS_OFF = 0;
    private static final int STATUS_HAS_NEW_VERSION = 1 << 0;

    public static int getStatus(Context context, String key) {
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(context);
        // Returns 0 both when no TinyDB exists and when the key has no stored value.
        return (tinyDB != null) ? tinyDB.getInt(key, STATUS_OFF) : STATUS_OFF;
    }

    public static void setStatus(Context context, String key, int value) {
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(context);
        if (tinyDB != null) {
            tinyDB.putInt(key, value);
        }
    }

    public static int getSystemStatus(Context context) {
        return getStatus(context, "extra_system_status");
    }

    public static void setSystemStatus(Context context, int value) {
        setStatus(context, "extra_system_status", value);
    }

    public static boolean isStatusOn(Context context, int value) {
        // Tests whether any bit of value is set, e.g. status 3 with value 1 is on, and status 2
        // with value 1 is off.
        return (getSystemStatus(context) & value) != 0;
    }

    public static boolean getRedPointShowed(Context context) {
        // True for any nonzero status, not only the new-version bit.
        return (getSystemStatus(context) != STATUS_OFF);
    }

    public static boolean getHasNewVersion(Context context) {
        return isStatusOn(context, STATUS_HAS_NEW_VERSION);
    }

    public static void setHasNewVersion(Context context, boolean hasNewVersion) {
        int oldSystemStatus = getSystemStatus(context);
        // Sets or clears only the new-version bit and keeps the others, e.g. old 2 with true gives
        // 3, and old 3 with false gives 2.
        int newSystemStatus = (hasNewVersion) ? (oldSystemStatus | STATUS_HAS_NEW_VERSION)
                : (oldSystemStatus & ~(STATUS_HAS_NEW_VERSION));
        LogUtils.d1("oldSystemStatus=" + oldSystemStatus + ",newSystemStatus=" + newSystemStatus);
        setSystemStatus(context, newSystemStatus);
    }

    public static String getCurrentVersion(Context context) {
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(context);
        // Without a TinyDB the caller gets an empty string; otherwise the result is whatever
        // TinyDB.getString returns for the key.
        return (tinyDB != null) ? tinyDB.getString("extra_version") : "";
    }

    public static void setCurrentVersion(Context context, String value) {
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(context);
        if (tinyDB != null) {
            tinyDB.putString("extra_version", value);
        }
    }

}
