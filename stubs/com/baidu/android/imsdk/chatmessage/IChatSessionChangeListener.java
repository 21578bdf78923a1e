/* Stand-in for the IM SDK's IChatSessionChangeListener. */
package com.baidu.android.imsdk.chatmessage;

import com.baidu.android.imsdk.IMListener;

public interface IChatSessionChangeListener extends IMListener {
    void onChatRecordDelete(int category, long contacter);

    void onChatSessionUpdate(ChatSession session);
}
