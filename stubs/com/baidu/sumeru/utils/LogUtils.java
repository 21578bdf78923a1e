// Stand-in for the web runtime's logger com.baidu.sumeru.utils.LogUtils
// (outside code, not in the repository): printf-style messages to android.util.Log,
// filtered by SdkGlobalConstants.ENABLE_DEBUG / LOG_LEVEL.
package com.baidu.sumeru.utils;

import android.util.Log;

import com.baidu.sumeru.SdkGlobalConstants;

public final class LogUtils {

    private LogUtils() {
    }

    public static void v(String tag, String format, Object... args) {
        print(Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        print(Log.ERROR, tag, format, args);
    }

    private static void print(int level, String tag, String format, Object... args) {
        if (level < Log.ERROR && (!SdkGlobalConstants.ENABLE_DEBUG || level < SdkGlobalConstants.LOG_LEVEL)) {
            return;
        }
        String message = String.valueOf(format);
        if (args != null && args.length > 0) {
            try {
                message = String.format(message, args);
            } catch (RuntimeException e) {
                // keep the raw text when it does not fit the arguments
            }
        }
        Log.println(level, tag == null ? "sumeru" : tag, message);
    }
}
