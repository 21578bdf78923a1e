/* Stand-in for the IM SDK's IIsZhidaSubscribedListener. */
package com.baidu.android.imsdk.zhida;

import com.baidu.android.imsdk.IMListener;

public interface IIsZhidaSubscribedListener extends IMListener {
    void onIsZhidaSubscribedResult(int errorCode, String msg, long appid, boolean subscribed, boolean acceptPush);
}
