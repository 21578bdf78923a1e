/* Stand-in for the IM SDK's DeviceLoginMsg: a notify message (a login on another device). */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.DeviceLoginMsgCreator;

public class DeviceLoginMsg extends ChatMsg {
    public DeviceLoginMsg(Parcel in) {
        super(in);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<DeviceLoginMsg> CREATOR = new DeviceLoginMsgCreator();
}
