/*
 * Stand-in for the IM SDK's ChatMsg: one message. Times are in seconds; status 0 sent, 1
 * sending, 2 failed; msgType 0 text, 1 image, 2 audio (5 and 6 are shown as text); category 0 a
 * chat with one user, 2 a notify command. The content is the message's JSON string.
 */
package com.baidu.android.imsdk.chatmessage.messages;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatMsg implements Parcelable {
    private long mRowId = -1;
    private long mMsgId;
    private int mCategory;
    private long mContacter;
    private long mFromUser;
    private int mMsgType;
    private long mMsgTime;
    private int mStatus;
    private String mMsgContent;
    private String mLocalUrl;
    private boolean mClicked;
    private int mMsgReaded;
    private boolean mReSend;
    private int mArrayIndex = -1;
    private long mPaid;
    private int mNotifyCmd = -1;
    private long mAppid;

    public ChatMsg() {
    }

    public ChatMsg(Parcel in) {
        mRowId = in.readLong();
        mMsgId = in.readLong();
        mCategory = in.readInt();
        mContacter = in.readLong();
        mFromUser = in.readLong();
        mMsgType = in.readInt();
        mMsgTime = in.readLong();
        mStatus = in.readInt();
        mMsgContent = in.readString();
        mLocalUrl = in.readString();
        mClicked = in.readInt() == 1;
        mMsgReaded = in.readInt();
        mReSend = in.readInt() == 1;
        mArrayIndex = in.readInt();
        mPaid = in.readLong();
        mNotifyCmd = in.readInt();
        mAppid = in.readLong();
    }

    /** A new message object of the class that matches the type (TextMsg for 0, 5, 6). */
    public static ChatMsg newInstance(int msgType) {
        ChatMsg msg;
        switch (msgType) {
            case 0:
            case 5:
            case 6:
                msg = new TextMsg();
                break;
            case 1:
                msg = new ImageMsg();
                break;
            case 2:
                msg = new AudioMsg();
                break;
            default:
                msg = new ChatMsg();
                break;
        }
        msg.setMsgType(msgType);
        return msg;
    }

    public long getRowId() {
        return mRowId;
    }

    public void setRowId(long rowId) {
        mRowId = rowId;
    }

    public long getMsgId() {
        return mMsgId;
    }

    public void setMsgId(long msgId) {
        mMsgId = msgId;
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

    public long getFromUser() {
        return mFromUser;
    }

    public void setFromUser(long fromUser) {
        mFromUser = fromUser;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(int msgType) {
        mMsgType = msgType;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public void setMsgTime(long msgTime) {
        mMsgTime = msgTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public boolean isMsgSendSuccess() {
        return mStatus == 0;
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    public void setMsgContent(String content) {
        mMsgContent = content;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(String localUrl) {
        mLocalUrl = localUrl;
    }

    public boolean isClicked() {
        return mClicked;
    }

    public void setIsClicked(boolean clicked) {
        mClicked = clicked;
    }

    public int getMsgReaded() {
        return mMsgReaded;
    }

    public void setMsgReaded(int readed) {
        mMsgReaded = readed;
    }

    public boolean isReSend() {
        return mReSend;
    }

    /** Marks the message as being sent again. */
    public void setReSend() {
        mReSend = true;
    }

    public int getArrayIndex() {
        return mArrayIndex;
    }

    public void setArrayIndex(int index) {
        mArrayIndex = index;
    }

    public long getPaid() {
        return mPaid;
    }

    public void setPaid(long paid) {
        mPaid = paid;
    }

    public int getNotifyCmd() {
        return mNotifyCmd;
    }

    public void setNotifyCmd(int cmd) {
        mNotifyCmd = cmd;
    }

    public long getAppid() {
        return mAppid;
    }

    public void setAppid(long appid) {
        mAppid = appid;
    }

    /** The content as JSON, or an empty object when it is missing or not JSON. */
    protected JSONObject contentJson() {
        try {
            return mMsgContent == null ? new JSONObject() : new JSONObject(mMsgContent);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** A short text for session lists and notifications. */
    public String getRecommendDescription() {
        switch (mMsgType) {
            case 0:
            case 5:
            case 6:
                String text = contentJson().optString("text", null);
                return text != null ? text : mMsgContent == null ? "" : mMsgContent;
            case 1:
                return "[图片]";
            case 2:
                return "[语音]";
            default:
                return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mRowId);
        out.writeLong(mMsgId);
        out.writeInt(mCategory);
        out.writeLong(mContacter);
        out.writeLong(mFromUser);
        out.writeInt(mMsgType);
        out.writeLong(mMsgTime);
        out.writeInt(mStatus);
        out.writeString(mMsgContent);
        out.writeString(mLocalUrl);
        out.writeInt(mClicked ? 1 : 0);
        out.writeInt(mMsgReaded);
        out.writeInt(mReSend ? 1 : 0);
        out.writeInt(mArrayIndex);
        out.writeLong(mPaid);
        out.writeInt(mNotifyCmd);
        out.writeLong(mAppid);
    }

    public static final Parcelable.Creator<ChatMsg> CREATOR = new Parcelable.Creator<ChatMsg>() {
        @Override
        public ChatMsg createFromParcel(Parcel in) {
            return new ChatMsg(in);
        }

        @Override
        public ChatMsg[] newArray(int size) {
            return new ChatMsg[size];
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{rowId=" + mRowId + ", msgId=" + mMsgId + ", category=" + mCategory
                + ", contacter=" + mContacter + ", from=" + mFromUser + ", type=" + mMsgType + ", time=" + mMsgTime
                + ", status=" + mStatus + ", content=" + mMsgContent + "}";
    }
}
