/* Stand-in for the IM SDK's GetZhidaInfoBatchCallback: reports the first result of a batch lookup. */
package com.baidu.android.imsdk;

import com.baidu.android.imsdk.zhida.IGetZhidaInfoListener;
import com.baidu.android.imsdk.zhida.ZhidaInfo;

import java.util.List;

public class GetZhidaInfoBatchCallback {
    final IGetZhidaInfoListener listener;
    final long appid;

    public GetZhidaInfoBatchCallback(IGetZhidaInfoListener listener, long appid) {
        this.listener = listener;
        this.appid = appid;
    }

    public void onResult(int errorCode, String msg, List<ZhidaInfo> infos) {
        if (listener == null) {
            return;
        }
        ZhidaInfo info = infos == null || infos.isEmpty() ? null : infos.get(0);
        listener.onGetZhidaInfoResult(info == null && errorCode == 0 ? 1004 : errorCode,
                info == null && errorCode == 0 ? "Not found!" : msg, appid, info);
    }
}
