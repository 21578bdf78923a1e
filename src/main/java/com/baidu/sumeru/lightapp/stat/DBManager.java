/*
 * Records usage statistics for light apps in a local SQLite file and reads them back for sending.
 * Each public static method builds its own DatabaseHelper, opens a writable database, runs its
 * query or statement, and closes both in closeResources, so no connection outlives a call. Writes
 * to the three statistics tables then call triggerSend, which hands off to StatisticsInfoManager.
 * Readers return lists of LightAction types, and the delete methods remove rows keyed by appid
 * plus a second column. Failures are logged and turned into 0, false or an empty list instead of
 * being thrown; without mounted external storage every call writes and reads nothing.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作本地数据库的manager类
 */
public class DBManager {

	/**
	 * Only its first eight characters reach disk: DatabaseHelper turns "lightapp.db" into
	 * "lightapp" + "_V1.db", so the file is lightapp_V1.db.
	 */
	public static final String DATABASE_NAME = "lightapp.db";
	// 数据库升级级版本
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Together with dbNeedUpdate, carries a pending upgrade from FrontiaDBContext.openDatabase,
	 * set when a version change is seen on a newly created file, to DatabaseHelper.onCreate, which
	 * runs upgradeDb and clears the flag.
	 */
	public static int oldDbVersion;
	//当前版本的数据库需要升级
	public static boolean dbNeedUpdate=false;
	
	/**
	 * The app table's name also appears as a literal "app" in the queries below, so changing
	 * APP_TABLE_NAME alone does not move them; the other three names are concatenated into both
	 * the queries and the CREATE statements.
	 */
	public static final String APP_TABLE_NAME="app";
	public static final String STARTTIMEINFO="starttime_info";
	public static final String DATAMODULE="t_crm_module";
	public static final String COMMODITYADDTIMEMODULE="t_crm_commodity_add";
	
	/**
	 * Overwritten by every DatabaseHelper constructor, so it holds the context of the most recent
	 * call; onCreate uses it to build the FrontiaDBContext for a pending upgrade.
	 */
	private static  Context appContext;
	
	/**
	 * Closes the database before its helper and skips null arguments. It swallows any exception so
	 * that it can run in finally blocks without replacing the caller's own result.
	 */
	private static void closeResources(SQLiteDatabase mDatabase,
			DatabaseHelper mHelper) {
		try {
			if (mDatabase != null) {
				mDatabase.close();
			}
			if (mHelper != null) {
				mHelper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts or updates the app table row whose app_name equals the record's name, so the table
	 * keeps at most one row per name when only this method writes it.
	 */
	public static long insertAPPInfo(Context context,AppInfo appInfo){
		// A null record or an empty name writes nothing.
		if (appInfo==null || TextUtils.isEmpty(appInfo.getAppName())) {
			return 0;
		}
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		try {
			// The helper's getWritableDatabase returns null rather than throwing when storage is
			// missing; the null check below then skips the whole write.
			mDatabase = mHelper.getWritableDatabase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mDatabase != null) {
			try {
              Cursor c = mDatabase.rawQuery("select * from app where app_name = ?", new String[]{appInfo.getAppName()});
              // The branch is chosen by the number of matching rows: 0 inserts, 1 updates, and 2
              // or more leaves the rows unchanged. The positional insert values follow
              // CREATE_APP_TABLE's column order.
              if(c.getCount() == 0) {
            	  //如果没有记录。插入一条
            	  mDatabase.execSQL("insert into app values(?,?,?,?)", new Object[]{appInfo.getAppName(), appInfo.getAppVersion(),appInfo.getAppOSName(),appInfo.getAppOSVersion()});
              } else if(c.getCount() == 1){
            	  //如果存在一条，更新已经存在的
            	  mDatabase.execSQL("update app set app_version = ?, app_os_name = ?, app_os_version=? where app_name= ?", new Object[]{appInfo.getAppVersion(),appInfo.getAppOSName(),appInfo.getAppOSVersion(),appInfo.getAppName()});
              }
              c.close();
			} catch (SQLiteException e) {
				LogUtils.d1("insert app info sqlite exception: "+e.getMessage());
			} catch (Exception e) {
				LogUtils.d1("insert app info exception: "+e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		// The result is 0 on every path, whether a row was written or not.
		return 0;
	}
	
	/**
	 * Counts the rows waiting in the three statistics tables; the app table is not included.
	 */
	public static int getInfoCounts(Context context){
		int ret =0;
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase != null) {
			try {
				Cursor c_start = mDatabase.rawQuery("select * from "+STARTTIMEINFO  , null);
				Cursor c_module = mDatabase.rawQuery("select * from "+DATAMODULE, null);
				Cursor c_reference = mDatabase.rawQuery("select * from "+COMMODITYADDTIMEMODULE, null);
				// For example, 2 start rows, 3 module rows and 1 commodity row give 6. If any
				// query throws, ret stays 0.
				ret = c_start.getCount()+c_module.getCount()+c_reference.getCount();
				c_start.close();
				c_module.close();
				c_reference.close();
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return ret;
	}
	/**
	 * 查询app info
	 */
	public static List<AppInfo> getAppInfo(Context context){
		// Never returns null: the list is empty when storage is unavailable, and it holds the rows
		// read so far if an exception stops the loop.
		List<AppInfo> appInfos=new ArrayList<>();
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase != null) {
			try {
				Cursor c = mDatabase.rawQuery("select * from app" , null);
				
				while(c.moveToNext()) {
					AppInfo appInfo=new AppInfo();
					// Columns are looked up by name, so they depend on CREATE_APP_TABLE's names
					// and not on their order.
					appInfo.setAppName(c.getString(c.getColumnIndex("app_name")));
					appInfo.setAppVersion(c.getString(c.getColumnIndex("app_version")));
					appInfo.setAppOSName(c.getString(c.getColumnIndex("app_os_name")));
					appInfo.setAppOSVersion(c.getString(c.getColumnIndex("app_os_version")));
					appInfos.add(appInfo);
				}  
				//关闭Cursor  
				c.close();
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return appInfos;
	}

	/**
	 * Called by each insert method after a successful write, while that method's connection is
	 * still open, because the finally block runs later.
	 */
	public static void triggerSend(Context context){
		StatisticsInfoManager.instance(context).sendStatisticData();
	}
	
	/**
	 * Appends one launch record; no deduplication, so repeated calls with the same values add
	 * repeated rows.
	 */
	public static long insertStartTimeInfoAction(Context context, String appId, String appVersion, String timestamp,
			String app_mobile_model,String app_os_name,String app_os_version) {
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		try {
			mDatabase = mHelper.getWritableDatabase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mDatabase != null) {
			try {
				// The six values bind by position to CREATE_STARTTIME_TABLE's columns: appid,
				// app_version, timestamp, app_mobile_model, app_os_name, app_os_version.
				mDatabase.execSQL("insert into " + STARTTIMEINFO + " values(?,?,?,?,?,?)",
						new Object[] { appId,appVersion, timestamp,app_mobile_model,app_os_name,app_os_version });
				// Skipped if the insert throws, since control jumps to the catch.
				triggerSend(context);
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return 0;
	}

	/**
	 * Keeps a use counter per (appid, type) pair: the first call stores 1, and each later call
	 * reads the count and writes it back plus one.
	 */
	public static long insertDataModuleInfoAction(Context context, String appId, Integer modulType) {
		LogUtils.d1(":appid is %s, moduleType is %s-----------------------",appId,modulType);
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		try {
			mDatabase = mHelper.getWritableDatabase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mDatabase != null) {
			try {
				//查询是否存在相同ID
				Cursor c = mDatabase.rawQuery("select * from "+DATAMODULE+" where appid=? AND type =?",new String[] {appId,modulType.toString()});
				if (c==null || c.getCount()==0) {
					int count=1;
					LogUtils.d1(":insert count is %s-----------------------",count);
				    mDatabase.execSQL("insert into "+DATAMODULE+" values(?,?,?)",
						new Object[] { appId, modulType, count });
				}else{
					// Only the first matching row is read. For example, a stored count of 3 is
					// written back as 4.
					c.moveToNext();
					int count=c.getInt(c.getColumnIndex("count"));
					count+=1;
					LogUtils.d1(":update count is %s-----------------------",count);
					// The update sets every row with this appid and type to the new count.
					mDatabase.execSQL("update "+DATAMODULE+" set count = ? where appid= ? AND type = ?",new Object[]{count,appId,modulType});
				}
				c.close();
				triggerSend(context);
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return 0;
	}

	/**
	 * Appends one (appid, timestamp) row per call; rows with the same values are all kept.
	 */
	public static long insertCommodityAddTimeInfoAction(Context context, String appId, long timestamp) {
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		try {
			mDatabase = mHelper.getWritableDatabase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mDatabase != null) {
			try {
				LogUtils.d1(":insert count is %s-----------------------",timestamp);
				// The long is bound into a varchar column, so SQLite stores it as text; 12345
				// becomes "12345".
				mDatabase.execSQL("insert into " + COMMODITYADDTIMEMODULE + " values(?,?)",
						new Object[] { appId,  timestamp });
				triggerSend(context);
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return 0;
	}

	
	/**
	 * Returns every launch record for the appid; empty when none exist or storage is unavailable,
	 * and partial if reading stops on an exception.
	 */
	public static List<LightAction.StartTimeInfo> getStartTimeInfo(Context context,String appid) {
		List<LightAction.StartTimeInfo> startInfos=new ArrayList<>();
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase != null) {
			try {
				Cursor c = mDatabase.rawQuery("select * from "+STARTTIMEINFO+" where appid=?" , new String[] { appid});
				
				while(c.moveToNext()) {
					LightAction.StartTimeInfo startInfo=new LightAction.StartTimeInfo();
					startInfo.setAppid(c.getString(c.getColumnIndex("appid")));
					startInfo.setAppVersion(c.getString(c.getColumnIndex("app_version")));
					startInfo.setTimestamp(c.getString(c.getColumnIndex("timestamp")));
					startInfo.setPhoneModel(c.getString(c.getColumnIndex("app_mobile_model")));
					startInfo.setOSName(c.getString(c.getColumnIndex("app_os_name")));
					startInfo.setOSVersion(c.getString(c.getColumnIndex("app_os_version")));
					startInfos.add(startInfo);
				}  
				//关闭Cursor  
				c.close();
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		
		return startInfos;
	}

	/**
	 * Removes launch records matching both appid and the timestamp text as stored.
	 */
	public static boolean deleteStartTimeInfo(Context context,String appid,String timestamp) {
		LogUtils.d("appId","appId is  %s ",appid);
		LogUtils.d1(":param appid is %s , timestamp is %s",appid,timestamp);
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase != null) {
			try {
				int res =mDatabase.delete(STARTTIMEINFO, "appid=? and timestamp=?", new String[]{appid,timestamp});
				LogUtils.d1("res is %s",res);
				// True means the statement ran, even when res is 0 and no row matched. False only
				// comes from an exception or an unavailable database.
				return true;
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
				return false;
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
				return false;
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return false;
	}

	/**
	 * Drops the counter row for the pair; String.valueOf turns a null moduleType into "null",
	 * which matches no stored type, so nothing is deleted.
	 */
	public static boolean deleteDataModuleInfo(Context context,String appid,Integer moduleType) {
		LogUtils.d("appId","appId is  %s ",appid);
		LogUtils.d1(":param appid is %s , moduleType is %s",appid,moduleType);
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase != null) {
			try {
				int res =mDatabase.delete(DATAMODULE, " appid=? and type=?", new String[]{appid,String.valueOf(moduleType)});
				LogUtils.d1("res is %s",res);
				return true;
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
				return false;
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
				return false;
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return false;
	}

	/**
	 * Reads every counter row for the appid; type and count are read as ints.
	 */
	public static List<LightAction.DataModuleInfo> getDataModuleInfo(Context context,String appid) {
		List<LightAction.DataModuleInfo> dataModules=new ArrayList<>();
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase != null) {
			try {
				Cursor c = mDatabase.rawQuery("select * from "+DATAMODULE+" where appid=?" , new String[] { appid});
				
				while(c.moveToNext()) {
					LightAction.DataModuleInfo dataModuleInfo=new LightAction.DataModuleInfo();
					dataModuleInfo.setAppid(c.getString(c.getColumnIndex("appid")));
					dataModuleInfo.setModuleType(c.getInt(c.getColumnIndex("type")));
					dataModuleInfo.setModuleCount(c.getInt(c.getColumnIndex("count")));
					dataModules.add(dataModuleInfo);
				}  
				//关闭Cursor  
				c.close();
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return dataModules;
	}

	public static List<LightAction.CommodityAddTimeModuleInfo> getCommodityAddTimeModuleInfo(Context context,String appid) {
		List<LightAction.CommodityAddTimeModuleInfo> commodityAddTimeModules=new ArrayList<>();
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase != null) {
			try {
				Cursor c = mDatabase.rawQuery("select * from "+COMMODITYADDTIMEMODULE+" where appid=?" , new String[] { appid});
				
				while(c.moveToNext()) {
					LightAction.CommodityAddTimeModuleInfo commodityInfo=new LightAction.CommodityAddTimeModuleInfo();
					commodityInfo.setAppid(c.getString(c.getColumnIndex("appid")));
					// getLong converts the stored text back to a number, so "12345" reads as
					// 12345.
					commodityInfo.setCommodityTime(c.getLong(c.getColumnIndex("timestamp")));
					commodityAddTimeModules.add(commodityInfo);
				}  
				//关闭Cursor  
				c.close();
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return commodityAddTimeModules;
	}

	/**
	 * The timestamp must equal the stored text form, such as "12345" for 12345L; res is only
	 * logged, so zero matches still return true.
	 */
	public static boolean deleteCommodityAddTimeModuleInfo(Context context,String appid,String timestamp) {
		LogUtils.d("appId","appId is  %s ",appid);
		LogUtils.d1(":param appid is %s , moduleType is %s",appid,timestamp);
		DatabaseHelper mHelper = new DatabaseHelper(context);
		SQLiteDatabase mDatabase = null;
		mDatabase = mHelper.getWritableDatabase();
		if (mDatabase != null) {
			try {
				int res =mDatabase.delete(COMMODITYADDTIMEMODULE, " appid=? and timestamp=?", new String[]{appid,timestamp});
				LogUtils.d1("res is %s",res);
				return true;
			} catch (SQLiteException e) {
				LogUtils.e1(e.getMessage());
				return false;
			} catch (Exception e) {
				LogUtils.e1(e.getMessage());
				return false;
			} finally {
				closeResources(mDatabase, mHelper);
			}
		}
		return false;
	}

	/**
	 * A LIMIT 0 query returns no rows but still reports the column names, so getColumnIndex shows
	 * whether columnName exists. A failed query, such as one on a missing table, gives false.
	 */
	private static boolean checkColumnExists(SQLiteDatabase db, String tableName,String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try{
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName)!=-1 ) {
                result = true;
            }
        }catch (Exception e){
        	LogUtils.e1("checkColumnExists..." + e.getMessage());
        }finally{
            if (null != cursor && !cursor.isClosed()){
                cursor.close();
            }
            // This closes the database the caller passed in, so the caller cannot keep using it
            // afterwards.
            if (db != null) {
                db.close();
            }
        }

        return result;
    }
	/**
	 * Opens the statistics database through FrontiaDBContext, so its file is placed on external
	 * storage, and returns null instead of throwing when that storage is not mounted.
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * Every column is varchar except the module table's type and count, so timestamps are kept
		 * as text.
		 */
		private static final String CREATE_APP_TABLE="create table if not exists app "
				+ "(app_name varchar,"
				+"app_version varchar,"
				+"app_os_name varchar,"
				+"app_os_version varchar)";
		private static final String CREATE_STARTTIME_TABLE="create table if not exists "+STARTTIMEINFO 
				+ " (appid varchar,"
				+"app_version varchar,"
				+"timestamp varchar,"
				+"app_mobile_model varchar ,"
				+"app_os_name varchar,"
				+"app_os_version varchar)";
		
		private final static String CREATE_MODULE_TABLE="create table if not exists "+DATAMODULE 
				+ " (appid varchar,"
				+"type integer,"
				+"count integer)";
		
		private final static String CREATE_COMMODITY_TABLE="create table if not exists "+COMMODITYADDTIMEMODULE 
				+ " (appid varchar,"
				+"timestamp varchar)";
		
		private static Boolean isSdCardMounted(){
		   return FrontiaDBContext.hasSDCard();
		}
				
		public DatabaseHelper(Context context) {
			// The FrontiaDBContext wrapper sends this helper's file lookups and opens to the
			// external-storage directory; the name passed in is lightapp_V1.db.
			super(new FrontiaDBContext(context), DATABASE_NAME.subSequence(0,8) + "_V1.db", null, DATABASE_VERSION);
			DBManager.appContext = context;
	    }

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// The "if not exists" clauses make these statements harmless if the tables are already
			// there.
			if (db != null) {
				db.execSQL(CREATE_APP_TABLE);
				db.execSQL(CREATE_STARTTIME_TABLE);
				db.execSQL(CREATE_MODULE_TABLE);
				db.execSQL(CREATE_COMMODITY_TABLE);
			}
			
			// Runs an upgrade left pending by FrontiaDBContext.openDatabase for a newly created
			// file, then clears the flag so that it runs once.
			if(DBManager.dbNeedUpdate){	
				FrontiaDBContext context=new FrontiaDBContext(DBManager.appContext);
				context.upgradeDb(DBManager.oldDbVersion, DATABASE_VERSION);
				DBManager.dbNeedUpdate=false;
			}
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {			
		}
		/**
		 * Returns null when external storage is not mounted or the open throws, so every caller
		 * has to check for null.
		 */
		@Override
		public final synchronized SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase db = null;
			if (isSdCardMounted()) {
				try {
					db = super.getWritableDatabase();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return db;
		}

		/**
		 * Behaves like getWritableDatabase: null when storage is missing or opening fails.
		 */
		@Override
		public final synchronized SQLiteDatabase getReadableDatabase() {
			SQLiteDatabase db = null;
			if (isSdCardMounted()) {
				try {
					db = super.getReadableDatabase();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return db;
		}

	}

}
