/*
 * Builds a compressed statistics report and posts it to a logging server on a background thread
 * until one post succeeds. A single instance, created from the first Context passed to
 * getInstance, holds the application context. buildPostContent wraps StatUtils output as {version,
 * common, master_info}, gzips it, overwrites the two gzip header bytes with fixed markers and
 * Base64-encodes the result. checkSendStatisticData starts an UpdaterWorker only while the network
 * is up and no report has yet succeeded; the worker posts the text as a form field and clears
 * firstReport on HTTP 200.
 */
package com.baidu.sumeru.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StatisticPoster {
	public static final String ueStatisticServer = "http://lightapplog.example/lightapplog";
	
	private static final String PROTOCOL_VERSION = "0.9";
	/**
	 * Written over the first two bytes of the gzip output, where the gzip magic number would be.
	 */
	public static final byte GZIP_HEAD_1 = 'u';
	public static final byte GZIP_HEAD_2 = '{';
	private String tag = StatisticPoster.class.getSimpleName();
	private Context appContext = null;
	private static volatile StatisticPoster instance = null;
	public static String msAK = "";
	/**
	 * True while a worker is in flight; set before the worker starts and reset by the worker after
	 * the response.
	 */
	private Boolean isSending = false;
	/**
	 * Static, so once any send gets HTTP 200 every later check returns early for the rest of the
	 * process.
	 */
	private static boolean firstReport = true;
	private StatisticPoster(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so only one instance is made; contexts passed after the first call are ignored.
	 */
	public static synchronized StatisticPoster getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticPoster(context);
		}
		return instance;
	}

	public final String buildPostContent() {
		String result = null;
		String jsonStr = null;
		JSONObject initObject = new JSONObject();
		try {
			initObject.put("version", PROTOCOL_VERSION);
			String str = StatUtils.generatePubStatistics(appContext);
			if (!TextUtils.isEmpty(str)) {
				// The public statistics come back as a string and are re-parsed so they nest as an
				// object rather than as quoted text.
				JSONObject publicObject = new JSONObject(str);
				initObject.put("common", publicObject);
			}
			JSONArray detialContent = new JSONArray();
			JSONObject oneObj = StatUtils.generateUEStatistics(appContext);
			if (oneObj != null) {
				detialContent.put(oneObj);
			}
			initObject.put("master_info", detialContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] payload = null;
		try {
			payload = compress(initObject.toString());
			payload[0] = StatisticPoster.GZIP_HEAD_1;
			payload[1] = StatisticPoster.GZIP_HEAD_2;
		} catch (IOException e) {
			payload = null;
		}
		// jsonStr is never assigned, so a compression failure yields null, which the send methods
		// treat as nothing to send.
		result = payload != null ? Base64.encodeToString(payload,
				android.util.Base64.DEFAULT) : jsonStr;
		return result;
	}

	public final void checkSendStatisticData() {
		LogUtils.d(StatisticPoster.class.getSimpleName(),
				"StatisticPoster.firstRepotData: %s", firstReport);
		// Skips when offline or after a successful report.
		if (!StatUtils.isNetworkAvailable(appContext) || !firstReport) {
			return;
		}
		String postContent = buildPostContent();
		try {
			LogUtils.d(tag, "sendStatisticData url: %s,postcotent: %s",
					ueStatisticServer, postContent);
			if (!TextUtils.isEmpty(postContent)) {
				synchronized (isSending) {
					// A worker starts only when isSending is false, and the flag is set first so
					// later calls skip while that send runs.
					if (!isSending) {
						isSending = true;
						new UpdaterWorker(appContext, ueStatisticServer,
								postContent, PROTOCOL_VERSION).start();
					}
				}
			}
		} catch (OutOfMemoryError e) {

		}
	}
	/**
	 * Same sending path as checkSendStatisticData but without the network and firstReport gate.
	 */
	private void sendStatisticData() {
		String postContent = buildPostContent();
		try {
			LogUtils.d(tag, "sendStatisticData url: %s,postcotent: %s",
					ueStatisticServer, postContent);
			if (!TextUtils.isEmpty(postContent)) {
				synchronized (isSending) {
					if (!isSending) {
						isSending = true;
						new UpdaterWorker(appContext, ueStatisticServer,
								postContent, PROTOCOL_VERSION).start();
					}
				}
			}
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * Encodes with the platform default charset; the output starts with the standard gzip header.
	 */
	public static byte[] compress(String str) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
		GZIPOutputStream gzip = new GZIPOutputStream(out);

		gzip.write(str.getBytes());
		gzip.close();
		byte[] rc = out.toByteArray();
		out.close();

		return rc;
	}

	/**
	 * Maps each char to one byte via ISO-8859-1, so the input must carry gzip bytes in that
	 * mapping; the inflated bytes are decoded with the default charset. Null or empty input is
	 * returned as is.
	 */
	public static String uncompress(String str) throws IOException {
	    if (str == null || str.length() == 0) {
	        return str;
	    } else {
            String rc = null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] data = str.getBytes("ISO-8859-1");
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;

            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }

            rc = out.toString();
            return rc;
	    }
	}

	/**
	 * Inner thread, so it reads and writes the poster's tag, isSending and firstReport.
	 */
	public class UpdaterWorker extends Thread {
		private Context context;
		private final CharSequence url;
		private String content = null;
		private String pbVersion = null;

		public UpdaterWorker(Context context, CharSequence url,
				String paramStr, String pbVersion) {
			super("Push_UpdateWorker");
			this.context = context;
			this.url = url;
			this.content = paramStr;
			this.pbVersion = pbVersion;
		}
		@Override
		public void run() {
			String urlString = url.toString();
			HttpPost request = new HttpPost(urlString);
			try {
				request.addHeader("Content-Type",
						"application/x-www-form-urlencoded");
				request.setEntity(buildFormEntity());
				HttpClient client = new DefaultHttpClient();
				// Connection timeout in milliseconds, so 50 seconds.
				client.getParams().setParameter("http.connection.timeout", 50000);
				LogUtils.d(tag, "UpdaterWorker url: %s", urlString);

				HttpResponse response = client.execute(request);
				try {
					LogUtils.d(tag, "UpdaterWorker StatusCode: %s", response.getStatusLine().getStatusCode());
					// Only status 200 counts as delivered; other codes leave firstReport set so a
					// later check sends again.
					if (response.getStatusLine().getStatusCode() == 200) {
						firstReport = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				synchronized (isSending) {
					isSending = false;
				}
			} catch (Exception e) {
			}

		}

		/**
		 * Form fields stats, pbVer and os, URL-encoded as UTF-8; returns null if that encoding is
		 * rejected.
		 */
		private UrlEncodedFormEntity buildFormEntity() {

			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			UrlEncodedFormEntity formEntity = null;
			nvps.add(new BasicNameValuePair("stats", content));
			nvps.add(new BasicNameValuePair("pbVer", pbVersion));
			nvps.add(new BasicNameValuePair("os", "android"));
			try {
				formEntity = new UrlEncodedFormEntity(nvps,
						"utf-8");
				formEntity.setContentType("application/json");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return formEntity;
		}
	}
}
