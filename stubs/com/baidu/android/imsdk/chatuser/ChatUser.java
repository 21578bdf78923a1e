/* Stand-in for the IM SDK's ChatUser: one chat user (uk = IM id), Parcelable for Intents. */
package com.baidu.android.imsdk.chatuser;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatUser implements Parcelable {
    private long mUk;
    private long mUid;
    private String mUserName;
    private String mIconUrl;
    private boolean mAnonymous;

    public ChatUser() {
    }

    public ChatUser(long uk, String userName, String iconUrl) {
        mUk = uk;
        mUserName = userName;
        mIconUrl = iconUrl;
    }

    public ChatUser(Parcel in) {
        mUk = in.readLong();
        mUid = in.readLong();
        mUserName = in.readString();
        mIconUrl = in.readString();
        mAnonymous = in.readInt() == 1;
    }

    public long getUserId() {
        return mUk;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public boolean isAnonymousUser() {
        return mAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        mAnonymous = anonymous;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mUk);
        out.writeLong(mUid);
        out.writeString(mUserName);
        out.writeString(mIconUrl);
        out.writeInt(mAnonymous ? 1 : 0);
    }

    public static final Parcelable.Creator<ChatUser> CREATOR = new Parcelable.Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel in) {
            return new ChatUser(in);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };

    @Override
    public String toString() {
        return "ChatUser{uk=" + mUk + ", uid=" + mUid + ", name=" + mUserName + ", icon=" + mIconUrl + "}";
    }
}
