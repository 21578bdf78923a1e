// Stand-in for the crash/feedback SDK's sender set-up com.baidu.batsdk.sender.SenderManager
// (outside code, not in the repository): keeps the application context and, when uses are
// waiting to be reported, starts the app-count report.
package com.baidu.batsdk.sender;

import android.content.Context;

import com.baidu.batsdk.AppConfig;
import com.baidu.batsdk.collector.AppUsageCounter;

public final class SenderManager {

    private static final SenderManager INSTANCE = new SenderManager();

    private Context context;

    private SenderManager() {
    }

    public static SenderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        if (AppConfig.isOnline && AppUsageCounter.getAppUsedCount(this.context) > 0) {
            UploadManager.startAppCountReport(this.context);
        }
    }
}
