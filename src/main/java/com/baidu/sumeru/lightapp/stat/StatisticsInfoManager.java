/*
 * A singleton facade that writes statistics rows through DBManager and starts uploads through
 * StatisticPoster, both using the application context. The insert methods are synchronized on this
 * instance, so only one insert runs through it at a time. Each insert returns DBManager's long
 * result.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;

public class StatisticsInfoManager {
	public final static String METHOD_SEND_APPSTAT = "com.baidu.android.pushservice.action.SEND_APPSTAT";
	public final static String METHOD_SEND_LBS = "com.baidu.android.pushservice.action.SEND_LBS";
	public final static String METHOD_ENABLE_APPSTAT = "com.baidu.android.pushservice.action.ENBALE_APPSTAT";
	private static final String TAG = "StatisticsInfoManager";
	private static StatisticsInfoManager instance = null;
	private Context context = null;

	/**
	 * The first caller's context fixes the singleton; later contexts are ignored.
	 */
	public static StatisticsInfoManager instance(Context context) {
		if (instance == null) {
			synchronized (StatisticsInfoManager.class) {
				if (instance == null) {
					instance = new StatisticsInfoManager(context);
				}
			}
		}
		return instance;
	}

	private StatisticsInfoManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Sends only if checkSendStatisticData finds a send due.
	 */
	public void sendStatisticData() {
		StatisticPoster.getInstance(this.context).checkSendStatisticData();
	}

	public synchronized long insertAppInfo(AppInfo item) {
		return DBManager.insertAPPInfo(context, item);
	}
	
	/**
	 * These become the start-time rows that StatisticPoster.buildGetUrl reads; the arguments are
	 * passed to DBManager in the same order.
	 */
	public synchronized long insertStartTimeInfo(String appId, String timeStamp,
			String phoneModel,String appversion,String osName,String osVersion) {
		return DBManager.insertStartTimeInfoAction(context, appId, timeStamp, phoneModel,appversion,osName,osVersion);
	}
	
	public synchronized long insertDataModuleInfo(String appId,
			int moduleType) {
		return DBManager.insertDataModuleInfoAction(context, appId, moduleType);
	}
	
	public synchronized long insertCommodityAddTimeModuleInfo(String appId, long commodityTime) {
		return DBManager.insertCommodityAddTimeInfoAction(context, appId, commodityTime);
	}	
}
