/* Stand-in for the IM SDK's LogUtils (not the app's clouda.mobile.utils.LogUtils). */
package com.baidu.android.imsdk.utils;

import android.util.Log;

import com.baidu.android.imsdk.internal.Constants;

public class LogUtils {
    public static void d(String tag, String msg) {
        if (Constants.isDebugMode()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
