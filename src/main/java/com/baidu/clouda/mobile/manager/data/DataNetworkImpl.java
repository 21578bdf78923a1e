/*
 * Loads data over HTTP for a DataParam. loadData turns the param into a request through
 * ProtocolManager, sends it with the shared HttpUtils client, and keeps the returned handler under
 * the request id so cancelData can cancel it. The callback parses the response body on an
 * AsyncTask into a list of entities. responseTo or responseErrorTo then drops the handler,
 * notifies the param's listener and, on success, saves the list. loadDataSync runs the same
 * request and the same delivery on the calling thread, with simpler parsing.
 */
package com.baidu.clouda.mobile.manager.data;

import android.os.AsyncTask;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.protocol.ProtocolManager;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class DataNetworkImpl extends DataBaseImpl {

	/**
	 * Any exception code at or above this value is reported as a server error.
	 */
	private static final int HTTP_STATUS_SERVER_INTERNAL = 500;
	// 携带coupon请求的返回值
	public static final String COUPON_RESPONSE_TRUE = "true";
	/**
	 * An exception code of zero gets its own error kind, separate from timeouts and server errors.
	 */
	private static final int HTTP_STATUS_NOT_RESPON = 0;
	// 超时错误
	private static final int HTTP_STATUS_TIME_OUT = 408;

	private final static String TAG = DataNetworkImpl.class.getSimpleName();

	/**
	 * In-flight request handlers keyed by request id, touched only through the synchronized add
	 * and remove methods so cancellation and completion can both find them.
	 */
	private SparseArrayCompat<HttpHandler<?>> mHttpHandlers = new SparseArrayCompat<HttpHandler<?>>();

	public DataNetworkImpl(DataManager dataManager) {
		super(dataManager);
		mDataSource = 2;
	}

	@Override
	public boolean loadData(int id, DataParam param) {

		ProtocolManager.RequestData requestData = ProtocolManager.getInstance().parseRequestDataFromParam(param);
		// A param that ProtocolManager cannot turn into a request with a URL fails this assertion
		// rather than making the method return false.
		Assert.assertTrue(requestData != null && !TextUtils.isEmpty(requestData.requestUrl));

		boolean result = true;

		HttpHandler<String> httpHandler = InstanceUtils.getHttpUtilsInstance().send(requestData.httpMethod,
				requestData.requestUrl, requestData.requestParams,
				createRequestCallback(id, param));

		try {
			// Each % is doubled before the URL goes to the logger, and any failure while logging
			// is caught so it never stops the request.
			String urlEncode = requestData.requestUrl.replace("%", "%%");
			LogUtils.d("debug_api", "requestUrl=" + urlEncode);
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}

		// The handler is stored after sending; a second request with the same id replaces the
		// stored handler without cancelling the first.
		addHttpHandler(id, httpHandler);

		if (httpHandler == null) {
			result = false;
		}
		return result;
	}

	/**
	 * Results are routed by the param's own id field and listener, both held in mDataParams.
	 */
	private DataRequestCallback createRequestCallback(int id, final DataParam param) {
		return new DataRequestCallback(param) {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {

					String responseResult = responseInfo.result;

					try {
						String urlEncode = responseResult.replace("%", "%%");
						LogUtils.d("debug_api", "responseResult=" + urlEncode);
					} catch (Exception e) {
						LogUtils.e1("e=" + e);
					}

					// A null or empty body is reported as error 4 without starting the parser
					// task.
					if (!TextUtils.isEmpty(responseResult)) {

						doResponseAsync(responseResult);

					} else {
						responseErrorTo(mDataParams, new DataManager.DataError(4, "No result"));
					}
				} catch (Exception ex) {
					LogUtils.dumpException(ex);
					responseErrorTo(mDataParams, new DataManager.DataError(3, ex
							.toString()));
				}
			}

			private void doResponseAsync(final String responseResult) {

				// Parsing runs off the main thread; onPostExecute delivers the list, or error 4
				// when the list is still null.
				new AsyncTask<String, Integer, List<Object>>() {
					@Override
					protected List<Object> doInBackground(String... params) {

						List<Object> list = null;
						try {
							final String responseResult = params[0];

							// The literal body "true" is checked first, so it is wrapped as a
							// ZhiDaEntity even when the param asks for an array.
							if (responseResult.equals(COUPON_RESPONSE_TRUE)) {
								// 携带coupon的请求需要单独处理
								list = packageEntity(responseResult);
							} else if (mDataParams.getBoolean(DataParam.DataParamType.dpt_is_array, true)) {

								// list is still null here, so an object body that is not a
								// commodity_shop response comes back null and later becomes error
								// 4.
								list = packageForArraryResult(list, responseResult);

							} else {
								// A non-array body starting with http is taken as a bare URL and
								// wrapped into JSON before parsing.
								if (responseResult.startsWith("http")) {
									list = packageForUploadEntity(responseResult);
								} else {
									list = Arrays
											.asList(new Object[] { JsonUtils.fromJson(responseResult,
													mDataParams.clazz) });
								}
							}
						} catch (Exception e) {
							// Parse failures are only logged; list then stays null and becomes
							// error 4 in onPostExecute.
							LogUtils.e1("e=" + e);
						}

						return list;
					}

					private List<Object> packageForUploadEntity(String json) throws JSONException,
							IllegalAccessException, InstantiationException {
						List<Object> list;
						// For example, a body starting with http becomes an object with a single
						// url key holding that text, which is then parsed into mDataParams.clazz.
						JSONObject object = new JSONObject();
						object.put("url", json);
						list = Arrays.asList(new Object[] { JsonUtils.fromJson(object.toString(), mDataParams.clazz) });
						return list;
					}

					private List<Object> packageForArraryResult(List<Object> list, String resultJson)
							throws JSONException, IllegalAccessException, InstantiationException {
						// An object body is accepted only for the commodity_shop type and parsed
						// as one ZhiDaEntity; any other object body returns the incoming list
						// unchanged.
						if (resultJson.startsWith("{")) {

							Enum<?> paramType = getParamType(mDataParams.getString(DataParam.DataParamType.dpt_type));
							if (paramType != null
									&& paramType.ordinal() == ZhiDaProtocol.ZhiDaType.commodity_shop.ordinal()) {
								try {
									list = Arrays.asList(new Object[] { JsonUtils.fromJson(resultJson,
											ZhiDaEntity.class) });
								} catch (Exception e) {
									LogUtils.e1("e=" + e);
								}
							}

						} else {
							// An array body is parsed with clazz and cast to Object[], so clazz
							// must produce an array here.
							list = Arrays.asList((Object[]) JsonUtils.fromJson(resultJson, mDataParams.clazz));
						}
						return list;
					}

					// The body "true" carries no entity JSON, so it is wrapped in a ZhiDaEntity
					// with errorCode 0 and the body as its message.
					private List<Object> packageEntity(String responseResult) {
						ZhiDaEntity entity = new ZhiDaEntity();
						entity.errorCode = "0";
						entity.errorMsg = responseResult;
						List<Object> dataList = Arrays.asList(new Object[] { entity });
						return dataList;
					}

					public Enum<?> getParamType(String responseResultJsonString) {
						// Maps the dpt_type string to a ZhiDaType constant, which the caller
						// compares by ordinal with commodity_shop.
						return FrwUtils.convertStringToEnum(ZhiDaProtocol.ZhiDaType.class, responseResultJsonString);
					}

					@Override
					protected void onPostExecute(List<Object> result) {

						if (result != null) {

							responseTo(mDataParams, result);

						} else {
							responseErrorTo(mDataParams, new DataManager.DataError(4,
									"No result"));
						}

					}

				}.execute(responseResult);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(TAG, "exception Code = " + error.getExceptionCode() + ",msg=" + msg);
				responseFeedBack(error, msg);

			}

			// Checks run in order: 0 gives error 7, then any code of 500 or more gives 5, then 408
			// gives 6, and everything else gives 3; for example 503 maps to 5 and 404 to 3.
			private void responseFeedBack(HttpException error, String msg) {
				int exceptionCode = error.getExceptionCode();

				if (exceptionCode == HTTP_STATUS_NOT_RESPON) {

					responseErrorTo(mDataParams, new DataManager.DataError(7, msg));

				} else if (exceptionCode >= HTTP_STATUS_SERVER_INTERNAL) {

					responseErrorTo(mDataParams, new DataManager.DataError(5, msg));

				} else if (exceptionCode == HTTP_STATUS_TIME_OUT) {
					responseErrorTo(mDataParams, new DataManager.DataError(6, msg));

				} else {
					responseErrorTo(mDataParams, new DataManager.DataError(3, msg));
				}
			}

		};
	}

	/**
	 * Error path: cancels and forgets the handler for the param's id, then tells the listener; a
	 * null param is only logged.
	 */
	private void responseErrorTo(DataParam dataParam, DataManager.DataError dataError) {
		LogUtils.e(TAG, "dataParam=" + dataParam + ",dataError=" + dataError);
		if (dataParam != null) {
			removeHttpHandler(dataParam.id);
			if (dataParam.listener != null) {
				dataParam.listener.onLoadDataError(dataParam.id, dataError);
			}

		}
	}

	/**
	 * Success path: the same handler cleanup runs, then the listener gets the list before saveData
	 * stores it; a null list is delivered but not saved.
	 */
	private void responseTo(DataParam dataParam, List<?> dataList) {
		LogUtils.e(TAG, "dataParam=" + dataParam + ",dataList=" + dataList);
		if (dataParam != null) {
			removeHttpHandler(dataParam.id);
			if (dataParam.listener != null) {
				dataParam.listener.onLoadDataComplete(dataParam.id, dataList);
			}

			// save the loaded data
			if (dataList != null) {
				saveData(dataParam, dataList);
			}
		}
	}

	@Override
	public void cancelData(int id) {
		removeHttpHandler(id);
	}

	/**
	 * A null handler is not stored, and a repeated id overwrites the old entry.
	 */
	private synchronized void addHttpHandler(int id, HttpHandler<?> httpHandler) {
		if (httpHandler != null) {
			mHttpHandlers.put(id, httpHandler);
		}
	}

	/**
	 * Cancels whatever handler is stored for the id before deleting it; an unknown id does
	 * nothing.
	 */
	private synchronized void removeHttpHandler(int id) {
		HttpHandler<?> handler = mHttpHandlers.get(id);
		if (handler != null) {
			handler.cancel();
		}
		mHttpHandlers.delete(id);
	}

	@Override
	public boolean loadDataSync(int id, DataParam param) {
		ProtocolManager.RequestData requestData = ProtocolManager.getInstance().parseRequestDataFromParam(param);
		Assert.assertTrue(requestData != null && !TextUtils.isEmpty(requestData.requestUrl));

		try {
			String urlEncode = requestData.requestUrl.replace("%", "%%");
			LogUtils.d("debug_api", "requestUrl=" + urlEncode);
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}

		try {
			String responseResult = InstanceUtils.getHttpUtilsInstance().sendSync(requestData.httpMethod,
					requestData.requestUrl, requestData.requestParams).readString();

			LogUtils.d("debug_api", "responseResult=" + responseResult);

			if (!TextUtils.isEmpty(responseResult)) {

				boolean isArray = param.getBoolean(DataParam.DataParamType.dpt_is_array, true);
				List<?> list;
				if (isArray) {
					list = Arrays.asList((Object[]) JsonUtils.fromJson(responseResult, param.clazz));
				} else {
					list = Arrays.asList(new Object[] { JsonUtils.fromJson(responseResult, param.clazz) });
				}
				responseTo(param, list);

			} else {
				responseErrorTo(param, new DataManager.DataError(4, "No result"));
			}
		} catch (Exception e) {
			LogUtils.e1("e1=" + e);
			responseErrorTo(param, new DataManager.DataError(3, e.toString()));

		}

		return false;
	}
}
