/* Stand-in for the IM SDK's IMessageReceiveListener (receiveType 0 live, 1 sync batch). */
package com.baidu.android.imsdk.chatmessage;

import com.baidu.android.imsdk.IMListener;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;

import java.util.ArrayList;

public interface IMessageReceiveListener extends IMListener {
    void onReceiveMessage(int errorCode, int receiveType, ArrayList<ChatMsg> msgs);
}
