/*
 * Stand-in for one of the feedback SDK's FeedbackViewPagerActivity tasks (run on its own thread
 * from onResume and the reload button when UfoSDK.clientid is empty): fetches a client id; with
 * one, handler message 2 loads the FAQ page; without, the "no network" view shows.
 *
 * The client-id request is made up for the stand-in server (no present file names it):
 *   POST http://ufosdk.example/?m=Index&a=getclientid
 *   form sdk_encrypt = CryptoUtil.encrypt(JSON {appid, devid, uid, os, sdkvn, brand, model})
 *   answer, after CryptoUtil.decrypt: {"errno": 0, "clientid": "..."}
 */
package com.baidu.ufosdk.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.UfoSDK;
import com.baidu.ufosdk.data.JsonMapper;
import com.baidu.ufosdk.info.NetworkUtil;
import com.baidu.ufosdk.util.CommonUtil;
import com.baidu.ufosdk.util.CryptoUtil;
import com.baidu.ufosdk.util.LogUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class ResumeNoClientTask implements Runnable {

    static final String CLIENT_ID_URL = "http://ufosdk.example/?m=Index&a=getclientid";

    private final FeedbackViewPagerActivity activity;

    ResumeNoClientTask(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (fetchClientId(activity.getApplicationContext())) {
            activity.handler.obtainMessage(2).sendToTarget();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.webView.setVisibility(View.GONE);
                    activity.noNetworkView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /** Asks the server for a client id and stores it in UfoSDK.clientid; true when it got one. */
    static boolean fetchClientId(Context context) {
        if (UfoSDK.clientid.length() != 0) {
            return true;
        }
        String state = NetworkUtil.getNetworkState(context);
        if (state.contains("NONE") || state.contains("UNKNOWN")) {
            return false;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appid", UfoSDK.appid);
        map.put("devid", UfoSDK.devid);
        map.put("uid", UfoConfig.uid);
        map.put("os", "android");
        map.put("sdkvn", "1.5.1");
        map.put("brand", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        HttpURLConnection conn = null;
        try {
            byte[] body = ("sdk_encrypt=" + URLEncoder.encode(CryptoUtil.encrypt(JsonMapper.toJson(map)), "UTF-8"))
                    .getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(CLIENT_ID_URL).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != 200) {
                return false;
            }
            InputStream in = conn.getInputStream();
            JSONObject json = new JSONObject(CryptoUtil.decrypt(CommonUtil.readStream(in)));
            in.close();
            String id = json.optString("clientid", "");
            if (json.optInt("errno", -1) == 0 && id.length() != 0) {
                UfoSDK.clientid = id;
                return true;
            }
        } catch (Exception e) {
            LogUtil.error("getclientid fail.", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
}
