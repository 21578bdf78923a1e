/*
 * Runs uploadIfNetworkAllows on the background thread started by startUploadCheck, printing and
 * swallowing any exception so the thread ends quietly.
 */
package com.baidu.batsdk.sender;

import android.content.Context;

final class UploadTask implements Runnable {
    final Context context;

    UploadTask(Context context1) {
        context = context1;
    }

    @Override
    public final void run() {
        try {
            UploadManager.uploadIfNetworkAllows(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
