/*
 * Static helpers for the ZhiDa switch. They store a chosen entity as JSON in account data, build
 * the intent that opens either the workbench or the selection list, ensure the local tables exist,
 * and write the session BDUSS value into the WebView cookie store for the .baidu.com domain. The
 * agent uses the first four; the cookie methods stand apart.
 */
package com.baidu.clouda.mobile.template;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.PluginEntity;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.StatisticsEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaList;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.lidroid.xutils.DbUtils;

public class ZhiDaSwitchHelper {

	public static final int NOT_RELEASE_STATUS = 1; // 线上

	/**
	 * Serialisation failures are logged and swallowed, and an empty JSON result is not written.
	 */
	public static void saveZhiDaEntity(Context context, SimpleZhiDaEntity entity) {
		try {
			LogUtils.d1("newEntity=" + entity);
			String json = JsonUtils.toJson(entity);
			if (!TextUtils.isEmpty(json)) {
				ZhiDaHelper.saveAccountData(context, AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA, json);
			}
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}
	}

	/**
	 * Picks the first of firstEntities, or null when that list is null or empty. The value is
	 * stored only when it serialises to non-empty JSON.
	 */
	public static SimpleZhiDaEntity parseZhiDaEntity(Context context, SimpleZhiDaList entityList) {
		SimpleZhiDaEntity zhiDaEntity = null;
		if (entityList.firstEntities != null && entityList.firstEntities.size() > 0) {
			zhiDaEntity = entityList.firstEntities.get(0);
		}
		String json = null;
		try {
			json = JsonUtils.toJson(zhiDaEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(json)) {
			ZhiDaHelper.saveAccountData(context, AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA, json);
		}
		return zhiDaEntity;
	}

	public static void switchToAction(final boolean loadDataError, final boolean mIsReleaseStatus,
			boolean mSwitchToWorkbench, final SimpleZhiDaList mSimpleZhiDaList, final SimpleZhiDaEntity mCurrentEntity,
			Context context) {
		Intent intent = new Intent();

		// A release-status result overrides the workbench choice: with mIsReleaseStatus true the
		// list screen opens even when mSwitchToWorkbench was true.
		mSwitchToWorkbench = mIsReleaseStatus ? false : mSwitchToWorkbench;

		intent.putExtra("extra_error", loadDataError);
		intent.putExtra("extra_error_status", mIsReleaseStatus);
		intent.putExtra("extra_from_login", true);
		if (mSimpleZhiDaList != null) {
			intent.putExtra("extra_list", mSimpleZhiDaList);
		}
		if (mCurrentEntity != null) {
			intent.putExtra("extra_data", mCurrentEntity);
		}
		// Starting an activity from a context that is not an Activity needs this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (mSwitchToWorkbench) {
			ActivityUtils.startGeneralActivity(context, ActivityUtils.FrwBusType.raw_pager_normal, null, intent);
		} else {
			intent.putExtra("user_name", context.getString(R.string.zhida_list_and_select));
			ActivityUtils.startSimpleActivity(context, ActivityUtils.FrwBusType.raw_slidr_zhida_list_from_login, null, intent);
		}
	}

	/**
	 * Creates the three tables if they are absent; any exception is printed and ignored, so
	 * callers carry on either way.
	 */
	public static void makeSureDbCreate(Context context) {
		try {
			DbUtils db = InstanceUtils.getDbUtilsInstance(context);
			if (db != null) {
				db.createTableIfNotExist(AccountEntity.class);
				db.createTableIfNotExist(PluginEntity.class);
				db.createTableIfNotExist(StatisticsEntity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public static void replaceBdussToCookieIfNeed(Context cx) {
		// createInstance has to run before CookieSyncManager.getInstance on the next line is
		// usable.
		CookieSyncManager.createInstance(cx);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.getInstance().sync();
		cookieManager.setAcceptCookie(true);

		String defaultCookie = cookieManager.getCookie(".baidu.com");
		String currentBduss = SapiAccountManager.getInstance().getSession().bduss;
		LogUtils.d1("hasOldCookie=" + !TextUtils.isEmpty(defaultCookie));
		// The cookie is rewritten when the domain has none or the stored string lacks the current
		// session's value.
		if (TextUtils.isEmpty(defaultCookie) || !defaultCookie.contains(currentBduss)) {
			String aCookie = "BDUSS=" + SapiAccountManager.getInstance().getSession().bduss + ";domain=.baidu.com;path=/;";
			cookieManager.setCookie(".baidu.com", aCookie);
			LogUtils.d1("newCookie set");
		}
	}

	/**
	 * 如果串中存在值为空的BDUSS=，就写入当前bduss并返回新的cookie
	 */
	public static String addBdussToCookieIfNeed(String oldSource) {
		if (!TextUtils.isEmpty(oldSource)) {
			int index = oldSource.indexOf("BDUSS=");
			// Matches an empty BDUSS entry, meaning "BDUSS=" at the very end or followed directly
			// by ';'. Example: in "a=1;BDUSS=;b=2" the match is at 4 and the character at 4+6=10
			// is ';', so it counts; "BDUSS=x;" does not.
			boolean hasRedundance = (index >= 0 && (("BDUSS=".length() + index == oldSource.length()) || ";"
					.equals(oldSource.subSequence("BDUSS=".length() + index, index + "BDUSS=".length() + 1))));
			if (hasRedundance) {
				String aCookie = "BDUSS=" + SapiAccountManager.getInstance().getSession().bduss + ";domain=.baidu.com;path=/;";
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.setCookie(".baidu.com", aCookie);

				// Returns the store's merged cookie string for the domain rather than oldSource
				// with the value spliced in.
				String newCookie = cookieManager.getCookie(".baidu.com");
				LogUtils.d1("bduss added to cookie");

				return newCookie;
			}
		}
		return oldSource;
	}

}
