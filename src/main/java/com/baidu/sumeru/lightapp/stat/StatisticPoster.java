/*
 * Uploads locally stored statistics for the current app id (start-time rows, data-module counts
 * and commodity-add timestamps) as a series of HTTP GET requests. checkSendStatisticData decides
 * whether a send is due from a settings flag, the time since the last send, the stored row count
 * and Wi-Fi. sendStatisticData then calls buildGetUrl, which returns the query strings and refills
 * the shared postArray with one JSON record per index. For each matching pair it starts a
 * SendWorker. A lock-guarded sending flag allows only one worker at a time, and the worker clears
 * it when it ends; on an OK response it deletes the database rows its record describes.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.StatisticsEntity;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.NetworkUtils;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticPoster {
	private static final boolean DEBUG_ENABLED = false;
	public static String msAK = "";
	/**
	 * The minimum gap since the last send before a send is due, in milliseconds: one hour on Wi-Fi
	 * and eight hours on other connections.
	 */
	public static final int RUNTIME_STATISTICS_TIMEOUT_WITH_WIFI = 60 * 60 * 1000;
	public static final int RUNTIME_STATISTICS_TIMEOUT_WITHOUT_WIFI = 8 * 60 * 60 * 1000;
	/**
	 * When the time gap has not passed, a send still happens once at least this many rows are
	 * stored, but only on Wi-Fi.
	 */
	private static final int MIN_BEHAVIOR_COUNT = 100;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile StatisticPoster instance = null;
	private Context context = null;
	/**
	 * Guards sending, which is read by the sending thread and written by SendWorker threads.
	 */
	private final static Object lock = new Object();
	/**
	 * True while a SendWorker is in flight; set in sendStatisticData and cleared by the worker's
	 * response or no-response handler.
	 */
	private Boolean sending = false;
	/**
	 * Rebuilt by every buildGetUrl call; record i belongs to the query string at the same index
	 * and is handed to the worker that sends it.
	 */
	private JSONArray postArray;

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static StatisticPoster getInstance(Context context) {
		if (instance == null) {
			synchronized (StatisticPoster.class) {
				if (instance == null) {
					instance = new StatisticPoster(context);
				}
			}
		}
		return instance;
	}

	private StatisticPoster(Context context) {
		// Keeps the application context so the singleton never holds an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns one query string per index, up to the longest of the three stored lists, and
	 * replaces postArray. Entry i joins the i-th module, commodity and start-time records where
	 * each exists. Example: 3 start-time rows, 1 module row and no commodity rows give 3 strings,
	 * and only the first carries crm_type and crm_count.
	 */
	public final String[] buildGetUrl(String appid) {
		// Every string starts with this "&app_id=" prefix, with appid appended unencoded.
		final StringBuilder result = new StringBuilder("" + "&app_id=" + appid);
		postArray = new JSONArray();
		List<LightAction.StartTimeInfo> appInfos = DBManager.getStartTimeInfo(context,
				appid);

		List<LightAction.DataModuleInfo> datamoudles = DBManager.getDataModuleInfo(context,
				appid);
		List<LightAction.CommodityAddTimeModuleInfo> commodityModules = DBManager
				.getCommodityAddTimeModuleInfo(context, appid);
		DbUtils db = InstanceUtils.getDbUtilsInstance(context);
		// buildPostJson leaves out a key whose list is empty, so the reads below check list sizes
		// first to avoid a JSONException.
		JSONObject mPostContent = buildPostJson(appInfos, datamoudles,
				commodityModules);

		LogUtils.d("appId", "jsonobject is %s ", mPostContent);
		LogUtils.d1(":value is %s ", mPostContent);
		JSONArray valueData = new JSONArray();
		JSONArray moduleData = new JSONArray();
		JSONArray commodityData = new JSONArray();
		List<StatisticsEntity> dataStatusInfos = null;
		try {
			if (datamoudles.size() > 0) {
				moduleData = mPostContent.getJSONArray("module");
			}
			if (appInfos.size() > 0) {
				valueData = mPostContent.getJSONArray("value");
			}
			if (commodityModules.size() > 0) {
				commodityData = mPostContent.getJSONArray("commodityAddTime");
			}
			// All StatisticsEntity rows for this app; if the read fails, the list stays null and
			// crm_datastatus is left out of every string.
			dataStatusInfos = db.findAll(Selector
					.from(StatisticsEntity.class).where("appId", "=", appid));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int type = 0;
		int resLen = 0;

		// resLen becomes the largest of the three array lengths.
		if (valueData.length() > moduleData.length()) {
			resLen = valueData.length();
		} else {
			resLen = moduleData.length();
		}
		if (resLen < commodityData.length()) {
			resLen = commodityData.length();
		}

		StringBuilder tmpBuidler = new StringBuilder();
		String[] urlRes = new String[resLen];
		for (int i = 0; i < resLen; i++) {
			try {
				JSONObject postInfo = new JSONObject();
				// The builder is reused, so it is cleared and given the shared prefix again for
				// each index.
				tmpBuidler.delete(0, tmpBuidler.length());
				tmpBuidler.append(result);
				postInfo.put("appid", appid);
				if (i < moduleData.length()) {
					tmpBuidler.append("&crm_type=").append(
							((JSONObject) moduleData.get(i)).getInt("moduletype"));
					postInfo.put("moduletype", ((JSONObject) moduleData.get(i))
							.getInt("moduletype"));
					type = ((JSONObject) moduleData.get(i)).getInt("modulecount");
					tmpBuidler.append("&crm_count=").append(type);
					postInfo.put("modulecount", ((JSONObject) moduleData.get(i))
							.getInt("modulecount"));
				}
				if (i < commodityData.length()) {
					tmpBuidler
							.append("&crm_commodity_add_timestamp=")
							.append(URLEncoder.encode(
									((JSONObject) commodityData.get(i))
											.getString("timestamp"), "UTF-8"));
					// Stored here already URL-encoded; SendWorker passes this encoded form
					// unchanged to deleteCommodityAddTimeModuleInfo.
					postInfo.put("commodity_add_timestamp", URLEncoder.encode(
							((JSONObject) commodityData.get(i)).getString("timestamp"),
							"UTF-8"));
				}

				// The same crm_datastatus value goes into every string: the statType of each
				// entity with statInWorkbench set, each followed by an encoded "|".
				if (dataStatusInfos != null) {
					tmpBuidler.append("&crm_datastatus=");

					for (StatisticsEntity baseDataStatus : dataStatusInfos) {
						if (baseDataStatus.statInWorkbench) {
							tmpBuidler.append(baseDataStatus.statType
									+ URLEncoder.encode("|", "UTF-8"));
						}
					}
				}

				// The value field describes the current device and app version, not the stored
				// record; os_name and os_version are joined with no separator.
				tmpBuidler.append("&value=");

				final JSONObject deviceParams = StatUtils.getDeviceParams(context);
				tmpBuidler.append(ChatUtils.getAppVersionName(context)
						+ URLEncoder.encode("|", "UTF-8"));
				tmpBuidler.append(URLEncoder.encode(
						deviceParams.getString("manufacture") + " "
								+ deviceParams.getString("model") + "|", "UTF-8"));
				tmpBuidler.append(deviceParams.getString("os_name"));
				tmpBuidler.append(deviceParams.getString("os_version"));

				// The stored start-time fields go only into postInfo, except the timestamp, which
				// is also added to the string as crm_timestamp.
				if (i < valueData.length()) {
					postInfo.put("appversion", ((JSONObject) valueData.get(i))
							.getString("appversion"));
					postInfo.put("phonemode", ((JSONObject) valueData.get(i))
							.getString("phonemode"));
					postInfo.put("osname", ((JSONObject) valueData.get(i))
							.getString("osname"));
					postInfo.put("osversion", ((JSONObject) valueData.get(i))
							.getString("osversion"));
					tmpBuidler
							.append("&crm_timestamp=")
							.append(URLEncoder.encode(
									((JSONObject) valueData.get(i))
											.getString("timestamp"), "UTF-8"));
					postInfo.put("timestamp", ((JSONObject) valueData.get(i))
							.getString("timestamp"));
				}
				urlRes[i] = tmpBuidler.toString();
				postArray.put(i, postInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		for (String str : urlRes) {
			LogUtils.d1("urlRes is %s", str);
		}
		for (int i = 0; i < postArray.length(); i++) {
			try {
				LogUtils.d1("mPostContent is %s",
						(JSONObject) postArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return urlRes;
	}

	/**
	 * Converts the three lists into JSON arrays under "value", "module" and "commodityAddTime". If
	 * an exception occurs, the object built so far is returned.
	 */
	private static JSONObject buildPostJson(List<LightAction.StartTimeInfo> appInfos,
			List<LightAction.DataModuleInfo> datamoudles,
			List<LightAction.CommodityAddTimeModuleInfo> commodityModules) {
		JSONObject jsonData = new JSONObject();
		JSONArray valueData = new JSONArray();
		try {
			for (LightAction.StartTimeInfo info : appInfos) {
				JSONObject tmp = new JSONObject();
				tmp.put("appversion", info.getAppVersion());
				tmp.put("timestamp", info.getTimestamp());
				tmp.put("phonemode", info.getPhoneModel());
				tmp.put("osname", info.getOSName());
				tmp.put("osversion", info.getOSVersion());
				valueData.put(tmp);
			}
			if (valueData.length() != 0) {
				jsonData.put("value", valueData);
			}

			JSONArray moudules = new JSONArray();
			for (LightAction.DataModuleInfo appInfo : datamoudles) {
				JSONObject tmp = new JSONObject();
				tmp.put("moduletype", appInfo.getModuleType());
				tmp.put("modulecount", appInfo.getModuleCount());
				moudules.put(tmp);
			}
			if (moudules.length() != 0) {
				jsonData.put("module", moudules);
			}

			JSONArray commodityTimes = new JSONArray();
			for (LightAction.CommodityAddTimeModuleInfo commodity : commodityModules) {
				JSONObject tmp = new JSONObject();
				tmp.put("timestamp", commodity.getCommodityTime());
				commodityTimes.put(tmp);
			}
			if (commodityTimes.length() != 0) {
				jsonData.put("commodityAddTime", commodityTimes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * Sending is off entirely when the settings flag is set. Otherwise a send happens when the
	 * time gap has passed, or when at least MIN_BEHAVIOR_COUNT rows are stored and Wi-Fi is on; a
	 * network connection is required in every case. Example: 150 rows and 30 minutes since the
	 * last send on Wi-Fi means the gap has not passed, but 150 ≥ 100 on Wi-Fi, so it sends.
	 */
	public final void checkSendStatisticData() {

		boolean needSend = false;
		if (StatisticSettings.getStatisticSendDisabled(context)) {
			LogUtils.d1("~~~~~~~~~~~~~~~~~StatisticSettings.getStatisticSendDisabled(mContext) is true");
			needSend = false;
		} else {
			if (canSendStatisticInRuntime()) {
				LogUtils.d1("~~~~~~~~~~~~~~~~~canSendStatisticInRuntime() is true");
				needSend = true;
			} else {
				LogUtils.d1("~~~~~~~~~~~~~~~~~canSendStatisticInRuntime() is false");
				int appinfocount = DBManager.getInfoCounts(context);
				if (appinfocount < MIN_BEHAVIOR_COUNT) {
					LogUtils.d1("~~~~~~~~~~~~~~~~~behaviorInfoCounts < MIN_BEHAVIOR_COUNT");
					needSend = false;
				} else {
					LogUtils.d1("~~~~~~~~~~~~~~~~~behaviorInfoCounts > MIN_BEHAVIOR_COUNT");
					needSend = StatUtils.isWifiConnected(context);
				}
			}
		}
		if (needSend && StatUtils.isNetworkConnected(context)) {
			sendStatisticData();
		}

	}

	/**
	 * Makes the same decision as checkSendStatisticData, without the disabled flag and the final
	 * network check.
	 */
	private boolean shouldSendStatistic() {
		boolean needSend = false;
		if (canSendStatisticInRuntime()) {
			LogUtils.d1("~~~~~~~~~~~~~~~~~canSendStatisticInRuntime() is true");
			needSend = true;
		} else {
			LogUtils.d1("~~~~~~~~~~~~~~~~~canSendStatisticInRuntime() is false");
			if (DBManager.getInfoCounts(context) < MIN_BEHAVIOR_COUNT) {
				LogUtils.d1("~~~~~~~~~~~~~~~~~behaviorInfoCounts < MIN_BEHAVIOR_COUNT");
				needSend = false;
			} else {
				LogUtils.d1("~~~~~~~~~~~~~~~~~behaviorInfoCounts > MIN_BEHAVIOR_COUNT");
				needSend = StatUtils.isWifiConnected(context);
			}
		}
		return needSend;
	}

	/**
	 * True only when a network is available and the time since the last send exceeds the limit for
	 * the current connection type.
	 */
	private boolean canSendStatisticInRuntime() {
		boolean result = false;
		if (NetworkUtils.isNetworkAvailable(context)) {
			DBManager.getAppInfo(context);
			long curTime = System.currentTimeMillis();
			long lastSendTime = StatisticSettings
					.getLastSendStatisticTime(context);
			// A stored time of zero is first set through setLastSendStatisticTime and read back,
			// and only then compared.
			if (lastSendTime == 0) {
				StatisticSettings.setLastSendStatisticTime(context);
				lastSendTime = StatisticSettings.getLastSendStatisticTime(context);
			}

			if (NetworkUtils.isWifi(context)) {
				result = curTime - lastSendTime > RUNTIME_STATISTICS_TIMEOUT_WITH_WIFI;
			} else {
				result = curTime - lastSendTime > RUNTIME_STATISTICS_TIMEOUT_WITHOUT_WIFI;
			}
		}
		return result;
	}

	/**
	 * Builds the strings for the current app id and sends them one after another, each on its own
	 * SendWorker.
	 */
	public final void sendStatisticData() {
		LogUtils.d1("@@@");

		StringBuilder tmpBuilder = new StringBuilder();
		String appid =ZhiDaHelper.getZhiDaId(ZhiDaHelper
				.getCurrentZhiDaEntity(context));
		LogUtils.d("appId", "appid is %s",appid);
		String[] url = buildGetUrl(appid);
		LogUtils.d2("StatisticPoster", "uploadData length is "
				+ url.length);
		SendWorker sendWorker = null;
		int i = 0;
		try {
			// Bounded by postArray as well, because a record is needed for every worker.
			for (i = 0; i < url.length && i < postArray.length(); i++) {
				tmpBuilder.delete(0, tmpBuilder.length());
				String url2 = "http://stat.example/s.gif?ts=9w&t=crm&tp=pv&page_id=1&name=active"
						+ url[i];
				tmpBuilder.append(url2);
				// Empty strings are skipped; an empty app id skips the whole batch.
				if (TextUtils.isEmpty(url[i]) || TextUtils.isEmpty(appid)) {
					continue;
				} else {
					LogUtils.d2("StatisticPoster", "url2 is "
							+ tmpBuilder.toString());
					LogUtils.d2("StatisticPoster",
							"`````````````data is " + url[i]);
					LogUtils.d("appId", "mPostcontent is %s",postArray
							.getJSONObject(i));
				}
				// Only one request at a time: wait until the previous worker has finished
				while (true) {
					// The calling thread waits in 20 ms steps until the previous worker clears
					// sending, so this method blocks while requests are in flight.
					synchronized (lock) {
						if (!sending) {
							sending = true;
							sendWorker = new SendWorker(context,
									tmpBuilder.toString(), postArray.getJSONObject(i));
							sendWorker.start();
							break;
						}
					}
					try {
						Thread.sleep(20);
					} catch (Exception exp) {
						LogUtils.e1("e=" + exp);
					}
				}
			}
		} catch (OutOfMemoryError e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String successMessage() {
		return null;
	}

	private static String createdMessage() {
		return null;
	}

	private static String forbiddenMessage() {
		return null;
	}

	/**
	 * Performs one GET on its own thread; both handlers clear sending so the next request can
	 * start.
	 */
	private final class SendWorker extends UpdaterWorker {
		public SendWorker(Context context, CharSequence url,
				JSONObject content) {
			super(context, url, content);
		}

		@Override
		public final void handleDataResponse(HttpResponse response) {
			LogUtils.d1(": response statusCode is "
					+ response.getStatusLine().getStatusCode());

			// The last-send time is updated for any response, whatever its status, which restarts
			// the timeout.
			StatisticSettings.setLastSendStatisticTime(context);
			try {
				getResponseStream(response);
				// Only on 200 are the source rows deleted: module rows by moduletype, start-time
				// rows by the decoded timestamp, and commodity rows by the stored timestamp.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					successMessage();

					String appId = ZhiDaHelper.getZhiDaId(ZhiDaHelper
							.getCurrentZhiDaEntity(context));
					LogUtils.d("appId", "appId is  %s ", appId);
					// -1 marks a record that has no module, in which case no module rows are
					// deleted.
					int module = -1;
					try {
						module = mPostContent.getInt("moduletype");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (appId != null && module != -1) {
						DBManager.deleteDataModuleInfo(context, appId, module);
					}
					String startTime = null;
					try {
						startTime = URLDecoder.decode(
								mPostContent.getString("timestamp"), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (appId != null && startTime != null) {
						DBManager
								.deleteStartTimeInfo(context, appId, startTime);
					}

					String createCommodityTime = null;
					try {
						createCommodityTime = mPostContent
								.getString("commodity_add_timestamp");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (appId != null && createCommodityTime != null) {
						LogUtils.d("appId",
								"deleteCommodityAddTimeModuleInfo is enter");
						DBManager.deleteCommodityAddTimeModuleInfo(context,
								appId, createCommodityTime);
					}

				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
					createdMessage();
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					forbiddenMessage();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared after all handling, including after caught exceptions, so the loop in
			// sendStatisticData can go on.
			synchronized (lock) {
				sending = false;
			}
		}

		@Override
		public final void handleNoResponse() {
			synchronized (lock) {
				sending = false;
			}
		}

		/**
		 * Returns the entity content, wrapped in a GZIPInputStream when Content-Encoding contains
		 * "gzip" in any letter case.
		 */
		private InputStream getResponseStream(HttpResponse response)
				throws IOException {
			final HttpEntity entity = response.getEntity();
			final Header encoding = entity.getContentEncoding();
			InputStream result = null;
			if (encoding != null
					&& encoding.getValue().toLowerCase().indexOf("gzip") != -1) {
				result = new GZIPInputStream(entity.getContent());
			}
			if (result == null) {
				result = entity.getContent();
			}
			return result;
		}

		/**
		 * Unlike getResponseStream, this returns null when the entity is not gzip-encoded.
		 */
		private InputStream getEntityStream(HttpEntity entity)
				throws IOException {
			final Header encoding = entity.getContentEncoding();
			InputStream result = null;
			if (encoding != null
					&& encoding.getValue().toLowerCase().indexOf("gzip") != -1) {
				result = new GZIPInputStream(entity.getContent());
			}
			return result;
		}

	}
}
