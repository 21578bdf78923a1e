/*
 * Stand-in for the IM SDK's DBManager: the users table (chat users by uk) and the pending
 * command messages.
 */
package com.baidu.android.imsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.android.imsdk.chatuser.ChatUser;

public class DBManager extends DBBase {
    private static DBManager sInstance;

    private DBManager(Context context) {
        setContext(context);
    }

    public static DBManager getInstance(Context context) {
        synchronized (mSyncLock) {
            if (sInstance == null) {
                sInstance = new DBManager(context);
            }
            if (context != null) {
                sInstance.setContext(context);
            }
            return sInstance;
        }
    }

    public int deleteCmdMsg(String uuid) {
        return delete("cmd_msg", "uuid = ?", new String[] {String.valueOf(uuid)});
    }

    public int updateCmdMsgSendStatus(String uuid, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return update("cmd_msg", "uuid = ?", new String[] {String.valueOf(uuid)}, values);
    }

    /** Inserts or updates a user; empty name/icon/uid do not overwrite stored ones. */
    public void saveUser(long uk, long uid, String name, String icon, boolean anonymous) {
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            if (db == null) {
                return;
            }
            ChatUser old = getUser(uk);
            ContentValues values = new ContentValues();
            values.put("uk", uk);
            values.put("uid", uid > 0 ? uid : old != null ? old.getUid() : 0);
            values.put("name", name != null && name.length() > 0 ? name : old != null ? old.getUserName() : "");
            values.put("icon", icon != null && icon.length() > 0 ? icon : old != null ? old.getIconUrl() : "");
            values.put("anonymous", anonymous ? 1 : 0);
            db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public ChatUser getUser(long uk) {
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            if (db == null) {
                return null;
            }
            Cursor c = db.query("users", null, "uk = ?", new String[] {String.valueOf(uk)}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    ChatUser user = new ChatUser(uk, c.getString(c.getColumnIndex("name")),
                            c.getString(c.getColumnIndex("icon")));
                    user.setUid(c.getLong(c.getColumnIndex("uid")));
                    user.setAnonymous(c.getInt(c.getColumnIndex("anonymous")) == 1);
                    return user;
                }
                return null;
            } finally {
                c.close();
            }
        }
    }
}
