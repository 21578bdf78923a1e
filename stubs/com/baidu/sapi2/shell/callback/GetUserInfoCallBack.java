/*
 * Stand-in for the sign-in SDK's user-info callback. SapiAccountService.getUserInfo calls it
 * on the main thread: onSuccess or onBdussInvalid, then onFinish.
 */
package com.baidu.sapi2.shell.callback;

import com.baidu.sapi2.shell.response.SapiResponse;

public interface GetUserInfoCallBack {

    void onSuccess(SapiResponse response);

    void onSystemError(int errorCode);

    void onNetworkFailed();

    void onFinish();

    void onBdussInvalid();
}
