/*
 * Static entry point of the SDK. init stores the app key and starts the collector, settings and
 * sender modules. The other methods forward activity and pause/resume events to the collectors, or
 * write options into AppConfig and SettingsStore. Process detection in initModules decides how
 * much starts: a process found in the running-process list gets the collectors and the sender, and
 * only the process named after the package also starts upload checks. Custom key-value pairs go
 * through SettingsStore: its map is read, changed and handed back.
 */
package com.baidu.batsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.batsdk.util.Logger;
import com.baidu.batsdk.collector.ActivityCollector;
import com.baidu.batsdk.collector.AppInfo2;
import com.baidu.batsdk.collector.AppInfoCollector;
import com.baidu.batsdk.collector.AppUsageCounter;
import com.baidu.batsdk.collector.CrashHandler;
import com.baidu.batsdk.collector.DeviceInfoCollector;
import com.baidu.batsdk.collector.SettingsStore;
import com.baidu.batsdk.sender.HttpCallBack;
import com.baidu.batsdk.sender.SenderManager;
import com.baidu.batsdk.sender.UploadManager;

import java.util.HashMap;

public class BatSDK {

    public static void doActivityStart(Activity curActivity) {
        ActivityCollector.doActivityStart(curActivity);
    }

    public static void doActivityStop(Activity curActivity) {
        ActivityCollector.doActivityStop(curActivity);
    }

    public static int getUsedCount(Context context) {
        return AppUsageCounter.getUsedCount(context);
    }

    public static HashMap getUsersCustomKV() {
        return SettingsStore.getUsersCustomKV();
    }

    /**
     * Finds the calling process by pid in ActivityManager's running-process list. A process whose
     * name equals the package name is the main process. If the pid is not in the list, okInit
     * stays false and no module is started.
     */
    private static void initModules(Application context) {
        // detect whether this is the main process
        boolean isMainProcess = false, okInit = false;

        int currentPid = android.os.Process.myPid();
        Logger.log("BatSDK.init from " + context.getPackageName() + " with pid " + currentPid);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == currentPid) {
                if (processInfo.processName.equals(context.getPackageName())) {
                    Logger.log("Main process " + processInfo.processName + ".");
                    isMainProcess = true;
                    okInit = true;
                } else {
                    Logger.log("Sub process " + processInfo.processName + ".");
                    isMainProcess = false;
                    okInit = true;
                }
                break;
            }
        }

        if (okInit) {
            AppInfoCollector.init(context);
            AppInfo2.init(context);
            DeviceInfoCollector.init(context);
            CrashHandler.init(context);

            // SettingsStore is initialized before it is enabled, and both happen before
            // ActivityCollector and SenderManager start.
            SettingsStore.init(context);
            SettingsStore.setEnabled(true);

            ActivityCollector.init(context);

            // for init SenderManager
            SenderManager.getInstance().init(context);

            // Upload checks start only in the main process, so sub-processes start the collectors
            // and sender but no checks.
            if (isMainProcess) {
                UploadManager.startUploadCheck(context);

                // 12 * 60 * 60000 ms is 43,200,000 ms, or 12 hours. The switch check runs only
                // when the last recorded check is older than that.
                if (System.currentTimeMillis() - SettingsStore.getLastSwitchCheckTime() > 12 * 60 * 60000) {
                    UploadManager.startSwitchCheck(context);
                }
            }
        }
    }

    public static void init(Application context, String key) {
        // The key goes into AppConfig before initModules runs, so it is already set while the
        // modules start.
        AppConfig.appKey = key;
        initModules(context);
    }

    public static void onPause(Context context) {
        AppUsageCounter.onPause(context);
    }

    public static void onResume(Context context) {
        AppUsageCounter.onResume(context);
    }

    /**
     * send feedback
     *
     * @param feedUid   user feed uid
     * @param feedKey   feedback text
     * @param completed callback
     */
    public static void sendFeedBack(String feedUid, String feedKey, HttpCallBack completed) {
        UploadManager.submitFeedbackDefault(feedUid, feedKey, completed);
    }

    public static void setAppVersionName(String appVersionName) {
        AppConfig.appVersionName = appVersionName;
    }

    /**
     * 设置渠道
     *
     * @param channel 渠道
     */
    public static void setChannel(String channel) {
        AppConfig.channel = channel;
    }

    public static void setCollectScreenshot(boolean collectScreenshot) {
        AppConfig.collectScreenshot = collectScreenshot;
    }

    public static void setDebugMode(boolean debugMode) {
        AppConfig.debugMode = debugMode;
    }

    public static void setDeveloperName(String developerName) {
        AppConfig.developerName = developerName;
    }

    public static void setEnableLog(boolean enableLog) {
        AppConfig.enableLog = enableLog;
    }

    /**
     * 设置是否发送信息
     *
     * @param status true向服务器上传信息，false不向服务器上传信息
     */
    public static void setIsOnline(boolean status) {
        AppConfig.isOnline = status;
    }

    /**
     * 最多一天可以向服务器上传的crash的数量
     *
     * @param crashCount crash的数量
     */
    public static void setOneDayCanUpLoadCrash(int crashCount) {
        AppConfig.oneDayCanUpLoadCrash = crashCount;
    }

    public static void setSendPrivacyInformation(boolean privacyInformation) {
        AppConfig.sendPrivacyInformation = privacyInformation;
    }

    public static void setUserName(String userName) {
        SettingsStore.setUserName(userName);
    }

    /**
     * 添加用户自定义的键值对
     */
    public static void setUsersCustomKV(String key, String value) {
        // Read, change, write back. Putting a key that is already present replaces its old value.
        HashMap mHashMap = SettingsStore.getUsersCustomKV();
        mHashMap.put(key, value);
        SettingsStore.setUsersCustomKV(mHashMap);
    }

    /**
     * 修改用户自定义的键值对
     */
    public static void setUsersCustomKV(HashMap mHashMap) {
        // Unlike the two-argument form, the current map is not read first; the given map goes to
        // SettingsStore as it is.
        SettingsStore.setUsersCustomKV(mHashMap);
    }
}
