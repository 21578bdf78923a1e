/* Stand-in for the IM SDK's UnEffectiveMsgTask: drops stored messages of unknown types. */
package com.baidu.android.imsdk.chatmessage;

import android.content.Context;

import com.baidu.android.imsdk.chatmessage.db.ChatMessageDBManager;

public class UnEffectiveMsgTask implements Runnable {
    private final Context mContext;

    public UnEffectiveMsgTask(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        ChatMessageDBManager.getInstance(mContext).deleteUnknownTypes();
    }
}
