/* Stand-in for the IM SDK's CallBack (replaces the SDK class; only the members its callers use). */
package com.baidu.android.imsdk;

public interface CallBack {
    void onSuccess(int type, int errorCode, Object object);

    void onError(int type, int errorCode, long flag);
}
