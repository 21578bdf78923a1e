/* Stand-in for the IM SDK's IMessageSyncListener. */
package com.baidu.android.imsdk.chatmessage;

import com.baidu.android.imsdk.IMListener;

public interface IMessageSyncListener extends IMListener {
    void onMsgDel(long msgId);

    void onMsgReaded(long msgId);
}
