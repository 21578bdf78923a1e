// Stand-in for the crash/feedback SDK's crash catcher com.baidu.batsdk.collector.CrashHandler
// (outside code, not in the repository): an uncaught-exception handler that writes a gzip'd JSON
// crash record through RecordStore (for UploadManager to send), then hands the crash on to the
// handler that was installed before.
package com.baidu.batsdk.collector;

import android.app.Application;
import android.content.Context;

import com.baidu.batsdk.AppConfig;
import com.baidu.batsdk.sender.RecordStore;
import com.baidu.batsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler installed;

    private final Context context;

    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    public static synchronized void init(Application application) {
        if (installed != null) {
            return;
        }
        installed = new CrashHandler(application.getApplicationContext(),
                Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(installed);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            record(thread, ex);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    private void record(Thread thread, Throwable ex) throws JSONException {
        if (!SettingsStore.isEnabled() || !SettingsStore.getCrashUploadSwitch()) {
            Logger.info("crash not recorded: collection is off");
            return;
        }
        int count = SettingsStore.getCrashCount();
        if (AppConfig.oneDayCanUpLoadCrash > 0 && count >= AppConfig.oneDayCanUpLoadCrash) {
            Logger.info("crash not recorded: limit " + AppConfig.oneDayCanUpLoadCrash + " reached");
            return;
        }
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));

        JSONObject record = new JSONObject();
        record.put("time", System.currentTimeMillis());
        record.put("uid", SettingsStore.getUid());
        if (AppConfig.sendPrivacyInformation) {
            record.put("userName", SettingsStore.getUserName());
        }
        record.put("thread", thread == null ? "" : thread.getName());
        record.put("exception", ex.getClass().getName());
        record.put("message", ex.getMessage());
        record.put("stack", stack.toString());
        record.put("activity", ActivityCollector.getCurrent());
        record.put("activityHistory", ActivityCollector.getHistory());
        record.put("app", AppInfoCollector.toJson());
        record.put("device", DeviceInfoCollector.toJson());
        HashMap kv = SettingsStore.getUsersCustomKV();
        record.put("customKV", new JSONObject(kv));

        if (RecordStore.saveRecord(context, record.toString())) {
            SettingsStore.setCrashCount(count + 1);
            Logger.info("crash recorded");
        }
    }
}
