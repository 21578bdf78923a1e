/*
 * Looks up Zhida account info for a chat session by the id it is given, and stores the caller's
 * application context for later use. The async path hands the lookup to ZhidaManagerImpl and wraps
 * the caller's callback in GetZhidaInfoForSessionCallback. The sync path reads local data only.
 * The static helpers let other code holding a handler clear its UUID or read the stored context.
 */
package com.baidu.android.imsdk.zhida;

import android.content.Context;

import com.baidu.android.imsdk.CallBack;
import com.baidu.android.imsdk.GetChatObjectInfoForRecordHandler;
import com.baidu.android.imsdk.GetZhidaInfoForSessionCallback;

public class GetZhidaInfoForSessionHandler extends GetChatObjectInfoForRecordHandler {
    int pendingUuidState = -1;

    public static void clearUuid(GetZhidaInfoForSessionHandler h) {
        h.deleteUUid();
    }

    public static Context getAppContext(GetZhidaInfoForSessionHandler h) {
        return h.appContext;
    }

    private Context appContext = null;

    @Override
    public void getChatObjectInfo(Context context, long classId, CallBack callback) {
        if (context != null) {
            // A null context leaves any context stored by an earlier call in place.
            this.appContext = context.getApplicationContext();
        }
        ZhidaManagerImpl.getInstance(context).getZhidaIdbyPaId(classId, false, new GetZhidaInfoForSessionCallback(this, callback));
    }

    @Override
    public boolean getChatObjectInfoSync(Context context, long classId, CallBack callback) {
        boolean findSync = false;
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        ZhidaInfo info = ZhidaManagerImpl.getInstance(context).getZhidaInfoByPaId(classId);
        // While pendingUuidState is -1, its starting value, this path reports nothing and returns
        // false. It also returns false when no local info exists, and in both cases the callback
        // is never invoked.
        if (pendingUuidState != -1 && info != null) {
            deleteUUid();
            callback.onSuccess(2, 0, info);
            findSync = true;
        }
        return findSync;
    }
}
