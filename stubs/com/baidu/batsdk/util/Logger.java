// Stand-in for the crash/feedback SDK's logger com.baidu.batsdk.util.Logger
// (outside code, not in the repository): prints only when AppConfig.enableLog or debugMode is on.
package com.baidu.batsdk.util;

import android.util.Log;

import com.baidu.batsdk.AppConfig;

public final class Logger {

    private static final String TAG = "BatSDK";

    private Logger() {
    }

    private static boolean enabled() {
        return AppConfig.enableLog || AppConfig.debugMode;
    }

    public static void log(String message) {
        if (enabled()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void info(String message) {
        if (enabled()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        if (enabled()) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
