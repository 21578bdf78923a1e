/*
 * Answers connectivity questions from the active network reported by a ConnectivityManager that is
 * looked up once and cached in a static field. Every connectivity query goes through
 * getConnectivityManager. The first call with a non-null context fills the cache, and later calls
 * reuse it, even with a null context. Before the cache is filled, a null context makes each query
 * report no network. getHostIP works on its own, walking the device's network interfaces for a
 * non-loopback address.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络工具类
 */
public class NetworkUtils {
    /**
     * Shared by all methods; it is set once from the first non-null context and never cleared.
     */
    private static ConnectivityManager mConnManager;

    /**
     * Description: 判断网络是否连接的方法；<br>
     * 该方法需要在清单文件中添加权限ACCESS_NETWORK_STATE；
     *
     * @param context 上下文
     * @return true表示网络连接，false表示网络未连接
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager connMgr = getConnectivityManager(context);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                // A network that is still connecting also counts as available.
                result = info.isConnectedOrConnecting();
            }
        }
        return result;
    }

    /**
     * 网络是否启用；<br>
     * true表示启用，false表示没有启用
     *
     * @param context 上下文
     * @return 是否启用
     */
    public static boolean isWifiEnabled(Context context) {
        boolean result = false;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            // The telephony service is looked up from the passed context each time and is not
            // cached.
            TelephonyManager phoneManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().getState() ==
                    NetworkInfo.State.CONNECTED) {
                result = true;
            } else {
                // With no connected active network, the answer falls back to comparing the
                // telephony network type against 3.
                result = phoneManager.getNetworkType() == 3;
            }
        }
        return result;
    }

    /**
     * 是否为Wifi连接
     *
     * @param context 上下文
     * @return 是否为Wifi连接
     */
    public static boolean isWifi(Context context) {
        boolean result = false;
        ConnectivityManager connMgr = getConnectivityManager(context);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            // Only the active network is checked, so a Wi-Fi link that is not the active network
            // does not count.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 是否为3G连接
     *
     * @param context 上下文
     * @return 是否为3G连接
     */
    public static boolean is3G(Context context) {
        boolean result = false;
        ConnectivityManager connMgr = getConnectivityManager(context);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = true;
            }
        }
        return result;
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (context == null) {
            // With no context, the cached manager is returned, which may still be null.
            return mConnManager;
        }
        if (mConnManager == null) {
            mConnManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return mConnManager;
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static String getNetworkType(Context context) {
        String netType = "connectionless";
        if (isNetworkAvailable(context)) {
            NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
            // The value -1 matches no case, which leaves "connectionless".
            int networkType = info != null ? info.getType() : -1;
            // Known types map to fixed labels, for example TYPE_WIFI gives "wifi"; any other type
            // keeps "connectionless", as does an unavailable network.
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    netType = "mobile";
                    break;
                case 2:
                    netType = "mobile_mms";
                    break;
                case 3:
                    netType = "mobile_supl";
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    netType = "mobile_dun";
                    break;
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    netType = "mobile_hipri";
                    break;
                case 6:
                    netType = "wimax";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = "wifi";
                    break;
                default:
                    break;
            }
        }
        return netType;
    }

    /**
     * 获取IP地址
     *
     * @return IP地址
     * @throws SocketException
     */
    public static String getHostIP() throws SocketException {
        String hostIp = null;
        Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
        InetAddress ia = null;
        while (nis.hasMoreElements()) {
            NetworkInterface ni = nis.nextElement();
            Enumeration<InetAddress> ias = ni.getInetAddresses();
            while (ias.hasMoreElements()) {
                ia = ias.nextElement();
                // Loopback addresses are skipped, and the first other address on any interface is
                // returned, IPv4 or IPv6.
                if (ia.isLoopbackAddress()) {
                    continue;
                }

                hostIp = ia.toString();
                int index = hostIp.indexOf('%');
                if (index != -1) {
                    hostIp = hostIp.substring(0, index);
                }
                index = hostIp.indexOf('/');
                if (index != -1) {
                    hostIp = hostIp.substring(index + 1);
                }
                return hostIp;
            }

        }

        // Null when every address found is a loopback address.
        return hostIp;
    }

}
