/* Stand-in for the IM SDK's ImageMsg: content {"url": remote url}; local file in localUrl. */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMsg extends ChatMsg {
    private int mProgress;

    public ImageMsg() {
        setMsgType(1);
    }

    public ImageMsg(Parcel in) {
        super(in);
        mProgress = in.readInt();
    }

    public String getRemoteUrl() {
        return contentJson().optString("url", "");
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mProgress);
    }

    public static final Parcelable.Creator<ImageMsg> CREATOR = new Parcelable.Creator<ImageMsg>() {
        @Override
        public ImageMsg createFromParcel(Parcel in) {
            return new ImageMsg(in);
        }

        @Override
        public ImageMsg[] newArray(int size) {
            return new ImageMsg[size];
        }
    };
}
