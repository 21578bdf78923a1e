/*
 * Shared constants: the external-storage subdirectory that FrontiaDBContext uses for database
 * files, plus result key names and numeric status codes.
 */
package com.baidu.sumeru.lightapp.stat;

public class FrontiaConstants {
	/**
	 * Relative to the external-storage root; getPublicDatabasePath and openDatabase both append it
	 * to that root.
	 */
	public static final String FRAMEWORK_CONFIG_DIR = "baidu/crm/hummingbirddb";
	
	public static final String KEYFRONTIASERVICEINTEREST="interest";

	public static final String RESULT_TYPE = "resultType";
	public static final String ERROR_CODE = "errCode";
	public static final String ERROR_MSG = "errMsg";
	
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
	public static final int CANCEL = 2;
	public static final int LEVELSLIENTUPDATEFORCE=0;
	public static final int LEVELSLIENTUPDATENOW=1;
	public static final int LEVELSLIENTUPDATEIMMEDIATELY=3;
}
