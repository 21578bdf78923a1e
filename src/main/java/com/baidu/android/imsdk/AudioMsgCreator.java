/*
 * Parcelable creator for AudioMsg. createFromParcel and newArray forward to typed helpers, which
 * build the message from the parcel through its constructor or allocate an AudioMsg array.
 */
package com.baidu.android.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.chatmessage.messages.AudioMsg;

public final class AudioMsgCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return this.createAudioMsg(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return newAudioMsgArray(size);
    }
    
    public final AudioMsg createAudioMsg(Parcel in) {
        AudioMsg audioMsg = new AudioMsg(in);
        return audioMsg;
    }
    
    /**
     * Allocates the concrete AudioMsg[] type, not Object[], so the result can be cast to
     * AudioMsg[].
     */
    public final AudioMsg[] newAudioMsgArray(int size) {
        return new AudioMsg[size];
    }
};
