/*
 * Stand-in for the IM SDK's BaseManager. Besides the members the SDK's callers use (TAG,
 * isNullContext), it resolves the application context (callers may pass null) and runs
 * callbacks on the main looper.
 */
package com.baidu.android.imsdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaseManager {
    public static String TAG = "IMSDK";

    private static Context sApp;
    private static int sGeneration;

    public static boolean isNullContext(Context context) {
        return context == null;
    }

    /**
     * The application context: the process's Application when it can be found, else the
     * given context's. A change of Application (a new test in the same JVM) starts a new
     * generation, and the SDK's singletons built for the old one are rebuilt.
     */
    public static synchronized Context getAppContext(Context context) {
        Context app = currentApplication();
        if (app == null && context != null) {
            app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (app == null) {
            app = sApp;
        }
        if (app != null && app != sApp) {
            sApp = app;
            sGeneration++;
        }
        return app;
    }

    /** Changes whenever getAppContext sees another Application. */
    public static synchronized int generation() {
        return sGeneration;
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs now when called on the main thread, else posts to the main looper. */
    public static void runOnMain(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** Always posts to the main looper (callbacks that must not run inside the caller). */
    public static void postOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
