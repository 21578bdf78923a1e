/*
 * Stand-in for android.common's ConnectManager. It never reports a proxy or a WAP network;
 * isNetworkConnected asks ConnectivityManager for a connected active network.
 */
package com.baidu.android.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectManager {

    public ConnectManager(Context context) {
    }

    public String getProxy() {
        return null;
    }

    public String getProxyPort() {
        return null;
    }

    public boolean isWapNetwork() {
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
