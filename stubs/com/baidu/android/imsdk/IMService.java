/* Stand-in for the IM SDK's IMService: a plain Service (the stand-in needs no long connection). */
package com.baidu.android.imsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IMService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
