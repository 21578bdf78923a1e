/* Stand-in for the IM SDK's IGetZhidaInfoListener. */
package com.baidu.android.imsdk.zhida;

import com.baidu.android.imsdk.IMListener;

public interface IGetZhidaInfoListener extends IMListener {
    void onGetZhidaInfoResult(int errorCode, String msg, long paid, ZhidaInfo info);
}
