/* Stand-in for the IM SDK's AddFriendMsg: a notify message (a friend request (notify command 0)). */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.AddFriendMsgCreator;

public class AddFriendMsg extends ChatMsg {
    public AddFriendMsg(Parcel in) {
        super(in);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<AddFriendMsg> CREATOR = new AddFriendMsgCreator();
}
