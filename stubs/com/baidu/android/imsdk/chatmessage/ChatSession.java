/*
 * Stand-in for the IM SDK's ChatSession: one conversation in the session list (last message,
 * its time in seconds, unread count, sort weight). Parcelable; clone() gives a snapshot.
 */
package com.baidu.android.imsdk.chatmessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.ChatSessionCreator;

public class ChatSession implements Parcelable, Cloneable {
    private int mCategory;
    private long mContacter;
    private String mName;
    private String mIconUrl;
    private String mLastMsg;
    private long mLastMsgTime;
    private long mNewMsgSum;
    private int mWeight;

    public ChatSession() {
    }

    public ChatSession(int category, long contacter, String name, String iconUrl) {
        mCategory = category;
        mContacter = contacter;
        mName = name;
        mIconUrl = iconUrl;
    }

    public ChatSession(Parcel in) {
        mCategory = in.readInt();
        mContacter = in.readLong();
        mName = in.readString();
        mIconUrl = in.readString();
        mLastMsg = in.readString();
        mLastMsgTime = in.readLong();
        mNewMsgSum = in.readLong();
        mWeight = in.readInt();
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public long getContacter() {
        return mContacter;
    }

    public void setContacter(long contacter) {
        mContacter = contacter;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getLastMsg() {
        return mLastMsg;
    }

    public void setLastMsg(String lastMsg) {
        mLastMsg = lastMsg;
    }

    public long getLastMsgTime() {
        return mLastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        mLastMsgTime = lastMsgTime;
    }

    public long getNewMsgSum() {
        return mNewMsgSum;
    }

    public void setNewMsgSum(long newMsgSum) {
        mNewMsgSum = newMsgSum;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    @Override
    public ChatSession clone() throws CloneNotSupportedException {
        return (ChatSession) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mCategory);
        out.writeLong(mContacter);
        out.writeString(mName);
        out.writeString(mIconUrl);
        out.writeString(mLastMsg);
        out.writeLong(mLastMsgTime);
        out.writeLong(mNewMsgSum);
        out.writeInt(mWeight);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ChatSession> CREATOR = new ChatSessionCreator();

    @Override
    public String toString() {
        return "ChatSession{category=" + mCategory + ", contacter=" + mContacter + ", name=" + mName + ", lastMsg="
                + mLastMsg + ", lastMsgTime=" + mLastMsgTime + ", newMsgSum=" + mNewMsgSum + "}";
    }
}
