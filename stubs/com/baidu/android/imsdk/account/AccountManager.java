/*
 * Stand-in for the IM SDK's AccountManager (all static): the IM identity of the signed-in
 * merchant for one ZhiDa app. setUid(passport uid) + login(bduss) sign in (token, own uk);
 * setZhidaAppid switches the app whose sessions are shown. Results arrive on the main looper.
 */
package com.baidu.android.imsdk.account;

import android.content.Context;

public class AccountManager {

    public static void setUid(Context context, String uid) {
        AccountManagerImpl.getInstance(context).setUid(uid);
    }

    public static void clearUid(Context context) {
        AccountManagerImpl.getInstance(context).setUid(null);
    }

    public static void login(Context context, String bduss, ILoginListener listener) {
        AccountManagerImpl.getInstance(context).login(bduss, listener);
    }

    public static void logout(Context context, ILoginListener listener) {
        AccountManagerImpl.getInstance(context).logout(listener);
    }

    public static void setZhidaAppid(Context context, long appid, String bduss, ISwitchZhidaListener listener) {
        AccountManagerImpl.getInstance(context).setZhidaAppid(appid, listener);
    }

    public static String getToken(Context context) {
        return AccountManagerImpl.getInstance(context).getToken();
    }

    public static void clearToken(Context context) {
        AccountManagerImpl.getInstance(context).clearToken();
    }

    public static long getUK(Context context) {
        return AccountManagerImpl.getInstance(context).getUK();
    }

    public static long getAppid(Context context) {
        return AccountManagerImpl.getInstance(context).getAppid();
    }

    public static void getUidByUk(Context context, long[] uks, IGetUidByUkListener listener) {
        AccountManagerImpl.getInstance(context).getUidByUk(uks, listener);
    }

    public static void disconnect(Context context) {
        AccountManagerImpl.getInstance(context).disconnect();
    }
}
