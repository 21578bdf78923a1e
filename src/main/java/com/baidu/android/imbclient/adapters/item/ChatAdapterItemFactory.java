/*
 * Picks and prepares the row holder for a chat message by its type and direction. getSendItem and
 * getReceiveItem each choose an item class. That class's create method reuses convertView when its
 * tag already holds an item of that class. The item's init then binds the message. Type 2 gives an
 * audio item, type 1 an image item, and 0, 5 or 6 a text item. Any other type gives null with no
 * init, so callers must handle a null item.
 */
package com.baidu.android.imbclient.adapters.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;

public class ChatAdapterItemFactory {

    /**
     * The field is volatile, so an instance written under the lock is seen fully built by other
     * threads that read it outside the lock.
     */
    private static volatile ChatAdapterItemFactory instance;

    public static ChatAdapterItemFactory getInstance(Context context) {
        if (null == instance) {
            synchronized (ChatAdapterItemFactory.class) {
                instance = new ChatAdapterItemFactory();
            }
        }
        return instance;
    }

    public ChatAdapterSendItem getSendItem(Context context, LayoutInflater inflater, ChatMsg chatMsg,
            View convertView) {
        ChatAdapterSendItem item = null;
        switch (chatMsg.getMsgType()) {
        case 2:
            item = SendAudioItem.createSendAudioItem(context, inflater, chatMsg, convertView);
            break;
        case 1:
            item = SendImgItem.createSendImgItem(context, inflater, chatMsg, convertView);
            break;
        case 0:
        case 5:
        case 6:
            item = SendTxtItem.createSendTxtItem(context, inflater, chatMsg, convertView);
            break;
        default:
            break;
        }
        // init runs for both new and reused items, so a recycled row is rebound to the current
        // message rather than keeping the old one.
        initSendItem(context, chatMsg, item);
        return item;
    }

    private static void initSendItem(Context context, ChatMsg chatMsg, ChatAdapterSendItem item) {
        if (null != item) {
            item.init(context, chatMsg);
        }
    }

    public ChatAdapterReceiveItem getReceiveItem(Context context, LayoutInflater inflater, ChatMsg chatMsg,
            View convertView) {
        ChatAdapterReceiveItem item = null;
        switch (chatMsg.getMsgType()) {
        case 2:
            item = ReceiveAudioItem.createReceiveAudioItem(context, inflater, chatMsg, convertView);
            break;
        case 1:
            item = ReceiveImgItem.createReceiveImgItem(context, inflater, chatMsg, convertView);
            break;
        case 0:
        case 5:
        case 6:
            item = ReceiveTxtItem.createReceiveTxtItem(context, inflater, chatMsg, convertView);
            break;
        default:
            break;
        }
        // A null item from an unknown type passes through initReceiveItem untouched and is
        // returned as null.
        initReceiveItem(context, chatMsg, item);
        return item;
    }

    private static void initReceiveItem(Context context, ChatMsg chatMsg, ChatAdapterReceiveItem item) {
        if (null != item) {
            item.init(context, chatMsg);
        }
    }

}
