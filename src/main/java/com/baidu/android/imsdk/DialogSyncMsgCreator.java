/*
 * Parcelable creator for DialogSyncMsg. The untyped interface methods forward to typed helpers
 * that construct the message from a parcel or allocate a DialogSyncMsg array of the requested
 * size.
 */
package com.baidu.android.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.imsdk.chatmessage.messages.DialogSyncMsg;

public final class DialogSyncMsgCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return this.createDialogSyncMsg(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return newDialogSyncMsgArray(size);
    }
    
    public final DialogSyncMsg createDialogSyncMsg(Parcel in) {
        DialogSyncMsg dialogSyncMsg = new DialogSyncMsg(in);
        return dialogSyncMsg;
    }
    
    public final DialogSyncMsg[] newDialogSyncMsgArray(int size) {
        return new DialogSyncMsg[size];
    }
};
