/*
 * Stand-in for the IM SDK's GetIpInfoForRecordHandler. The stand-in has no IP lookup: it answers
 * type 10 with an empty IpInfo, so the record gets the plain anonymous name.
 */
package com.baidu.android.imsdk.chatuser;

import android.content.Context;

import com.baidu.android.imsdk.CallBack;
import com.baidu.android.imsdk.GetChatObjectInfoForRecordHandler;

public class GetIpInfoForRecordHandler extends GetChatObjectInfoForRecordHandler {
    @Override
    public void getChatObjectInfo(Context context, long uk, CallBack callback) {
        if (callback != null) {
            callback.onSuccess(10, 0, new IpInfo());
        }
    }

    @Override
    public boolean getChatObjectInfoSync(Context context, long uk, CallBack callback) {
        getChatObjectInfo(context, uk, callback);
        return true;
    }
}
