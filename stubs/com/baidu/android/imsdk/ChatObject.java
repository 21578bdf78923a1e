/* Stand-in for the IM SDK's ChatObject: the key of one conversation (category, contacter, paid). */
package com.baidu.android.imsdk;

import android.content.Context;

public class ChatObject {
    private final int mCategory;
    private final long mContacter;
    private final long mPaid;

    public ChatObject(Context context, int category, long contacter, long paid) {
        mCategory = category;
        mContacter = contacter;
        mPaid = paid;
    }

    public int getCategory() {
        return mCategory;
    }

    public long getContacter() {
        return mContacter;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatObject)) {
            return false;
        }
        ChatObject other = (ChatObject) o;
        return other.mCategory == mCategory && other.mContacter == mContacter;
    }

    @Override
    public int hashCode() {
        return mCategory * 31 + (int) (mContacter ^ (mContacter >>> 32));
    }

    @Override
    public String toString() {
        return "ChatObject{category=" + mCategory + ", contacter=" + mContacter + ", paid=" + mPaid + "}";
    }
}
