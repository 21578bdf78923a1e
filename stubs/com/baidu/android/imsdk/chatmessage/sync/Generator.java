/*
 * Stand-in for the IM SDK's sync Generator: generate(context, type).start(loginStatus) fetches
 * the messages the IM server stand-in holds for the current app since the last sync.
 */
package com.baidu.android.imsdk.chatmessage.sync;

import android.content.Context;

import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;

public class Generator {
    private final Context mContext;

    private Generator(Context context) {
        mContext = context;
    }

    public static Generator generate(Context context, int type) {
        return new Generator(context);
    }

    public void start(final int loginStatus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatMsgManagerImpl.getInstance(mContext).syncFromServer();
            }
        }, "imsdk-sync").start();
    }
}
