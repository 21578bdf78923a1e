/* Stand-in for the IM SDK's PaInfo (public account info): a plain value class. */
package com.baidu.android.imsdk.pubaccount;

public class PaInfo {
    private long mPaId;
    private String mNickName;
    private String mAvatar;

    public long getPaId() {
        return mPaId;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getAvatar() {
        return mAvatar;
    }
}
