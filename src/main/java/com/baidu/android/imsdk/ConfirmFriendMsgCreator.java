/*
 * Parcelable creator for ConfirmFriendMsg. It reconstructs a message by passing the parcel to the
 * ConfirmFriendMsg constructor and allocates ConfirmFriendMsg arrays, with the untyped interface
 * methods forwarding to these typed helpers.
 */
package com.baidu.android.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.chatmessage.messages.ConfirmFriendMsg;

public final class ConfirmFriendMsgCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return this.createConfirmFriendMsg(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return newConfirmFriendMsgArray(size);
    }
    
    public final ConfirmFriendMsg createConfirmFriendMsg(Parcel in) {
        ConfirmFriendMsg confirmFriendMsg = new ConfirmFriendMsg(in);
        return confirmFriendMsg;
    }
    
    public final ConfirmFriendMsg[] newConfirmFriendMsgArray(int size) {
        return new ConfirmFriendMsg[size];
    }
};
