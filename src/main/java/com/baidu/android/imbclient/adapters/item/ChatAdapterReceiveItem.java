package com.baidu.android.imbclient.adapters.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;

/**
 * Base for incoming-message rows. Subclasses supply the whole row view and the bubble inside it.
 * init does nothing here; subclasses override it, and the factory calls it on every bind.
 */
public abstract class ChatAdapterReceiveItem {
    public TextView mTimeTxt;
    public ImageView mHeadView;
    public TextView mNameView = null;

    public abstract View getConvertView();

    /**
     * @return Bubble View
     */
    public abstract View getContentView();

    /**
     * init the UI of Receive Message,if you must do
     * 
     * @param context
     * @param chatMsg
     */
    public void init(Context context, ChatMsg chatMsg) {
    }

}
