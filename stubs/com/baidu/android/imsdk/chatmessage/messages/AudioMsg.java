/*
 * Stand-in for the IM SDK's AudioMsg: content {"url": remote url, "format": 0 mp3 / 1 amr /
 * 2 aac, "duration": seconds}; local file in localUrl.
 */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.AudioMsgCreator;

public class AudioMsg extends ChatMsg {
    public AudioMsg() {
        setMsgType(2);
    }

    public AudioMsg(Parcel in) {
        super(in);
    }

    public String getRemoteUrl() {
        return contentJson().optString("url", "");
    }

    public int getDuration() {
        return contentJson().optInt("duration", 0);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<AudioMsg> CREATOR = new AudioMsgCreator();
}
