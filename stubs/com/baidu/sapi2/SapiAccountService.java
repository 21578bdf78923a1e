/*
 * Stand-in for the sign-in SDK's account service. getUserInfo answers from the session held by
 * SapiAccountManager, not from a server: the callback runs on the main thread, onSuccess with a
 * GetUserInfoResponse of empty strings when bduss is the current session's BDUSS, otherwise
 * onBdussInvalid; onFinish follows in both cases.
 */
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.shell.callback.GetUserInfoCallBack;
import com.baidu.sapi2.shell.response.GetUserInfoResponse;

public class SapiAccountService {

    SapiAccountService() {
    }

    public void getUserInfo(final GetUserInfoCallBack callback, final String bduss) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SapiAccount session = SapiAccountManager.getInstance().getSession();
                if (session != null && session.bduss != null && session.bduss.equals(bduss)) {
                    GetUserInfoResponse response = new GetUserInfoResponse();
                    response.secureEmail = "";
                    response.secureMobile = "";
                    response.portrait = "";
                    callback.onSuccess(response);
                } else {
                    callback.onBdussInvalid();
                }
                callback.onFinish();
            }
        });
    }
}
