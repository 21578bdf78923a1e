/*
 * Handles the result of a subscribed zhida list query run by ZhidaSyncManager.
 */
package com.baidu.android.imsdk;

import com.baidu.android.imsdk.utils.Utility;
import com.baidu.android.imsdk.zhida.IQuerySubscribedZhidaListListener;
import com.baidu.android.imsdk.zhida.ZhidaInfo;
import com.baidu.android.imsdk.zhida.ZhidaManagerImpl;

import java.util.List;

final class SubscribedZhidaSyncListener implements IQuerySubscribedZhidaListListener {
	final ZhidaSyncManager syncManager;
	
	SubscribedZhidaSyncListener(ZhidaSyncManager zhidaSyncManager) {
		syncManager = zhidaSyncManager;
	}

	@Override
	public final void onQuerySubscribedZhidaResult(int errorCode, String errorMessage, List<ZhidaInfo> zhidaInfoList) {
		if (errorCode == 0) {
			// On success, the next sync time is stored as the current time plus
			// Utility.getRandDelay().
			Utility.writeLongData(ZhidaManagerImpl.getAppContext(), "sub_sync_time", 
			        System.currentTimeMillis() + Utility.getRandDelay());
		} else {
			// On failure the query is issued again at once through the sync manager's zhida
			// manager, with a null listener instead of this one.
			syncManager.zhidaManager.querySubscribedZhidaList(null);
		}
	}
}
