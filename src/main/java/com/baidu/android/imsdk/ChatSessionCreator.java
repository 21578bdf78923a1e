/*
 * Parcelable creator for ChatSession. The interface methods delegate to typed helpers, which
 * either build a session from the parcel through its constructor or allocate a ChatSession array.
 */
package com.baidu.android.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.chatmessage.ChatSession;

public final class ChatSessionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return this.createChatSession(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return newChatSessionArray(size);
    }
    
    public final ChatSession createChatSession(Parcel in) {
        ChatSession chatSession = new ChatSession(in);
        return chatSession;
    }
    
    public final ChatSession[] newChatSessionArray(int size) {
        return new ChatSession[size];
    }
};
