/*
 * Stand-in for the IM SDK's ChatMsgManager (all static): messages and sessions of the current
 * ZhiDa app, kept in SQLite; sending posts to the IM server stand-in. Listener registration has
 * set semantics; receive and session callbacks arrive on the main looper.
 */
package com.baidu.android.imsdk.chatmessage;

import android.content.Context;

import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;

import java.util.ArrayList;

public class ChatMsgManager {

    public static void sendMessage(Context context, ChatMsg msg, ISendMessageListener listener) {
        ChatMsgManagerImpl.getInstance(context).sendMessage(msg, listener);
    }

    public static ArrayList<ChatMsg> fetchMessageSync(Context context, int category, long contacter, int count,
            ChatMsg anchor) {
        return ChatMsgManagerImpl.getInstance(context).fetchMessageSync(category, contacter, count, anchor);
    }

    public static ArrayList<ChatSession> getChatRecords(Context context, int offset, int count) {
        return ChatMsgManagerImpl.getInstance(context).getChatRecords(offset, count);
    }

    public static ChatSession getChatSession(Context context, int category, long contacter) {
        return ChatMsgManagerImpl.getInstance(context).getChatSession(category, contacter);
    }

    public static void registerMessageReceiveListener(Context context, IMessageReceiveListener listener) {
        ChatMsgManagerImpl.getInstance(context).registerMessageReceiveListener(listener);
    }

    public static void unregisterMessageReceiveListener(Context context, IMessageReceiveListener listener) {
        ChatMsgManagerImpl.getInstance(context).unregisterMessageReceiveListener(listener);
    }

    public static void registerChatSessionListener(Context context, IChatSessionChangeListener listener) {
        ChatMsgManagerImpl.getInstance(context).registerChatSessionListener(listener);
    }

    public static void unregisterChatSessionListener(Context context, IChatSessionChangeListener listener) {
        ChatMsgManagerImpl.getInstance(context).unregisterChatSessionListener(listener);
    }

    public static boolean setAllMsgRead(Context context, int category, long contacter, boolean notify) {
        return ChatMsgManagerImpl.getInstance(context).setAllMsgRead(category, contacter);
    }

    public static int setMsgRead(Context context, int category, long contacter, long msgId, boolean notify) {
        return ChatMsgManagerImpl.getInstance(context).setMsgRead(category, contacter, msgId);
    }

    public static void markMsgClicked(Context context, ChatMsg msg) {
        ChatMsgManagerImpl.getInstance(context).markMsgClicked(msg);
    }

    public static boolean deleteChatSession(Context context, ChatSession session) {
        return ChatMsgManagerImpl.getInstance(context).deleteChatSession(session);
    }

    public static void hideAllChatSession(Context context) {
        ChatMsgManagerImpl.getInstance(context).hideAllChatSession();
    }

    public static int getNewMsgCount(Context context) {
        return ChatMsgManagerImpl.getInstance(context).getNewMsgCount();
    }

    public static void genBosObjectUrl(Context context, String filePath, String contentType, String fileName,
            IGenBosObjectUrlListener listener) {
        ChatMsgManagerImpl.getInstance(context).genBosObjectUrl(filePath, contentType, fileName, listener);
    }
}
