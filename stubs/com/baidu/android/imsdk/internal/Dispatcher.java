/* Stand-in for the IM SDK's Dispatcher: only its message listener base class is used. */
package com.baidu.android.imsdk.internal;

import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;

import java.util.ArrayList;

public class Dispatcher {
    public abstract static class MsgListener {
        public abstract void dealMessage(int type, ChatMsg msg);

        public abstract void dealMessage(int type, ArrayList<ChatMsg> msgs);
    }
}
