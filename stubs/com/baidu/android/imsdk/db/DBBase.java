/*
 * Stand-in for the IM SDK's DBBase: the SDK's one SQLite database (bd_imsdk.db in the app's
 * databases dir) with the tables users, sessions, messages, cmd_msg and zhida_info, and the
 * small helpers the SDK's DB managers use.
 */
package com.baidu.android.imsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.android.imsdk.internal.BaseManager;

public class DBBase {
    public static final String DB_NAME = "bd_imsdk.db";
    private static final int DB_VERSION = 1;

    protected static Object mSyncLock = new Object();

    private static Helper sHelper;
    private static int sHelperGeneration = -1;

    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    /** The shared database, open for reading and writing; null without a context. */
    public SQLiteDatabase openDatabase() {
        return database(mContext);
    }

    /** Nothing to do: the shared connection stays open while the process runs. */
    public void closeDatabase() {
    }

    public static SQLiteDatabase database(Context context) {
        synchronized (mSyncLock) {
            Context app = BaseManager.getAppContext(context);
            if (app == null) {
                return null;
            }
            int gen = BaseManager.generation();
            if (sHelper == null || sHelperGeneration != gen) {
                if (sHelper != null) {
                    try {
                        sHelper.close();
                    } catch (Exception ignored) {
                        // the old application's database is gone with it
                    }
                }
                sHelper = new Helper(app);
                sHelperGeneration = gen;
            }
            return sHelper.getWritableDatabase();
        }
    }

    /** Updates the rows matching where; inserts values when none matched. Returns the row id or count. */
    public long add(String table, String[] nullColumnHack, String where, String[] args, ContentValues values) {
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            if (db == null) {
                return -1;
            }
            int n = where == null ? 0 : db.update(table, values, where, args);
            if (n > 0) {
                return n;
            }
            return db.insert(table, nullColumnHack == null || nullColumnHack.length == 0 ? null : nullColumnHack[0], values);
        }
    }

    public int update(String table, String where, String[] args, ContentValues values) {
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            return db == null ? -1 : db.update(table, values, where, args);
        }
    }

    public int delete(String table, String where, String[] args) {
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            return db == null ? -1 : db.delete(table, where, args);
        }
    }

    /** "?,?,?" for 3; null for less than 1. */
    public String makePlaceholders(int count) {
        if (count < 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder(count * 2 - 1);
        sb.append('?');
        for (int i = 1; i < count; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE users (uk INTEGER PRIMARY KEY, uid INTEGER DEFAULT 0, name TEXT,"
                    + " icon TEXT, anonymous INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE sessions (appid INTEGER, category INTEGER, contacter INTEGER, name TEXT,"
                    + " icon TEXT, last_msg TEXT, last_time INTEGER DEFAULT 0, unread INTEGER DEFAULT 0,"
                    + " weight INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, PRIMARY KEY (appid, category, contacter))");
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid INTEGER,"
                    + " msgid INTEGER, server_id INTEGER DEFAULT 0, category INTEGER, contacter INTEGER,"
                    + " from_user INTEGER, type INTEGER, content TEXT, local_url TEXT, time INTEGER,"
                    + " status INTEGER DEFAULT 0, readed INTEGER DEFAULT 0, clicked INTEGER DEFAULT 0,"
                    + " notify_cmd INTEGER DEFAULT -1, paid INTEGER DEFAULT 0)");
            db.execSQL("CREATE INDEX messages_conv ON messages (appid, category, contacter, msgid)");
            db.execSQL("CREATE TABLE cmd_msg (uuid TEXT PRIMARY KEY, category INTEGER, contacter INTEGER,"
                    + " type INTEGER, status INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE zhida_info (zhidaid INTEGER PRIMARY KEY, apikey TEXT, description TEXT,"
                    + " entry_url TEXT, name TEXT, icon_url TEXT, is_subscribe INTEGER DEFAULT 0, paid INTEGER,"
                    + " acceptpush INTEGER DEFAULT 0, sfot_ttl INTEGER DEFAULT 0, status INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
