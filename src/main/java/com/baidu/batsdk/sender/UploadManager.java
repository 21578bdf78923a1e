/*
 * Starts the SDK's background jobs, each on a new thread, and decides when stored crash records
 * are uploaded. UploadTask calls uploadIfNetworkAllows, which checks network type and elapsed time
 * before uploadRecords sends each RecordStore file through HttpSender and deletes it on success.
 * The static synchronized methods share the class lock, so upload passes run one at a time.
 */
package com.baidu.batsdk.sender;

import android.content.Context;

import com.baidu.batsdk.AppConfig;
import com.baidu.batsdk.util.Logger;
import com.baidu.batsdk.collector.NetworkUtil;
import com.baidu.batsdk.collector.SettingsStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UploadManager {

    /**
     * Names of record files already tried in this process, used as a set; entries are never
     * removed, so they last for the process lifetime.
     */
    static HashMap pendingFiles = new HashMap();

    public UploadManager() {
    }

    public synchronized static void startUploadCheck(Context context) {
        new Thread(new UploadTask(context)).start();
    }


    public static void submitFeedbackDefault(String uid, String feedback, HttpCallBack httpCallBack) {
        try {
            HttpSender.submitFeedbackAsync(uid, feedback, httpCallBack, AppConfig.getFeedbackUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void startSwitchCheck(Context context) {
        new Thread(new SwitchCheckTask()).start();
    }

    public synchronized static void startAppCountReport(Context context) {
        new Thread(new AppCountTask(context)).start();
    }

    synchronized static void uploadIfNetworkAllows(Context context) {
        String networkType = NetworkUtil.getNetworkType(context);
        // Holds milliseconds elapsed since the stored last upload time. Example: 13 hours gives
        // 46800000, above the limit, so a mobile upload runs; 11 hours skips it silently.
        long lastUploadTime = System.currentTimeMillis() - SettingsStore.getLastUploadTime();
        if (!"NONE".equals(networkType) && !"UNKNOWN".equals(networkType)) {
            // on mobile data, upload at most once every 12 hours
            if ("MOBILE".equals(networkType) && lastUploadTime > 43200000L) {
                uploadRecords(context);
                return;
            }
            if ("WIFI".equals(networkType)) {
                uploadRecords(context);
                return;
            }
        } else {
            Logger.debug("upload fail, netType is " + networkType);
            return;
        }
    }

    private synchronized static void uploadRecords(Context context) {
        List filesList = RecordStore.listFiles(context);
        if (filesList == null || filesList.size() == 0) {
            return;
        }
        String fileName;
        for (Iterator iterator = filesList.iterator(); iterator.hasNext(); ) {
            fileName = (String) iterator.next();
            // a file already tried in this process is deleted instead of being sent again
            if (pendingFiles.containsKey(fileName)) {
                RecordStore.deleteFile(context, fileName);
                continue;
            }
            pendingFiles.put(fileName, fileName);
            byte[] stateData = RecordStore.readRecord(context, fileName);
            // A failed send leaves the file on disk; the next pass in this process deletes it
            // through the check above instead of retrying.
            boolean success = HttpSender.sendDefaultRecord(stateData);
            if (success)
                RecordStore.deleteFile(context, fileName);
        }
    }
}
