/*
 * Parcelable creator that rebuilds AddFriendMsg objects from a Parcel. The untyped interface
 * methods delegate to typed helpers: one passes the parcel to the AddFriendMsg constructor, the
 * other allocates an AddFriendMsg array of the requested size.
 */
package com.baidu.android.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.chatmessage.messages.AddFriendMsg;

public final class AddFriendMsgCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return this.createAddFriendMsg(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return newAddFriendMsgArray(size);
    }
    
    public final AddFriendMsg createAddFriendMsg(Parcel in) {
        AddFriendMsg addFriendMsg = new AddFriendMsg(in);
        return addFriendMsg;
    }
    
    public final AddFriendMsg[] newAddFriendMsgArray(int size) {
        return new AddFriendMsg[size];
    }
};
