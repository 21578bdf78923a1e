/* Stand-in for the IM SDK's ISubscribeZhidaBatchListener. */
package com.baidu.android.imsdk.zhida;

import com.baidu.android.imsdk.IMListener;

public interface ISubscribeZhidaBatchListener extends IMListener {
    void onSubscribeZhidaBatchResult(int errorCode, String msg, long[] appids);
}
