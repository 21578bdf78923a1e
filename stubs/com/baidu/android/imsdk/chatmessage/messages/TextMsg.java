/* Stand-in for the IM SDK's TextMsg: content {"text": ...}. */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class TextMsg extends ChatMsg {
    public TextMsg() {
        setMsgType(0);
    }

    public TextMsg(Parcel in) {
        super(in);
    }

    public String getText() {
        String text = contentJson().optString("text", null);
        return text != null ? text : getMsgContent();
    }

    public static final Parcelable.Creator<TextMsg> CREATOR = new Parcelable.Creator<TextMsg>() {
        @Override
        public TextMsg createFromParcel(Parcel in) {
            return new TextMsg(in);
        }

        @Override
        public TextMsg[] newArray(int size) {
            return new TextMsg[size];
        }
    };
}
