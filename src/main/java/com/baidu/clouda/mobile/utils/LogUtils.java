package com.baidu.clouda.mobile.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志记录工具类
 */
public class LogUtils {
    /**
     * 日志输出级别的配置。只有级别大于或等于该级别的日志才予以输出。日志输出级别(由低到高)为VERBOSE、DEBUG、INFO、WARN、ERROR，对应的值为2、3、4、5、6
     */
    private static final int LOG_LEVEL = Log.ERROR;

    /**
     * 专用于捕获和处理异常的日志记录方法
     *
     * @param e:异常信息
     */
    public static void dumpException(Throwable e) {
        // 使用Log.WARN级别进行判断
        if (canOutput(Log.WARN)) {
            // 使用ERROR级别输出异常信息
            outMsg(Log.ERROR, null, "e=" + e);
            // 在Log中打印异常堆栈信息
            e.printStackTrace();
        }
    }

    /**
     * verbose级别日志记录方法
     *
     * @param tag :TAG，默认为调用方法的类的名称
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void v(String tag, String msg, Object... val) {
        outMsg(Log.VERBOSE, tag, msg, val);
    }

    /**
     * debug级别日志记录方法
     *
     * @param tag :TAG，默认为调用方法的类的名称
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void d(String tag, String msg, Object... val) {
        outMsg(Log.DEBUG, tag, msg, val);
    }

    /**
     * info级别日志记录方法
     *
     * @param tag :TAG，默认为调用方法的类的名称
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void i(String tag, String msg, Object... val) {
        outMsg(Log.INFO, tag, msg, val);
    }

    /**
     * warning级别日志记录方法
     *
     * @param tag :TAG，默认为调用方法的类的名称
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void w(String tag, String msg, Object... val) {
        outMsg(Log.WARN, tag, msg, val);
    }

    /**
     * error级别日志记录方法
     *
     * @param tag :TAG，默认为调用方法的类的名称
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void e(String tag, String msg, Object... val) {
        outMsg(Log.ERROR, tag, msg, val);
    }

    /**
     * verbose级别（不指定TAG）日志记录方法
     *
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void v1(String msg, Object... val) {
        outMsg(Log.VERBOSE, null, msg, val);
    }

    /**
     * debug级别（不指定TAG）日志记录方法
     *
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void d1(String msg, Object... val) {
        outMsg(Log.DEBUG, null, msg, val);
    }

    /**
     * info级别（不指定TAG）日志记录方法
     *
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void i1(String msg, Object... val) {
        outMsg(Log.INFO, null, msg, val);
    }

    /**
     * warning级别（不指定TAG）日志记录方法
     *
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void w1(String msg, Object... val) {
        outMsg(Log.WARN, null, msg, val);
    }

    /**
     * error级别（不指定TAG）日志记录方法
     *
     * @param msg 日志信息:%s自动替换为相应变量
     * @param val 用于格式化日志信息的变量
     */
    public static void e1(String msg, Object... val) {
        outMsg(Log.ERROR, null, msg, val);
    }

    /**
     * debug级别日志记录方法
     *
     * @param tag :TAG
     * @param msg :日志信息
     */
    public static void d2(String tag, String msg) {
        if (canOutput(Log.DEBUG)) {
            // d2 and e2 skip formatting and the caller prefix, so a '%' in msg is printed as is.
            Log.d(tag, msg);
        }
    }

    /**
     * error级别日志记录方法
     *
     * @param tag :TAG
     * @param msg :日志信息
     */
    public static void e2(String tag, String msg) {
        if (canOutput(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    /**
     * debug级别（不指定TAG）日志记录方法
     */
    public static void debugNoTag(String msg, Object... val) {
        outMsg(Log.DEBUG, null, msg, val);
    }

    /**
     * verbose级别（不指定TAG）日志记录方法
     */
    public static void verboseNoTag(String msg, Object... val) {
        outMsg(Log.VERBOSE, null, msg, val);
    }

    /**
     * error级别（不指定TAG）日志记录方法
     */
    public static void errorNoTag(String msg, Object... val) {
        outMsg(Log.ERROR, null, msg, val);
    }

    /**
     * debug级别日志记录方法
     */
    public static void debug(String tag, String msg, Object... val) {
        outMsg(Log.DEBUG, tag, msg, val);
    }

    /**
     * debug级别日志记录方法，不格式化
     */
    public static void logDebug(String tag, String msg) {
        d2(tag, msg);
    }

    /**
     * 判断日志是否可以输出
     *
     * @param level :日志级别
     * @return 是否可以输出
     */
    public static boolean canOutput(int level) {
        // LOG_LEVEL is ERROR (6), so only ERROR passes: canOutput(Log.WARN) is 6 <= 5, false.
        // dumpException, gated on WARN, prints nothing at this level.
        return LOG_LEVEL <= level;
    }

    /**
     * 默认日志记录方法:在日志前加上调用方法的名称
     *
     * @param level :日志输出级别
     * @param tag   :TAG
     * @param msg   日志信息:%s自动替换为相应变量
     * @param val   用于格式化日志信息的变量
     */
    private static void outMsg(int level, String tag, String msg, Object... val) {
        // A null msg is dropped without output.
        if (canOutput(level) && msg != null) {
            // Index 4 skips the trace call, outMsg and exactly one public wrapper such as v or e1.
            // Adding another wrapper layer would name the wrong caller.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            if (TextUtils.isEmpty(tag)) {
                String clsName = caller.getClassName();
                // Default tag is the simple class name: "a.b.Foo" gives "Foo". A name with no dot
                // is kept whole, since lastIndexOf gives -1.
                tag = clsName.substring(clsName.lastIndexOf(".") + 1, clsName.length());
            }
            String methodName = caller.getMethodName();
            try {
                // A msg whose % specifiers don't match val makes format throw; the exception is
                // caught and the message is lost.
                Log.println(level, tag, methodName + ":" + String.format(msg, val));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
