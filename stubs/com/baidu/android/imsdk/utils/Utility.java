/*
 * Stand-in for the IM SDK's utils.Utility (not chatuser.Utility): settings helpers, the service
 * intent, and the plain HTTP call the stand-in uses to reach the IM server.
 */
package com.baidu.android.imsdk.utils;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.imsdk.IMService;
import com.baidu.android.imsdk.internal.BaseManager;
import com.baidu.android.imsdk.internal.IMConfigInternal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Utility {
    private static final Random sRandom = new Random();

    /** Forgets the current account's cached state (token); the stored messages stay. */
    public static void clearCache(Context context) {
        IMConfigInternal.getInstance().writeString(context, "token", null);
    }

    public static void writeAccessToken(Context context, String token) {
        IMConfigInternal.getInstance().writeString(context, "token", token);
    }

    public static String readAccessToken(Context context) {
        return IMConfigInternal.getInstance().readString(context, "token", null);
    }

    public static Intent creatMethodIntent(Context context, int method) {
        Intent intent = new Intent(BaseManager.getAppContext(context), IMService.class);
        intent.putExtra("method", method);
        return intent;
    }

    public static void writeLongData(Context context, String key, long value) {
        IMConfigInternal.getInstance().writeLong(context, key, value);
    }

    public static long readLongData(Context context, String key, long def) {
        return IMConfigInternal.getInstance().readLong(context, key, def);
    }

    /** A random delay of up to one hour, in milliseconds. */
    public static long getRandDelay() {
        return (long) (sRandom.nextDouble() * 3600L * 1000L);
    }

    /**
     * One HTTP request. Returns the answer body when the status is 2xx, else null (also on
     * network errors). Call it off the main thread.
     */
    public static byte[] http(String method, String url, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } catch (Exception e) {
            LogUtils.e("IMSDK", "http " + method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** GET/POST with a UTF-8 text answer, or null. */
    public static String httpText(String method, String url, String contentType, String body) {
        try {
            byte[] answer = http(method, url, contentType, body == null ? null : body.getBytes("UTF-8"));
            return answer == null ? null : new String(answer, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
