/*
 * Stand-in for the IM SDK's GetChatObjectInfoForRecordHandler: looks up the name and avatar of a
 * chat object; updateChatRecord writes them into the stored session.
 */
package com.baidu.android.imsdk;

import android.content.Context;

import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.chatmessage.db.ChatMessageDBManager;

public abstract class GetChatObjectInfoForRecordHandler {
    public abstract void getChatObjectInfo(Context context, long id, CallBack callback);

    public abstract boolean getChatObjectInfoSync(Context context, long id, CallBack callback);

    /** Forgets the pending lookup's id (the stand-in keeps none). */
    protected void deleteUUid() {
    }

    /** Writes a name and icon into the session of the chat object and tells the session listeners. */
    public static void updateChatRecord(Context context, ChatObject chatObject, String name, int type, String icon) {
        if (chatObject == null) {
            return;
        }
        int n = ChatMessageDBManager.getInstance(context).updateSessionInfo(chatObject, name, icon);
        if (n > 0) {
            ChatMsgManagerImpl.getInstance(context).notifySessionChanged(chatObject.getCategory(),
                    chatObject.getContacter());
        }
    }
}
