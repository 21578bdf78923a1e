/*
 * Holds process-wide, lazily created shared instances of the xUtils bitmap, HTTP and database
 * helpers and of the default TinyDB, each built once under a lock on this class. The database file
 * sits in FileUtils.getExternalDbPath and is named by version; before DbUtils is first created,
 * renameDbIfNeeded moves the newest older-version file and its journal to the current name.
 * Getters taking a Context return null while nothing exists yet and the context is null, and
 * realeaseDbUtilsInstance closes the database so the next getter call reopens it.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;

import java.io.File;

/**
 * 实例化各类工具
 */
public class InstanceUtils {
    private static DbUtils mDbUtilsInstance;
    /**
     * Also selects the file name: raising it to 7 makes getDbName return mobileCrm_v7.db and makes
     * the v6 file the first rename candidate.
     */
    private static final int DBVERSION = 6;
    private static final String DBNAME_MOBILECRM = "mobileCrm";
    private static final String DBNAME_EXT = ".db";
    private static final String DBNAME_JOURNAL = "-journal";

    private static BitmapUtils mBitmapUtilsInstance;
    /**
     * Five seconds, passed to the HttpUtils constructor.
     */
    private static final int CONN_TIMEOUT = 5 * 1000;
    private static HttpUtils mHttpUtilsInstance;
    private static TinyDB mTinyDBInstance;
    private static final String DEFAULT_PREFERENCE_CRM = "mobileCrm";

    public static BitmapUtils getBitmapUtilsInstance(Context context) {
        if (mBitmapUtilsInstance == null) {
            synchronized (InstanceUtils.class) {
                if (mBitmapUtilsInstance == null) {
                    // A null context creates nothing and returns null; a later call with a context
                    // can still create the instance.
                    if (context != null) {
                        mBitmapUtilsInstance = new BitmapUtils(context);
                    }
                }
            }
        }
        return mBitmapUtilsInstance;
    }

    /**
     * 获取HttpUtils 实例
     */
    public static HttpUtils getHttpUtilsInstance() {
        if (mHttpUtilsInstance == null) {
            synchronized (InstanceUtils.class) {
                if (mHttpUtilsInstance == null) {
                    mHttpUtilsInstance = new HttpUtils(CONN_TIMEOUT);
                }
            }
        }
        return mHttpUtilsInstance;
    }

    /**
     * 获取存储轻量级键值对 实例
     * 
     * @param context
     */
    public static TinyDB getTinyDBInstance(Context context) {
        if (mTinyDBInstance == null && context != null) {
            synchronized (InstanceUtils.class) {
                if (mTinyDBInstance == null) {
                    // The application context keeps this long-lived instance from holding the
                    // caller's Context alive.
                    mTinyDBInstance = new TinyDB(context.getApplicationContext(), DEFAULT_PREFERENCE_CRM);
                }
            }
        }
        return mTinyDBInstance;
    }

    /**
     * Builds a new, uncached instance on every call; a blank name falls back to the
     * single-argument constructor.
     */
    public static TinyDB newTinyDBInstance(Context context, String name) {
        TinyDB tinyDB = null;
        if (context != null) {
            if (!TextUtils.isEmpty(name)) {
                tinyDB = new TinyDB(context.getApplicationContext(), name);
            } else {
                tinyDB = new TinyDB(context.getApplicationContext());
            }
        }
        return tinyDB;
    }

    public static int getDbVersion() {
        return DBVERSION;
    }

    public static String getDbName(int version) {
        String result = null;
        // Version 1 keeps the plain name: 1 gives mobileCrm.db, 6 gives mobileCrm_v6.db.
        if (version == 1) {
            result = DBNAME_MOBILECRM + DBNAME_EXT;
        } else {
            result = DBNAME_MOBILECRM + "_v" + version + DBNAME_EXT;
        }
        LogUtils.d1("result=" + result);
        return result;
    }

    private static boolean mRenameDatabaseCheck = true;

    private static void renameDbIfNeeded() {
        try {
            // Cleared before any file work, so the check runs at most once per process even if it
            // throws; it is only called inside the lock in getDbUtilsInstance.
            if (mRenameDatabaseCheck) {
                mRenameDatabaseCheck = false;
                int newDbVersion = getDbVersion();
                String targetDir = FileUtils.getExternalDbPath();
                String newDbName = getDbName(newDbVersion);
                File newDbFile = new File(targetDir, newDbName);
                if (!newDbFile.exists()) {
                    // Scans downward, so with version 6 it tries v5, v4, v3, v2 and then
                    // mobileCrm.db, taking the newest that exists.
                    for (int i = newDbVersion - 1; i > 0; i--) {
                        String oldDbName = getDbName(i);
                        File oldDbFile = new File(targetDir, oldDbName);
                        if (oldDbFile.exists()) {
                            boolean renameResult = oldDbFile.renameTo(newDbFile);
                            if (renameResult) {
                                // The journal moves only after the main file rename succeeded,
                                // keeping the pair under matching names.
                                File oldDbJournalFile = new File(targetDir, oldDbName + DBNAME_JOURNAL);
                                if (oldDbJournalFile.exists()) {
                                    File newDbJournalFile = new File(targetDir, newDbName + DBNAME_JOURNAL);
                                    oldDbJournalFile.renameTo(newDbJournalFile);
                                }
                                LogUtils.d1("rename oldDbFile=" + oldDbFile.getAbsolutePath() + ", to newDbFile="
                                        + newDbFile.getAbsolutePath());
                                // Stops after the first successful rename; a failed rename lets
                                // older versions still be tried.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e1("e=" + e);
        }
    }

    /**
     * 获取DbUtils 实例
     * 
     * @param context
     */
    public static DbUtils getDbUtilsInstance(Context context) {
        if (mDbUtilsInstance == null && context != null) {
            synchronized (InstanceUtils.class) {
                if (mDbUtilsInstance == null) {
                    // Runs before DbUtils.create so that create finds the carried-over file under
                    // the current name.
                    renameDbIfNeeded();
                    try {
                        mDbUtilsInstance = DbUtils.create(context.getApplicationContext(),
                                FileUtils.getExternalDbPath(), getDbName(getDbVersion()), getDbVersion(),
                                new DbUtils.DbUpgradeListener() {
                                    @Override
                                    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                                        LogUtils.d1("oldVersion=%d, newVersion=%d", oldVersion,
                                                newVersion);
                                    }
                                });
                    } catch (Exception e) {
                        // A failure leaves the instance null, so the next call retries creation,
                        // though the rename check does not run again.
                        LogUtils.e1("e=" + e);
                    }
                }
            }
        }
        return mDbUtilsInstance;
    }

    public static boolean realeaseDbUtilsInstance() {
        boolean result = false;
        synchronized (InstanceUtils.class) {
            // Closing and clearing inside the lock means the next getDbUtilsInstance call builds a
            // fresh instance.
            if (mDbUtilsInstance != null) {
                mDbUtilsInstance.close();
                mDbUtilsInstance = null;
            }
        }
        return result;
    }
}
