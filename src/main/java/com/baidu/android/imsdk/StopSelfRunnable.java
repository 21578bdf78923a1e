/*
 * Runnable that stops the IMService it was built with by calling stopSelf, logging the call first
 * when debug mode is on.
 */
package com.baidu.android.imsdk;

import android.util.Log;

import com.baidu.android.imsdk.internal.Constants;

final class StopSelfRunnable implements Runnable {
    final IMService service;

    StopSelfRunnable(IMService imService) {
        this.service = imService;
    }

    @Override
    public final void run() {
        if (Constants.isDebugMode()) {
            Log.d("IMService", "call stopSelf");
        }
        service.stopSelf();
    }
}
