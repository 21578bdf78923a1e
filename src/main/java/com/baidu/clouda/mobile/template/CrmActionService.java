/*
 * Runs background jobs named by integer action codes: each code in the starting intent's array
 * issues a blocking data request through one lazily created DataManager, passing the code as the
 * request id. A single shared listener receives every result and switches on that id to route it
 * to a handler. Version results are published as a new-version event, an app-info result is stored
 * only if it belongs to the currently selected app, and config results are merged into the
 * database table before the config version is recorded. Callers start work with startSimpleAction
 * and can end it with stopService.
 */
package com.baidu.clouda.mobile.template;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.entity.SysConfEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaSysConf;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaUpdateEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaGetByAppId;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用网络服务服务
 */
public class CrmActionService extends IntentService {
	/**
	 * Each action code is used both as the intent value and as the request id, which is how the
	 * listener knows which handler should parse a result.
	 */
	public static final int ACTION_VERSION_CHECK = 1;
	public static final int ACTION_ZHIDA_UPGRADE = 2;
	public static final int ACTION_CONFIG_UPGRADE = 3;
	/**
	 * The class name doubles as the worker thread name given to IntentService.
	 */
	private static final String serviceName = CrmActionService.class.getName();
	private DataManager dataManager;
	/**
	 * Shared by every request this service makes; load errors are only logged, so a failed request
	 * produces no event and no stored data.
	 */
	private DataManager.OnLoadDataListener dataListener = new DataManager.OnLoadDataListener() {
		@Override
		public void onLoadDataError(int id, DataManager.DataError error) {
			LogUtils.d1("id=" + id + ",error=" + error);
		}

		@Override
		public void onLoadDataComplete(int id, List<?> dataList) {
			// A handler exception, including a failed cast when a result has an unexpected type,
			// is logged here so it never escapes the listener.
			try {
				LogUtils.d1("id=" + id + ",dataList=" + dataList);
				switch (id) {
					case ACTION_VERSION_CHECK: {
						handleVersionCheckResult(dataList);
					}
					break;

					case ACTION_ZHIDA_UPGRADE: {
						handleZhiDaByAppIdResult(dataList);
					}
					break;

					case ACTION_CONFIG_UPGRADE: {
						handleSysConfResult(dataList);
					}
					break;
				}
			} catch (Exception e) {
				LogUtils.e1("e=" + e);
			}
		}
	};

	public CrmActionService() {
		super(serviceName);
	}

	/**
	 * 获取数据请求管理者
	 */
	public DataManager getDataManager() {
		// Created on first use and then reused for all requests of this service instance.
		if (dataManager == null) {
			synchronized (CrmActionService.class) {
				if (dataManager == null) {
					dataManager = DataManager.newInstance(this);
				}
			}
		}
		return dataManager;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.d1("intent=" + intent);
		// Codes run in array order and unknown codes are skipped; for example {3, 1} loads config
		// first and then checks the version, and a repeated code repeats its request.
		int[] actions = intent.getIntArrayExtra("extra_actions");
		for (int i = 0; i < actions.length; i++) {
			LogUtils.d1("action[%d]=%d", i, actions[i]);
			switch (actions[i]) {
				case ACTION_VERSION_CHECK: {
					requestVersionCheck();
				}
				break;

				case ACTION_ZHIDA_UPGRADE: {
					requestCurrentZhiDaInfo();
				}
				break;

				case ACTION_CONFIG_UPGRADE: {
					requestConfigUpgrade();
				}
				break;
			}
		}
	}

	private void handleVersionCheckResult(List<?> dataList) {
		// Only a result list of exactly one element is handled; an empty or longer list is ignored
		// without logging.
		if (dataList != null && dataList.size() == 1) {
			ZhiDaUpdateEntity entity = (ZhiDaUpdateEntity) dataList.get(0);
			// The error code must be exactly "0", and update is true only for the string "1", so
			// any other value publishes a no-update event.
			if (entity != null && entity.result != null && TextUtils.equals(entity.errorCode, "0")) {
				boolean update = TextUtils.equals(entity.result.update, "1");
				boolean force_update = entity.result.isForce();
				ZhiDaHelper.publishNewVersionAction(this, update, entity.result.cur_version,
						entity.result.url, entity.result.hint, force_update, entity.result.codename);
			}
		}// end of dataList
	}

	private void handleZhiDaByAppIdResult(List<?> dataList) {
		// Only a single-element, non-error response that converts to a SimpleZhiDaEntity is
		// considered.
		if (dataList == null || dataList.size() != 1) {
			return;
		}
		ZhiDaGetByAppId entity = (ZhiDaGetByAppId) dataList.get(0);
		if (entity == null || ZhiDaProtocol.isErrorResponse(entity)) {
			return;
		}
		SimpleZhiDaEntity data = SimpleZhiDaEntity.fromEntity(entity);
		if (data == null) {
			return;
		}
		SimpleZhiDaEntity currentEntity = ZhiDaHelper.getCurrentZhiDaEntity(this);
		LogUtils.d1("entity=" + data + ",currentEntity=" + currentEntity);
		// The response is saved only when its app_id matches the currently selected entity, so
		// data fetched for one app never replaces the stored data of another; with no current
		// entity nothing is saved.
		if (currentEntity != null && CommonUtils.stringCompare(data.app_id, currentEntity.app_id)) {
			saveZhiDaEntity(data);
		}
	}

	private void saveIfCurrentZhiDa(SimpleZhiDaEntity entity) {
		if (entity != null) {
			SimpleZhiDaEntity currentEntity = ZhiDaHelper.getCurrentZhiDaEntity(this);
			LogUtils.d1("entity=" + entity + ",currentEntity=" + currentEntity);
			if (currentEntity != null && CommonUtils.stringCompare(entity.app_id, currentEntity.app_id)) {
				try {
					String data = JsonUtils.toJson(entity);
					if (!TextUtils.isEmpty(data)) {
						ZhiDaHelper.saveAccountData(this, AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA, data);
					}
					ZhiDaHelper.publishSimpleGlobalAction(this, TplEventHub.CrmParamType.notifyZhiDaInfoChanged);
				} catch (Exception e) {
					LogUtils.e1("e=" + e);
				}
			}
		}
	}

	private void saveZhiDaEntity(SimpleZhiDaEntity entity) {
		try {
			// An empty JSON string skips the save, yet the change notification is still published;
			// any exception skips both.
			String data = JsonUtils.toJson(entity);
			if (!TextUtils.isEmpty(data)) {
				ZhiDaHelper.saveAccountData(this, AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA, data);
			}
			ZhiDaHelper.publishSimpleGlobalAction(this, TplEventHub.CrmParamType.notifyZhiDaInfoChanged);
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}
	}

	private static void doNothing() {
		
	}

	private void handleSysConfResult(List<?> dataList) {
		if (dataList == null || dataList.size() != 1) {
			return;
		}
		ZhiDaSysConf entity = (ZhiDaSysConf) dataList.get(0);
		if (ZhiDaProtocol.isErrorResponse(entity)) {
			return;
		}
		// A version of zero or less, or an empty config list, ends here, so the stored config
		// version is only updated from a response that carries entries.
		if (entity.version <= 0 || entity.configList == null || entity.configList.length <= 0) {
			return;
		}
		try {
			DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(this);
			List<SysConfEntity> confList = dbUtils.findAll(SysConfEntity.class);
			// With an empty table, every incoming entry becomes a new row.
			if(confList == null || confList.size() <= 0){
				confList = new ArrayList<SysConfEntity>();
				for (int i = 0; i < entity.configList.length; i++) {
					ZhiDaSysConf.ZhiDaConfigData configData = entity.configList[i];
					SysConfEntity conf = new SysConfEntity();
					conf.configKey = configData.configKey;
					conf.configValue = configData.configValue;
					confList.add(conf);
				}
			} else {
				// One probe object is reused for the lookup, so indexOf depends on how
				// SysConfEntity defines equals; an unmatched entry is copied into a fresh object
				// because the probe is overwritten on the next pass. Example: stored {a=1, b=2}
				// plus incoming {b=3, c=4} gives {a=1, b=3, c=4}, and a is kept.
				SysConfEntity conf = new SysConfEntity();
				for (int i = 0; i < entity.configList.length; i++) {
					ZhiDaSysConf.ZhiDaConfigData configData = entity.configList[i];
					conf.configKey = configData.configKey;
					conf.configValue = configData.configValue;
					int index = confList.indexOf(conf);
					if(index >= 0){
						SysConfEntity current = confList.get(index);
						current.configValue = conf.configValue;
					} else {
						SysConfEntity newConf = new SysConfEntity();
						newConf.configKey = conf.configKey;
						newConf.configValue = conf.configValue;
						confList.add(newConf);
					}
				}
			}
			// The version is written only after saveOrUpdateAll returns; an exception there leaves
			// the previously stored version unchanged.
			dbUtils.saveOrUpdateAll(confList);
			InstanceUtils.getTinyDBInstance(this).putInt("extra_config_version", entity.version);
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}
	}

	private void requestVersionCheck() {
		DataParam param = ZhiDaHelper.buildVersionCheckDataParam(this, dataListener);
		getDataManager().loadDataSync(ACTION_VERSION_CHECK, param);
	}

	private void requestCurrentZhiDaInfo() {
		// No request is made when there is no current entity or its id is empty.
		SimpleZhiDaEntity entity = ZhiDaHelper.getCurrentZhiDaEntity(this);
		if (entity != null) {
			try {
				String zhiDaId = ZhiDaHelper.getZhiDaId(entity);
				if (!TextUtils.isEmpty(zhiDaId)) {
					DataParam param = new DataParam.Builder()
							.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.get_by_app_id)
							.setBoolean(DataParam.DataParamType.dpt_is_array, false)
							.setInt(ZhiDaProtocol.ZhiDaParam.is_online, 1)
							.setString(ZhiDaProtocol.ZhiDaParam.app_id, zhiDaId)
							.setClass(ZhiDaGetByAppId.class)
							.setOnLoadDataListener(dataListener)
							.build();
					// Adds the SSO hash parameters to the request before it is loaded.
					BaiduAppSSOJni.appendHashParam(this, param);
					getDataManager().loadDataSync(ACTION_ZHIDA_UPGRADE, param);
				}
			} catch (Exception e) {
				LogUtils.e1("e=" + e);
			}
		}
	}

	private void requestZhiDaInfoFor(SimpleZhiDaEntity entity) {
		try {
			String zhiDaId = ZhiDaHelper.getZhiDaId(entity);
			if (!TextUtils.isEmpty(zhiDaId)) {
				DataParam param = new DataParam.Builder()
						.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.get_by_app_id)
						.setBoolean(DataParam.DataParamType.dpt_is_array, false)
						.setInt(ZhiDaProtocol.ZhiDaParam.is_online, 1)
						.setString(ZhiDaProtocol.ZhiDaParam.app_id, zhiDaId)
						.setClass(ZhiDaGetByAppId.class)
						.setOnLoadDataListener(dataListener)
						.build();
				BaiduAppSSOJni.appendHashParam(this, param);
				getDataManager().loadDataSync(ACTION_ZHIDA_UPGRADE, param);
			}
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}
	}

	private void requestZhiDaList(String tag) {
		try {
			DataParam param = ZhiDaHelper.buildZhiDalistDataParam(this, dataListener, tag);
			getDataManager().loadDataSync(ACTION_ZHIDA_UPGRADE, param);
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}
	}

	private void requestConfigUpgrade() {
		DataParam param = ZhiDaHelper.buildConfigUpgradeDataParam(this, dataListener);
		getDataManager().loadDataSync(ACTION_CONFIG_UPGRADE, param);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d1("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d1("");
	}

	public static void startSimpleAction(Context context, int[] actions) {
		// A null context or action array starts nothing.
		if (context != null && actions != null) {
			Intent intent = new Intent(context, CrmActionService.class);
			intent.putExtra("extra_actions", actions);
			context.startService(intent);
		}
	}
	
	/**
	 * Stops the service whether or not actions are still queued; a null context is ignored.
	 */
	public static void stopService(Context context){
		if (context != null) {
			Intent intent = new Intent(context, CrmActionService.class);
			context.stopService(intent);
		}
	}
}
