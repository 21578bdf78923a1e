/* Stand-in for the IM SDK's ConfirmFriendMsg: a notify message (a confirmed friend request). */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.ConfirmFriendMsgCreator;

public class ConfirmFriendMsg extends ChatMsg {
    public ConfirmFriendMsg(Parcel in) {
        super(in);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ConfirmFriendMsg> CREATOR = new ConfirmFriendMsgCreator();
}
