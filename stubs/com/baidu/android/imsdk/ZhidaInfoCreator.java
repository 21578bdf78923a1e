/* Stand-in for the IM SDK's ZhidaInfoCreator: Parcelable creator of ZhidaInfo. */
package com.baidu.android.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.zhida.ZhidaInfo;

public final class ZhidaInfoCreator implements Parcelable.Creator<ZhidaInfo> {
    @Override
    public ZhidaInfo createFromParcel(Parcel source) {
        return new ZhidaInfo(source);
    }

    @Override
    public ZhidaInfo[] newArray(int size) {
        return new ZhidaInfo[size];
    }
}
