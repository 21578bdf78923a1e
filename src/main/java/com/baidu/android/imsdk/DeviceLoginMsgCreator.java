/*
 * Parcelable creator for DeviceLoginMsg. createFromParcel builds the message by passing the parcel
 * to its constructor, and newArray returns a DeviceLoginMsg array of the given size, both through
 * typed helper methods.
 */
package com.baidu.android.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.chatmessage.messages.DeviceLoginMsg;

public final class DeviceLoginMsgCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return this.createDeviceLoginMsg(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return newDeviceLoginMsgArray(size);
    }
    
    public final DeviceLoginMsg createDeviceLoginMsg(Parcel in) {
        DeviceLoginMsg deviceLoginMsg = new DeviceLoginMsg(in);
        return deviceLoginMsg;
    }
    
    public final DeviceLoginMsg[] newDeviceLoginMsgArray(int size) {
        return new DeviceLoginMsg[size];
    }
};
