/*
 * Stores and reads ZhidaInfo records in the zhida_info table, using the add, update and delete
 * helpers and the database handle it gets from DBBase. Writes turn a ZhidaInfo or a few flags into
 * ContentValues keyed by zhidaid or paid. Reads query the table and turn each cursor row into a
 * ZhidaInfo through buildZhidaInfo. Every public operation runs inside the shared mSyncLock, and
 * each read pairs openDatabase with closeDatabase, calling closeDatabase even when no database
 * handle could be opened. Callers reach the code through one lazily created instance.
 */
package com.baidu.android.imsdk.zhida.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.android.imsdk.db.DBBase;
import com.baidu.android.imsdk.utils.LogUtils;
import com.baidu.android.imsdk.zhida.ZhidaInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ZhidaDbManager extends DBBase {
    private static final String TAG = ZhidaDbManager.class.getSimpleName();

    /**
     * Set on the first getInstance call and never replaced, so the Context passed on the first
     * call is the one the manager keeps.
     */
    private static ZhidaDbManager instance = null;

    private ZhidaDbManager(Context context) {
        super();
        setContext(context);
    }

    public static ZhidaDbManager getInstance(Context context) {
        // Creation is guarded by the same lock the database operations use, so two threads racing
        // here cannot build two managers; later calls ignore their context argument.
        synchronized (mSyncLock) {
            if (null == instance) {
                instance = new ZhidaDbManager(context);
            }
            return instance;
        }
    }

    /*
     * 插入一条zhida信息
     */
    public long insert(ZhidaInfo zhidaInfo) {
        long insertId = -1;
        String table = "zhida_info";
        // Passed to add along with a where clause and argument that match this record's appid in
        // the zhidaid column.
        String[] nullColumnHack = new String[] {"zhidaid"};
        String whereClause = "zhidaid" + " = ?";
        String[] whereArgs = new String[] {String.valueOf(zhidaInfo.getAppid())};
        ContentValues values = new ContentValues();
        values.put("zhidaid", zhidaInfo.getAppid());
        values.put("apikey", zhidaInfo.getApiKey());
        // Text fields are put only when non-empty, so an empty or null summary, entry, name or
        // logo URL leaves that column out of the values entirely.
        if (!TextUtils.isEmpty(zhidaInfo.getSummary())) {
            values.put("description", zhidaInfo.getSummary());
        }

        if (!TextUtils.isEmpty(zhidaInfo.getEntry())) {
            values.put("entry_url", zhidaInfo.getEntry());
        }

        if (!TextUtils.isEmpty(zhidaInfo.getName())) {
            values.put("name", zhidaInfo.getName());
        }

        if (!TextUtils.isEmpty(zhidaInfo.getLogoUrl())) {
            values.put("icon_url", zhidaInfo.getLogoUrl());
        }

        values.put("is_subscribe", zhidaInfo.isSubscribe() ? 1 : 0);
        // paid is written only when positive; if the column ends up NULL, buildZhidaInfo reads it
        // back as -1.
        if (zhidaInfo.getPaid() > 0) {
            values.put("paid", zhidaInfo.getPaid());
        }
        values.put("acceptpush", zhidaInfo.isAcceptMsg() ? 1 : 0);
        // The column name sfot_ttl is used as it stands and must match the name buildZhidaInfo
        // reads.
        values.put("sfot_ttl", zhidaInfo.getSoftTtl());
        values.put("status", zhidaInfo.getStatus());
        LogUtils.d(TAG, "insert ZhidaInfo:" + zhidaInfo);
        synchronized (mSyncLock) {
            insertId = add(table, nullColumnHack, whereClause, whereArgs, values);
        }
        return insertId;
    }

    /**
     * Builds the same column mapping as insert, with the same rules for skipping empty text and a
     * non-positive paid.
     */
    private static ContentValues buildContentValues(ZhidaInfo zhidaInfo) {
        ContentValues values = new ContentValues();
        values.put("zhidaid", zhidaInfo.getAppid());
        values.put("apikey", zhidaInfo.getApiKey());
        if (!TextUtils.isEmpty(zhidaInfo.getSummary())) {
            values.put("description", zhidaInfo.getSummary());
        }

        if (!TextUtils.isEmpty(zhidaInfo.getEntry())) {
            values.put("entry_url", zhidaInfo.getEntry());
        }

        if (!TextUtils.isEmpty(zhidaInfo.getName())) {
            values.put("name", zhidaInfo.getName());
        }

        if (!TextUtils.isEmpty(zhidaInfo.getLogoUrl())) {
            values.put("icon_url", zhidaInfo.getLogoUrl());
        }

        values.put("is_subscribe", zhidaInfo.isSubscribe() ? 1 : 0);
        if (zhidaInfo.getPaid() > 0) {
            values.put("paid", zhidaInfo.getPaid());
        }
        values.put("acceptpush", zhidaInfo.isAcceptMsg() ? 1 : 0);
        values.put("sfot_ttl", zhidaInfo.getSoftTtl());
        values.put("status", zhidaInfo.getStatus());
        return values;
    }

    public int subscribeApp(long zhidaid) {
        return updateSubscribeState(zhidaid, true);
    }
    
    public int unSubscribeApp(long zhidaid) {
        return updateSubscribeState(zhidaid, false);
    }
    
    /**
     * 根据appid与公众号的绑定关系，取消订阅
     */
    public int unSubscribeZhidaByPaId(long paid) {
        return unSubscribeAppByPaId(paid);
    }
    
    /**
     * 根据appid与公众号的绑定关系，取消订阅
     */
    public int unSubscribeAppByPaId(long paid) {
        int retNum = 0;
        synchronized (mSyncLock) {
            String table = "zhida_info";
            // Matches every row bound to this paid, so more than one app can be unsubscribed at
            // once; the return value is the count update reports.
            String whereClause = "paid" + "= ? ";
            String[] whereArgs = new String[] {String.valueOf(paid)};
            ContentValues values = new ContentValues();
            values.put("is_subscribe", 0);
            retNum = update(table, whereClause, whereArgs, values);
        }
        return retNum;
    }
    
    /**
     * Shared by subscribeApp and unSubscribeApp; only the is_subscribe column changes, and the row
     * must already exist for anything to be updated.
     */
    private int updateSubscribeState(long appid, boolean isSubscribe) {
        int retNum = 0;
        synchronized (mSyncLock) {
            String table = "zhida_info";
            String whereClause = "zhidaid" + "= ? ";
            String[] whereArgs = new String[] {String.valueOf(appid)};
            ContentValues values = new ContentValues();
            values.put("is_subscribe",
                    isSubscribe ? 1 : 0);
            retNum = update(table, whereClause, whereArgs, values);
        }
        return retNum;
    }
    
    public int unSubscribeAllApp() {
        int retNum = 0;
        synchronized (mSyncLock) {
            String table = "zhida_info";
            ContentValues values = new ContentValues();
            values.put("is_subscribe", 0);
            // A null where clause and null arguments make the update apply to every row in the
            // table.
            retNum = update(table, null, null, values);
        }
        return retNum;
    }
    
    public int deleteAppInfo(long appid) {
        int retNum = 0;
        synchronized (mSyncLock) {
            String table = "zhida_info";
            String whereClause = "zhidaid" + "= ? ";
            String[] whereArgs = new String[] {String.valueOf(appid)};
            // Removes rows whose zhidaid equals appid; the result is the count delete reports.
            retNum = delete(table, whereClause, whereArgs);
        }
        return retNum;
    }
    
    public List<ZhidaInfo> getAllZhidaList() {
        // Stays null if the database cannot be opened or the query throws, so callers must handle
        // null as well as an empty list.
        List<ZhidaInfo> list = null;
        LogUtils.d(TAG, "start getAllZhidaList");
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            if (db == null) {
                closeDatabase();
                return list;
            }
            
            Cursor cursor = null;
            try {
                cursor = db.query("zhida_info", null, null, null, null, null, null);
                if (null != cursor) {
                    list = new LinkedList<ZhidaInfo>();
                    while (true == cursor.moveToNext()) {
                        // Rows whose name column is NULL or empty are skipped; because
                        // getStringColumn turns NULL into an empty string, both cases fail this
                        // test alike.
                        if (!TextUtils.isEmpty(buildZhidaInfo(cursor).getName())) {
                            list.add(buildZhidaInfo(cursor));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                closeDatabase();
            }
            return list;
        }
    }
    
    private static ZhidaInfo buildZhidaInfo(Cursor cursor) {
        // Columns are looked up by name, so the code does not depend on column order in the table.
        long appid = cursor.getLong(cursor.getColumnIndex("zhidaid"));
        String apikey = getStringColumn(cursor, cursor.getColumnIndex("apikey"));
        String summary = getStringColumn(cursor, cursor.getColumnIndex("description"));
        String entryUrl = getStringColumn(cursor, cursor.getColumnIndex("entry_url"));
        String name = getStringColumn(cursor, cursor.getColumnIndex("name"));
        String logoUrl = getStringColumn(cursor, cursor.getColumnIndex("icon_url"));
        boolean isSubscribe = (cursor.getInt(cursor
                .getColumnIndex("is_subscribe")) == 1);
        boolean isAcceptPush = (cursor.getInt(cursor
                .getColumnIndex("acceptpush")) == 1);
        long softTtl = cursor.getLong(cursor.getColumnIndex("sfot_ttl"));
        // A NULL paid becomes -1, matching insert, which leaves paid unset unless it is positive.
        long paid = cursor.isNull(cursor
                .getColumnIndex("paid")) ? -1 : cursor.getLong(cursor
                        .getColumnIndex("paid"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        
        ZhidaInfo zhidaInfo = new ZhidaInfo();
        zhidaInfo.setApiKey(apikey);
        zhidaInfo.setAppid(appid);
        zhidaInfo.setSummary(summary);
        zhidaInfo.setEntry(entryUrl);
        zhidaInfo.setLogoUrl(logoUrl);
        zhidaInfo.setIsAcceptMsg(isAcceptPush);
        zhidaInfo.setIsSubscribe(isSubscribe);
        zhidaInfo.setName(name);
        zhidaInfo.setPaid(paid);
        zhidaInfo.setSoftTtl(softTtl);
        zhidaInfo.setStatus(status);
        
        return zhidaInfo;
    }
    
    /**
     * Returns an empty string for a NULL column, so text fields in a built ZhidaInfo are never
     * null.
     */
    private static String getStringColumn(Cursor cursor, int column) {
        return cursor.isNull(column) ? "" : cursor.getString(column);
    }
    
    /** 
     * 更新appid的变量信息
     */
    public int updateVariableInfo(long appId, boolean isSubscribe, boolean isAcceptPush,
            int status) {
        int ret = 0;
        synchronized (mSyncLock) {
            String table = "zhida_info";

            String whereClause = "zhidaid" + "=?";
            String[] whereArgs = new String[] {String.valueOf(appId)};
            ContentValues values = new ContentValues();

            values.put("is_subscribe", isSubscribe ? 1 : 0);
            values.put("acceptpush", isAcceptPush ? 1 : 0);
            values.put("status", status);

            ret = update(table, whereClause, whereArgs, values);
        }
        return ret;
    }
    
    public List<ZhidaInfo> getSubscribedZhidaList() {
        List<ZhidaInfo> list = null;
        LogUtils.d(TAG, "start getSubscribedZhidaList");
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            if (db == null) {
                closeDatabase();
                return list;
            }
            
            Cursor cursor = null;
            try {
                // The three arguments bind in order: is_subscribe must be 1 and status must be 2
                // or 3, so a subscribed row with status 1 is left out.
                cursor = db.query("zhida_info", null,
                        "is_subscribe" + " = ? AND ("
                        + "status" + " = ? OR " + "status" + " = ?" + ")",
                        new String[] {"1", "2", "3"},
                        null, null, null);
                if (null != cursor) {
                    list = new LinkedList<ZhidaInfo>();
                    while (true == cursor.moveToNext()) {
                        // Unlike getAllZhidaList, no name filter is applied here; every matching
                        // row is returned.
                        list.add(buildZhidaInfo(cursor));
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                closeDatabase();
            }
            return list;
        }
    }
    
    /**
     * type 1 looks up by paid and type 2 by zhidaid; any other type returns null after closing the
     * database.
     */
    public ZhidaInfo getZhidaInfo(long uniqueId, int type) {
        ZhidaInfo zhidaInfo = null;
        LogUtils.d(TAG, "start getZhidaInfo id:" + uniqueId + "  type:" + type);
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            if (db == null) {
                closeDatabase();
                return zhidaInfo;
            }
            
            String select = null;

            if (type == 1) {
                // query by paId
                select = "paid" + "=?";
            }else if (type == 2) {
                // query by appid
                select = "zhidaid" + "=?";
            }else {
                closeDatabase();
                return null;
            }

            Cursor cursor = null;
            try {
                cursor = db.query("zhida_info", null, select,
                        new String[] {String.valueOf(uniqueId)}, null, null, null);

                // Only the first matching row is read; if several rows share a paid, the rest are
                // ignored.
                if (null != cursor && cursor.moveToNext()) {
                    zhidaInfo = buildZhidaInfo(cursor);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                closeDatabase();
            }

            return zhidaInfo;
        }
    }
    
    public ZhidaInfo getZhidaInfoByPaId(long paid) {
        return getZhidaInfo(paid, 1);
    }
    
    public ZhidaInfo getZhidaInfoByAppid(long appid) {
        return getZhidaInfo(appid, 2);
    }
    
    public Map<Long, Boolean> queryZhidaSubscribeStateBatch(long[] appids) {
        String ids = null;
        if (appids != null) {
            ids = appids.toString();
        } else {
            ids = "null";
        }
        LogUtils.d(TAG, "start queryZhidaSubscribeStateBatch id:" + ids);
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            if (db == null) {
                closeDatabase();
                return null;
            }
            Map<Long, Boolean> resultMap = null;
            Cursor cursor = null;
            try {
                // For null appids the length access throws; that exception is caught below,
                // logged, and the method returns null after closing the database.
                if (makePlaceholders(appids.length) == null) {
                    return null;
                }
                
                // One placeholder per appid keeps the ids as bound arguments; for appids {5, 7}
                // the statement ends with IN followed by two placeholders and the arguments "5"
                // and "7".
                String sql = "SELECT " + "zhidaid" + "," + "is_subscribe"
                        + " FROM " + "zhida_info" + " WHERE " + "zhidaid"
                        + " IN (" + makePlaceholders(appids.length) + ")";
                String[] selectionArgs = buildAppidArgs(appids);
                
                cursor = db.rawQuery(sql, selectionArgs);
                if (null != cursor) {
                    // A TreeMap keeps the results sorted by appid, and a duplicate appid in the
                    // input simply maps to the same key.
                    resultMap = new TreeMap<Long, Boolean>();
                    while (true == cursor.moveToNext()) {
                        long appid = cursor.getLong(0);
                        boolean isSubscribe = cursor.getInt(1) == 1;
                        LogUtils.d(TAG, "appid=" + appid + "  isSubscribe:" + isSubscribe);
                        resultMap.put(appid, isSubscribe);
                    }
                }

                // ids missing from the table count as not subscribed
                if (resultMap != null) {
                    // Example: for appids {5, 7} where only 5 is stored, with is_subscribe 1, the
                    // map ends as {5=true, 7=false}.
                    for (long appid : appids) {
                        if (resultMap.get(appid) == null) {
                            resultMap.put(appid, false);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }  finally {
                if (null != cursor) {
                    cursor.close();
                }
                // Runs on every path after the database opened, including the early return of null
                // inside the try block.
                closeDatabase();
            }
            
            return resultMap;
        }
    }
    
    private static String[] buildAppidArgs(long[] appids) {
        // An empty or null array throws here; inside queryZhidaSubscribeStateBatch the exception
        // is caught and logged, and the result stays null.
        if (appids == null || appids.length == 0) {
            throw new RuntimeException("Appids is not Effective!");
        }
        String appidArgs[] = new String[appids.length];
        for (int i = 0; i < appidArgs.length; i++) {
            appidArgs[i] = String.valueOf(appids[i]);
        }
        return appidArgs;
    }
    
    public int acceptZhidaMessage(long paid, boolean isAccept) {
        int retInt = 0;
        
        synchronized (mSyncLock) {
            String table = "zhida_info";
            // Matches by paid, so the accept-push flag changes on every row bound to that paid;
            // the return value is the number of rows updated.
            String whereClause = "paid" + "=?";
            String[] whereArgs = new String[] {String.valueOf(paid)};
            ContentValues values = new ContentValues();
            values.put("acceptpush", isAccept ? 1 : 0);
            retInt = update(table, whereClause, whereArgs, values);
        }

        return retInt;
    }
}
