/* Stand-in for the IM SDK's GetZhidaInfoForSessionCallback: hands a zhida lookup result to a CallBack. */
package com.baidu.android.imsdk;

import com.baidu.android.imsdk.zhida.GetZhidaInfoForSessionHandler;
import com.baidu.android.imsdk.zhida.IGetZhidaInfoListener;
import com.baidu.android.imsdk.zhida.ZhidaInfo;

public class GetZhidaInfoForSessionCallback implements IGetZhidaInfoListener {
    final GetZhidaInfoForSessionHandler handler;
    final CallBack callBack;

    public GetZhidaInfoForSessionCallback(GetZhidaInfoForSessionHandler handler, CallBack callBack) {
        this.handler = handler;
        this.callBack = callBack;
    }

    @Override
    public void onGetZhidaInfoResult(int errorCode, String msg, long paid, ZhidaInfo info) {
        GetZhidaInfoForSessionHandler.clearUuid(handler);
        if (callBack == null) {
            return;
        }
        if (errorCode == 0 && info != null) {
            callBack.onSuccess(2, errorCode, info);
        } else {
            callBack.onError(2, errorCode, paid);
        }
    }
}
