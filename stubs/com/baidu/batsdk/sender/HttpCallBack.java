// Stand-in for the crash/feedback SDK's callback com.baidu.batsdk.sender.HttpCallBack
// (outside code, not in the repository). The method name onSucess is spelled as the callers use it.
package com.baidu.batsdk.sender;

public interface HttpCallBack {

    void onSucess();

    void onFail();
}
