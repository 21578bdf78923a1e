/*
 * Turns the message codes from HttpSender.submitFeedback into callbacks on the Looper thread that
 * built it: 17 calls onSucess, 18 calls onFail, and other codes do nothing.
 */
package com.baidu.batsdk.sender;

import android.os.Handler;
import android.os.Message;

final class CallBackHandler extends Handler {
    final HttpCallBack callBack;

    CallBackHandler(HttpCallBack httpCallBack) {
        super();
        callBack = httpCallBack;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 17) {
            callBack.onSucess();
        } else if (msg.what == 18) {
            callBack.onFail();
        }
        super.handleMessage(msg);
    }
}
