/* Stand-in for the IM SDK's ISendMessageListener (0 sent, 1001 network failure). */
package com.baidu.android.imsdk.chatmessage;

import com.baidu.android.imsdk.IMListener;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;

public interface ISendMessageListener extends IMListener {
    void onSendMessageResult(int resultCode, ChatMsg msg);
}
