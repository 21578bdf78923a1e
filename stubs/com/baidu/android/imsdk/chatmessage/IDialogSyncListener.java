/* Stand-in for the IM SDK's IDialogSyncListener. */
package com.baidu.android.imsdk.chatmessage;

import com.baidu.android.imsdk.IMListener;

public interface IDialogSyncListener extends IMListener {
    void onDialogDel(int category, long contacter);
}
