/*
 * Stand-in for the feedback SDK's LogUtil: writes to android.util.Log under the tag "UfoSDK".
 */
package com.baidu.ufosdk.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "UfoSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
