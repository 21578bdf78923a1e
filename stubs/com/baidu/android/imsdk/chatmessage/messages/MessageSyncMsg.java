/*
 * Stand-in for the IM SDK's MessageSyncMsg: a sync of one message (status 0 delete, else read).
 * Content {"msgid", "status"}.
 */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageSyncMsg extends ChatMsg {
    public MessageSyncMsg(Parcel in) {
        super(in);
    }

    public long getChangedMsgid() {
        return contentJson().optLong("msgid", 0);
    }

    public int getChangedStatus() {
        return contentJson().optInt("status", 0);
    }

    public static final Parcelable.Creator<MessageSyncMsg> CREATOR = new Parcelable.Creator<MessageSyncMsg>() {
        @Override
        public MessageSyncMsg createFromParcel(Parcel in) {
            return new MessageSyncMsg(in);
        }

        @Override
        public MessageSyncMsg[] newArray(int size) {
            return new MessageSyncMsg[size];
        }
    };
}
