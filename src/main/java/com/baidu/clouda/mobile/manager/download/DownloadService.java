/*
 * Service kept started while downloads run, holding a lazily created, process-wide
 * DownloadManager. The first call to getDownloadManager starts the service and builds the manager.
 * Binding is not supported, because onBind returns null.
 */
package com.baidu.clouda.mobile.manager.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：下载期间保持进程，持有唯一的DownloadManager
 */
public class DownloadService extends Service {
    private static DownloadManager sDownloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (sDownloadManager == null) {
            // Uses the application context so the long-lived singleton holds no Activity.
            Context appContext = context.getApplicationContext();
            appContext.startService(new Intent(appContext, DownloadService.class));
            sDownloadManager = new DownloadManager(appContext);
        }
        return sDownloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
