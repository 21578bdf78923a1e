/*
 * Wraps an Android Context so that database files are kept on external storage under
 * FRAMEWORK_CONFIG_DIR instead of the app's private directory. DatabaseHelper hands an instance to
 * SQLiteOpenHelper, and getDatabasePath plus both openOrCreateDatabase overrides send lookups and
 * opens to that external path. openDatabase also records the last seen schema version in
 * SharedPreferences. When the version changes, it either runs upgradeDb at once, for a file that
 * already existed, or leaves a flag in DBManager that DatabaseHelper.onCreate acts on.
 */
package com.baidu.sumeru.lightapp.stat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class FrontiaDBContext extends ContextWrapper{

	public FrontiaDBContext(Context base) {
		super(base);
	}

	/**
	 * Every database name resolves to the external directory, and the result is null when no
	 * external storage is mounted.
	 */
	@Override
	public File getDatabasePath(String name){
		return getPublicDatabasePath(name);
	}
	
	/**
	 * 判读SD卡状态
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	
	/**
	 * 创建数据路径
	 * @param name
	 * @return
	 */
	public static File getPublicDatabasePath(String name){  
    	File databaseFile = null; 
    	// Without mounted storage the method logs and returns null instead of a path.
    	if(!hasSDCard()){
    		LogUtils.e1("SD卡不存在，请加载SD卡");
    		databaseFile=null;
    	}else{
    		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+FrontiaConstants.FRAMEWORK_CONFIG_DIR; 
            String file_path=path+File.separator+name;
        	File file = new File(path);
            // Creates the directory chain and then an empty file, so the returned file always
            // exists; null is returned when the file cannot be created.
            if (!file.exists()) {
    			file.mkdirs();
    		}
            File f = new File(file_path);
            boolean flag = false;
            if (!f.exists()) {
    			try {
    				flag = f.createNewFile();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		} else {
    			flag = true;
    		}
            if(flag){
            	databaseFile = f;
            }
    	}
    	
    	return databaseFile;
    }
 
	@SuppressLint("NewApi")
	private SQLiteDatabase openDatabase(String fileName){
		SQLiteDatabase sqldb=null;
		if(Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())){ 
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+FrontiaConstants.FRAMEWORK_CONFIG_DIR;   
                File file = new File(path);
                if (!file.exists()) {
        			file.mkdirs();
        		}
                String file_path=path+File.separator+fileName;
                //检测要打开的数据库是否存在
                File f = new File(file_path);
                // Checked before opening, because openOrCreateDatabase creates the file and would
                // otherwise hide whether it is new.
                boolean isExist=false;
                if (f.exists()) {
                	isExist=true;
        		} 
                sqldb = null;  
                if(file_path!=null){  
                    // API levels below 11 use the overload without an error handler.
                    if(Build.VERSION.SDK_INT<11){   
                        sqldb = SQLiteDatabase.openOrCreateDatabase(file_path, null);
                    }else{  
                        sqldb = SQLiteDatabase.openOrCreateDatabase(file_path, null, null);
                    }  
                    
                    SharedPreferences sp_db=getSharedPreferences("dbVersion", 0);
                    // -1 means no version has been recorded yet, so the very first open never
                    // triggers an upgrade.
                    int oldDbVersion=sp_db.getInt("oldDbVersion", -1);
                    //数据库升级版
                    if(oldDbVersion!=-1 && oldDbVersion!=sqldb.getVersion()){
                    	// A file that already existed is upgraded right away; a newly created one
                    	// leaves the work to DatabaseHelper.onCreate, which runs after the tables
                    	// are created.
                    	if(isExist){
                    		upgradeDb(oldDbVersion,sqldb.getVersion());
                    	}else{
                    		DBManager.dbNeedUpdate=true;
                    		DBManager.oldDbVersion=oldDbVersion;                	
                    	}
                    }
                    //保存数据库版本
                    SharedPreferences.Editor editer = sp_db.edit();
                    // Stores the version seen on every open, so the next open compares against it.
                    // For example, a stored 0 and a current 1 trigger the upgrade path once, and
                    // the stored value then becomes 1.
                    editer.putInt("oldDbVersion", sqldb.getVersion());
                    editer.apply();                   
                }
		}else{
            throw new SQLiteException("External storage is not mounted, cannot open database: " + fileName);
		}  
		 return sqldb;  
	}
	
	public void upgradeDb(int oldDb,int newDb){
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return openDatabase(name);
	}
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		return openDatabase(name);
	}

}
