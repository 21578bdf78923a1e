/*
 * Stand-in for the feedback SDK's NetworkUtil. getNetworkState gives the active network's type
 * name ("WIFI", "MOBILE", ..., or "CONNECTED" when it has none), "NONE" when nothing is connected
 * and "UNKNOWN" when it can't be read; getNetworkType gives the same name ("NONE" when offline).
 */
package com.baidu.ufosdk.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static String getNetworkState(Context context) {
        try {
            NetworkInfo info = activeNetwork(context);
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            return typeName(info);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    public static String getNetworkType(Context context) {
        try {
            NetworkInfo info = activeNetwork(context);
            return info != null && info.isConnected() ? typeName(info) : "NONE";
        } catch (Exception e) {
            return "NONE";
        }
    }

    /** "WIFI", "MOBILE", ...; "CONNECTED" when the network has no type name. */
    private static String typeName(NetworkInfo info) {
        String name = info.getTypeName();
        return name != null ? name.toUpperCase() : "CONNECTED";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
