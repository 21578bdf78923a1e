/*
 * Stand-in for the IM SDK's DialogSyncMsg: a sync of a whole conversation up to a msgId
 * (status 0 delete, 1 read). Content {"category", "from_uid", "max_msgid", "status"}.
 */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.DialogSyncMsgCreator;

public class DialogSyncMsg extends ChatMsg {
    public DialogSyncMsg(Parcel in) {
        super(in);
    }

    public int getSyncCategory() {
        return contentJson().optInt("category", 0);
    }

    public long getSyncFromUid() {
        return contentJson().optLong("from_uid", 0);
    }

    public long getOperatedMaxMsgid() {
        return contentJson().optLong("max_msgid", 0);
    }

    public int getSyncStatus() {
        return contentJson().optInt("status", -1);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<DialogSyncMsg> CREATOR = new DialogSyncMsgCreator();
}
