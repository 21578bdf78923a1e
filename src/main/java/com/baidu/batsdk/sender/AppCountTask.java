/*
 * Runnable that reports the app launch count through HttpSender.sendAppUsedCount off the caller's
 * thread, printing and swallowing any exception.
 */
package com.baidu.batsdk.sender;

import android.content.Context;

final class AppCountTask implements Runnable {
    final Context context;

    AppCountTask(Context context1) {
        context = context1;
    }

    @Override
    public final void run() {
        try {
            HttpSender.sendAppUsedCount(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
