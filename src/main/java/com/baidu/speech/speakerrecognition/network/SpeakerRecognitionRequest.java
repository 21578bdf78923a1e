/*
 * Turns one RequestParams into a multipart HTTP POST and reports the outcome to a Handler. post
 * builds a JSON header, gzips it, frames it and the raw data between boundaries, and starts an
 * HttpTask thread. HttpTask executes the POST, parses the JSON result into a ResponsePackage and
 * maps the outcome to a code. That code is 2100 on success, 2101 for transport failures, 2102 for
 * unreadable responses, 2103 for other HTTP statuses and 2104 for a nonzero server error, each
 * raised by 100 for verify requests. cancel may be called before or after post and suppresses
 * dispatch.
 */
package com.baidu.speech.speakerrecognition.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.utility.CommonUtils;
import com.baidu.speech.speakerrecognition.utility.Device;
import com.baidu.speech.speakerrecognition.utility.SpeechConstants;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerRecognitionRequest {

	private Context context;

	private RequestParams params;

	/**
	 * Created by post and null until then, which cancel checks.
	 */
	private HttpTask task;

	private boolean canceled = false;

	/**
	 * When RequestScheduler builds the request, this is its scheduleHandler rather than the final
	 * result handler.
	 */
	private Handler resultHandler;

	public SpeakerRecognitionRequest(Context context, RequestParams params, Handler resultHandler) {
		super();
		this.context = context;
		this.params = params;
		this.resultHandler = resultHandler;
	}

	/**
	 * post writes this string after two dashes, both in the body and in the content-type boundary
	 * parameter.
	 */
	private static final String BOUNDARY = "--BD**VR++LIB";

	/**
	 * JSON header keys written by post; the platform, version, user, uid and session keys appear
	 * only on packages whose index is 1 or -1.
	 */
	private static final String KEY_USER = "user";

	private static final String KEY_VERSION = "ver";

	private static final String KEY_PLATFORM = "pfm";

	private static final String KEY_UID = "uid";

	private static final String KEY_SESSION = "sid";

	private static final String KEY_RTN = "rtn";

	private static final String KEY_GLOBAL = "glb";

	private static final String KEY_INDEX = "idx";

	private static final String KEY_PRODUCT = "pdt";

	private static final String KEY_FUN = "fun";

	private static final String KEY_TEXT = "txt";

	private static final String KEY_PTC = "ptc";

	/**
	 * 返回请求参数
	 */
	public RequestParams getRequestParams() {
		return params;
	}

	/**
	 * A JSONException while filling the header only prints a stack trace, and the request is still
	 * sent with whatever keys were set by then.
	 */
	@SuppressLint("NewApi")
	public void post() {

		JSONObject jsonObj = new JSONObject();

		try {

			// Example: index 1 or -1 adds platform, version, user, device and, for plain requests,
			// session; index 2 or -3 gets only product, glb, idx, txt, fun and rtn (plus ptc for
			// verify).
			if (Math.abs(params.packageIndex) == 1) {
				// 只有包索引绝对值为1时才会添加以下字段

				// 生成平台参数
				String platformString = CommonUtils.generatePlatformString();

				// 如果是wifi网络，追加&1，否则追加&3
				platformString += (CommonUtils.isUsingWifi(context) ? "&1" : "&3");

				jsonObj.put(KEY_PLATFORM, platformString);

				jsonObj.put(KEY_VERSION, "A1.0.0-10910+");

				jsonObj.put(KEY_USER, params.userID);

				jsonObj.put(KEY_UID, Device.getDeviceID(context));

				if (!params.isVerifyRequest) {

					jsonObj.put(KEY_SESSION, params.sessionID);
					
				}
			}
			jsonObj.put(KEY_PRODUCT, params.productID);
			// Example: a plain request with sentenceIndex 2 and serialNumber "abc" sends glb
			// "2abc", while a verify request sends "abc"; a null serialNumber on a plain request
			// becomes "2null".
			if (params.isVerifyRequest) {
				jsonObj.put(KEY_GLOBAL, params.serialNumber);
			} else {
				jsonObj.put(KEY_GLOBAL, params.sentenceIndex + params.serialNumber);
			}
			jsonObj.put(KEY_INDEX, params.packageIndex);

			jsonObj.put(KEY_TEXT, params.text);

			int fun;

			// Verify requests add ptc and use function 0; plain requests use the fixed nonzero
			// value. Both values are sent as strings.
			if (params.isVerifyRequest) {

				jsonObj.put(KEY_PTC, String.valueOf(1001));

				fun = 0;

			} else {
				fun = 805306368;
			}

			jsonObj.put(KEY_FUN, String.valueOf(fun));

			jsonObj.put(KEY_RTN, "json");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String requestParamJson = jsonObj.toString();
		SpeechLogger.logD("request params: " + requestParamJson);

		byte[] requestParamGzip = CommonUtils.gZip(requestParamJson.getBytes());
		// The first two bytes of the gzip output are replaced before framing; the remaining bytes
		// are sent as produced.
		requestParamGzip[0] = 117; // u
		requestParamGzip[1] = 123; // {

		// The body layout is prefix, gzipped JSON, prefix, data, suffix.
		byte[] prefix = ("\r\n" + "--" + BOUNDARY + "\r\n").getBytes();
		byte[] suffix = ("\r\n" + "--" + BOUNDARY + "--" + "\r\n").getBytes();

		// Exact size of that layout, used as the initial capacity: with the 19-byte prefix,
		// 21-byte suffix, a 100-byte header and 3200 data bytes, 2*19+100+21+3200 = 3359.
		int totalLength = prefix.length * 2 + requestParamGzip.length + suffix.length + this.params.data.length;

		ByteArrayBuffer buffer = new ByteArrayBuffer(totalLength);

		// 添加Boundary
		buffer.append(prefix, 0, prefix.length);
		// 添加用Gzip压缩的请求参数
		if (requestParamGzip != null) {
			buffer.append(requestParamGzip, 0, requestParamGzip.length);
		}

		// 添加数据之前添加Boundary
		buffer.append(prefix, 0, prefix.length);
		// 添加数据
		buffer.append(this.params.data, 0, this.params.data.length);
		// 在尾部添加最后一个boundary
		buffer.append(suffix, 0, suffix.length);

		HttpEntity entity = new ByteArrayEntity(buffer.toByteArray());

		((ByteArrayEntity) entity).setContentType("multipart/form-data" + "; boundary=" + "--" + BOUNDARY);

		task = new HttpTask(context, entity, this.resultHandler);

		if (!canceled) {
			task.start();
		}

	}

	/**
	 * If post already built the task, abort its HTTP call too; the flag here also stops a task
	 * that post has not yet started.
	 */
	public void cancel() {
		canceled = true;
		if (task != null) {
			task.cancel2();
		}
	}

	/**
	 * Worker thread for one POST: run calls executeRequest, then sends one message for the
	 * resulting code, or none when cancelled.
	 */
	private final class HttpTask extends Thread {

		private static final int TIMEOUT_MS = 30000;

		private static final String KEY_ERROR_NO = "err_no";

		private static final String KEY_ERROR = "error";

		private static final String KEY_SERIAL_NUMBER = "sn";

		private static final String KEY_PACKAGE_INDEX = "idx";

		private static final String KEY_RESULT = "result";

		private static final String KEY_SPEAKER = "speaker";

		private static final String KEY_SPK_RECOG = "spk_recog";

		private static final String KEY_MD5 = "md5";

		private static final int INVALID_CODE = -1;

		private String rawResponse = "no response";

		private Context context;

		private HttpPost httpPost;

		private Handler resultHandler;

		/**
		 * Set only after a text/json body parses, so run can read it in the 2100 and 2104 cases,
		 * which executeRequest returns only then.
		 */
		private ResponsePackage response;

		private boolean canceled;

		public HttpTask(Context context, HttpEntity entity, Handler resultHandler) {
			super();
			this.context = context;
			httpPost = new HttpPost(SpeechConstants.SERVER_URL);
			httpPost.setEntity(entity);
			SpeechLogger.logD("content-length: " + entity.getContentLength());
			this.resultHandler = resultHandler;
		}

		/**
		 * Example: a plain package with index -1 and err_no 0 sends 2100 with the ResponsePackage,
		 * and the same verify package sends 2200; a successful middle package sends
		 * ONE_PACKAGE_REQUEST_FINISH with null.
		 */
		public final void run() {

			int status = executeRequest();

			if (status == INVALID_CODE) {
				// cancelled, do nothing
				return;
			}

			SpeechLogger.logD("http request task result: " + status);

			switch (status) {
			case 2100: {

				SpeechLogger.logD("request success!");

				int msgWhat = adjustForVerify(status, params.isVerifyRequest);

				// The response is stamped with the sentence index this request was sent for before
				// it leaves.
				if (params.packageIndex < 0) {

					this.response.sentenceIndex = params.sentenceIndex;
					dispatchResult(msgWhat, response);

				} else {
					dispatchResult(RequestScheduler.ONE_PACKAGE_REQUEST_FINISH, null);
				}

				break;
			}
			case 2101:
			case 2102: {

				SpeechLogger.logE("request error!");

				int msgWhat = adjustForVerify(status, params.isVerifyRequest);

				ErrorDetail errorDetail = new ErrorDetail();

				errorDetail.sentenceIndex = params.sentenceIndex;

				dispatchResult(msgWhat, errorDetail);

				break;
			}
			case 2104: {

				SpeechLogger.logE("server commits an error!");

				int msgWhat = adjustForVerify(status, params.isVerifyRequest);

				ErrorDetail errorDetail = new ErrorDetail();

				errorDetail.sentenceIndex = params.sentenceIndex;

				errorDetail.serverError = response.errorNumber;

				dispatchResult(msgWhat, errorDetail);

				break;
			}
			// Any other value is a raw HTTP status. Example: 404 becomes message 2103 (2203 for
			// verify) with httpStatusError 404.
			default: {

				SpeechLogger.logE("http status error! status code: " + status);

				int msgWhat = adjustForVerify(2103, params.isVerifyRequest);

				ErrorDetail errorDetail = new ErrorDetail();

				errorDetail.sentenceIndex = params.sentenceIndex;

				errorDetail.httpStatusError = status;
				dispatchResult(msgWhat, errorDetail);
				break;
			}
			}

		}

		/**
		 * Uses 30-second connect and read timeouts and returns a raw non-200 status, 2100, 2101,
		 * 2102 or 2104, or INVALID_CODE after a cancel; the finally block closes the client on
		 * every path.
		 */
		private int executeRequest() {
			// execute post request
			ProxyHttpClient client = new ProxyHttpClient(context, new ConnectManager(context));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);

			int statusCode;
			try {

				HttpResponse response = client.execute(httpPost);
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					return statusCode;
				}

				HttpEntity httpEntity = response.getEntity();
				String contentType = httpEntity.getContentType() == null ? null : httpEntity.getContentType().getValue();
				// Only the exact value text/json is parsed; a value with a charset parameter, or
				// any other type, gives 2102.
				if ("text/json".equals(contentType)) {

					if (params.isVerifyRequest) {
						this.response = parseVerifyResponse(EntityUtils.toString(httpEntity, "utf-8"));
					}else{
						this.response =	parsePlainResponse(EntityUtils.toString(httpEntity, "utf-8"));
					}
					
					if (this.response == null) {
						SpeechLogger.logE("get bad response: " + rawResponse);
						return 2102;
					}
				} else {
					SpeechLogger.logE("parse error, content-type: " + contentType);
					return 2102;
				}

			} catch (ClientProtocolException e) {
				// ClientProtocolException is a subclass of IOException, so it must be caught
				// first; it gives 2101 even after a cancel, and dispatchResult then drops the
				// message.
				return 2101;
			} catch (IOException e) {
				// An abort from cancel2 surfaces as this IOException, so a cancel is not reported
				// as a network error.
				if (canceled) {
					return INVALID_CODE; // 取消已经发送出请求的情况
				}
				return 2101;
			} catch (JSONException e) {
				SpeechLogger.logE("get bad response, expect json, get: " + rawResponse);
				return 2102;
			} finally {
				client.close();
			}

			// A cancel that lands after the body was read still suppresses the result.
			if (this.canceled) {
				return INVALID_CODE;
			}

			if (this.response.errorNumber != 0) {
				return 2104;
			} else {
				return 2100;
			}

		}

		private int adjustForVerify(int what, boolean isVerify) {
			return isVerify ? what + 100 : what;
		}

		/**
		 * The flag is set before the abort so that the resulting IOException is recognised as a
		 * cancel.
		 */
		public final void cancel2() {
			canceled = true;
			httpPost.abort();
		}

		/**
		 * Last gate before a message leaves; once canceled is set, this task sends nothing more.
		 */
		private void dispatchResult(int msgWhat, Object obj) {
			if (!canceled) {
				resultHandler.obtainMessage(msgWhat, obj).sendToTarget();
			}

		}

		private ResponsePackage parsePlainResponse(String response) throws JSONException {
			return parseResponse(response, false);
		}

		private ResponsePackage parseVerifyResponse(String response) throws JSONException {
			return parseResponse(response, true);
		}

		/**
		 * result.err_no, result.sn and result.idx are required, and a missing key throws
		 * JSONException, which becomes 2102; error is optional. Example: a verify body with err_no
		 * 0 and a speaker object holding spk_recog 1 gives verifyPassed true, and 0 gives false.
		 */
		private ResponsePackage parseResponse(String _body, boolean isVerifyResponse) throws JSONException {
			this.rawResponse = _body;

			SpeechLogger.logD("get response: " + _body);

			// 解析响应
			ResponsePackage returnable = new ResponsePackage();

			JSONObject json = new JSONObject(_body);

			JSONObject result = json.getJSONObject(KEY_RESULT);

			// 通用性解析
			returnable.errorNumber = result.getInt(KEY_ERROR_NO);
			returnable.errorMessage = result.optString(KEY_ERROR);
			returnable.serialNumber = result.getString(KEY_SERIAL_NUMBER);
			returnable.packageIndex = result.getInt(KEY_PACKAGE_INDEX);
			// 特有的解析
			if (isVerifyResponse && returnable.errorNumber == 0) {
				// 校验响应且无错误
				String speakerString = result.optString(KEY_SPEAKER);
				// An absent or empty speaker value leaves verifyPassed false and cachedMD5 null.
				if (speakerString.length() > 0) {
					JSONObject speaker = new JSONObject(result.getString(KEY_SPEAKER));
					if (speaker.has(KEY_SPK_RECOG)) {
						int speakerValue = speaker.getInt(KEY_SPK_RECOG);
						returnable.verifyPassed = speakerValue != 0;
					}
					returnable.cachedMD5 = speaker.optString(KEY_MD5);
				}
				return returnable;

			} else if (!isVerifyResponse) {
				// 非校验响应
				returnable.cachedMD5 = result.optString(KEY_MD5);
				return returnable;
			}

			// Verify responses with a nonzero err_no reach here with only the common fields set.
			return returnable;
		}

	}

}
