/*
 * Sends the SDK's HTTP POST requests: crash record uploads, the crash-upload switch query, the
 * launch-count report and user feedback. Every request goes through one lazily built
 * DefaultHttpClient with 8-second connect and read timeouts and a user agent naming the SDK
 * version, package and app version. Each public method catches its own exceptions and turns them
 * into a false result or a failure message, so callers on background threads get no throw. Bodies
 * that are not read are consumed so the pooled connection can go back to the manager.
 */
package com.baidu.batsdk.sender;

import android.content.Context;
import android.os.Handler;

import com.baidu.batsdk.AppConfig;
import com.baidu.batsdk.util.IoUtils;
import com.baidu.batsdk.util.Logger;
import com.baidu.batsdk.collector.AppInfo2;
import com.baidu.batsdk.collector.AppUsageCounter;
import com.baidu.batsdk.collector.SettingsStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpSender {
    /**
     * Built on the first getHttpClient call and reused for all later requests in the process.
     */
    private static DefaultHttpClient httpClient = null;
    /**
     * Filled once by getUserAgent and reused afterwards.
     */
    private static String userAgent = null;

    protected static DefaultHttpClient getHttpClient() {
        if (httpClient == null) {
            // The sender threads (upload, switch check, use count, feedback) may run at once, so
            // the shared client needs a pooled connection manager.
            SchemeRegistry schemes = new SchemeRegistry();
            schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(new BasicHttpParams(), schemes), null);
            HttpParams httpParams = httpClient.getParams();
            // Both timeouts are in milliseconds, so a connect or a stalled read gives up after 8
            // seconds and reaches the calling method as an exception.
            httpParams.setParameter("http.connection.timeout", 8000);
            httpParams.setParameter("http.socket.timeout", 8000);
            // Set on the client's params, so every request carries it without adding its own
            // header.
            httpParams.setParameter("http.useragent", getUserAgent());
        }
        return httpClient;
    }

    /**
     * Returns at once; the handler is created here on the caller's thread, so callbacks are
     * delivered to that thread's Looper and the caller thread needs one.
     */
    public static void submitFeedbackAsync(final String uid, final String feedback, HttpCallBack httpCallBack, String url) {
        Handler handler = new CallBackHandler(httpCallBack);
        new Thread(new FeedbackTask(uid, feedback, url, handler)).start();
    }

    /**
     * Sends 17 when the body's errNo is 0. Sends 18 when errNo is anything else, the status is not
     * 200 or any step throws, including a body that is not JSON.
     */
    public static void submitFeedback(String uid, String feedback, String url, Handler handler) {
        HttpPost request = new HttpPost(url);
        List postParams = new ArrayList();
        postParams.add(new BasicNameValuePair("appKey", AppConfig.appKey));
        postParams.add(new BasicNameValuePair("os", "android"));
        postParams.add(new BasicNameValuePair("uid", uid));
        postParams.add(new BasicNameValuePair("appVN", AppInfo2.getVersionName()));
        postParams.add(new BasicNameValuePair("feedback", feedback));
        try {
            // Form fields are URL-encoded as UTF-8 so non-ASCII feedback text reaches the server
            // intact.
            request.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            HttpResponse response = getHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                // Reading the whole body with EntityUtils also releases the connection, which is
                // why this branch needs no consumeContent call.
                String respData = EntityUtils.toString(response.getEntity());
                Logger.info("feed-> " + respData);
                JSONObject ret = new JSONObject(respData);
                // getInt throws when errNo is absent or not numeric, which lands in the catch and
                // sends 18.
                if (ret.getInt("errNo") == 0) {
                    handler.sendEmptyMessage(17);
                } else {
                    handler.sendEmptyMessage(18);
                }

                return;
            }
            if (response.getEntity() != null) {
                response.getEntity().consumeContent(); // frees the pooled connection
            }
            handler.sendEmptyMessage(18);
        } catch (Exception e) {
            handler.sendEmptyMessage(18);
            e.printStackTrace();
        }

    }

    /**
     * Returns true only on status 200, and only then clears the stored launch count; a non-200 or
     * throwing request leaves the count in place.
     */
    public static boolean sendAppUsedCount(Context context) {
        boolean success = false;

        HashMap params = new HashMap();
        params.put("os", "android");
        params.put("uid", SettingsStore.getUid());
        params.put("appVN", AppInfo2.getVersionName());
        params.put("pkgName", AppConfig.appKey);
        // SDK version reported to the server; the same literal appears in the user agent and in
        // the switch request.
        params.put("sdkVN", "4.3.1");
        params.put("appUsedCount", String.valueOf(AppUsageCounter.getAppUsedCount(context)));
        try {
            String toUpload = RecordStore.encodeParams(params);
            HttpPost request = new HttpPost(AppConfig.getAppCountUrl());
            request.setEntity(new StringEntity(toUpload.toString(), "UTF-8"));

            DefaultHttpClient httpClient = getHttpClient();
            HttpResponse response = httpClient.execute(request);
            // Only the status matters here, so the body is discarded before the status check.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent(); // frees the pooled connection
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                success = true;
                AppUsageCounter.clearAppUsedCount(context);
                Logger.info("启动次数成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Defaults to true, so uploads stay enabled on any failure; only a 200 response with errNo "0"
     * and switch "0" returns false. Example: errNo "0" with switch "1" gives true, and errNo "5"
     * also gives true.
     */
    public static boolean fetchCrashUploadSwitch(String fetchSwitchUrl, String appVN, String pkgName, String pkgVersion) {
        HttpPost request = new HttpPost(fetchSwitchUrl);
        List postParams = new ArrayList();
        postParams.add(new BasicNameValuePair("appKey", AppConfig.appKey));
        postParams.add(new BasicNameValuePair("appVN", appVN));
        postParams.add(new BasicNameValuePair("pkgName", pkgName));
        postParams.add(new BasicNameValuePair("sdkVersion", pkgVersion));
        postParams.add(new BasicNameValuePair("os", "android"));
        boolean crashUpLoadSwitch = true;
        try {
            request.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

            HttpResponse response = getHttpClient().execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity());

                JSONObject json = new JSONObject(result);
                String errno = json.getString("errNo");

                Logger.info("getCrashUpLoadSwitch =" + result);
                if (errno.equalsIgnoreCase("0")) {
                    Logger.info("switch 获取成功 ");
                    String mswitch = json.getString("switch");
                    if ("0".equalsIgnoreCase(mswitch)) {
                        crashUpLoadSwitch = false;
                    } else {
                        crashUpLoadSwitch = true;
                    }
                }
                // Reached only when parsing above did not throw, so a nonzero errNo still counts
                // as a check but a missing errNo, or a missing switch when errNo is "0", does not.
                SettingsStore.setSwitchCheckTime(System.currentTimeMillis());
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent(); // frees the pooled connection
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crashUpLoadSwitch;
    }

    /**
     * Posts bytes that are already gzip-compressed, with Content-Encoding gzip and a closing
     * connection; returns true only when the body's errNo is the integer 0, and then resets the
     * crash count and stores the upload time.
     */
    public static boolean sendRecord(String url, byte[] compressedData) {
        try {
            // The currently stored crash count goes in the query string, e.g. url?crashCount=3.
            HttpPost request = new HttpPost(url + "?crashCount=" + String.valueOf(SettingsStore.getCrashCount()));
            request.addHeader("Connection", "close");
            request.addHeader("Content-Type", "application/octet-stream");
            request.addHeader("Content-Encoding", "gzip");
            ByteArrayEntity entity = new ByteArrayEntity(compressedData);
            Logger.debug("sendRecord post bytes: " + IoUtils.formatSize(compressedData.length));
            request.setEntity(entity);
            DefaultHttpClient httpClient = getHttpClient();
            HttpResponse httpResponse = httpClient.execute(request);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                InputStream received = httpEntity.getContent();
                String result = IoUtils.readString(received);
                received.close();
                JSONObject json = new JSONObject(result);
                // errNo must parse as an Integer; a string value such as "0" makes the cast throw,
                // and the catch returns false.
                if ((Integer) json.get("errNo") == 0) {
                    Logger.info("sendRecord 上传成功 ");
                    SettingsStore.setLastUploadTime(System.currentTimeMillis());
                    // Reset only here, after the server accepted the record, so failed attempts
                    // leave the count unchanged.
                    SettingsStore.setCrashCount(0);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.info("sendRecord 上传失败 ");
            return false;
        }
    }

    public static boolean sendDefaultRecord(byte[] compressedData) {
        return sendRecord(AppConfig.getRecordUrl(), compressedData);
    }

    /**
     * Produces a value shaped like BatSDK/4.3.1 (com.example.app 1.2) from AppInfo2's package and
     * version name.
     */
    private static String getUserAgent() {
        if (userAgent == null) {
            userAgent = "BatSDK/4.3.1"
                    + " (" + AppInfo2.getPackageName()
                    + " " + AppInfo2.getVersionName() + ")";
        }
        return userAgent;
    }
}
