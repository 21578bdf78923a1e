/*
 * Dispatcher listener that hands received message batches to ChatMsgManagerImpl.deliverMessages
 * for its manager.
 */
package com.baidu.android.imsdk;

import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.internal.Dispatcher;

import java.util.ArrayList;

public class ChatMsgListener extends Dispatcher.MsgListener {

	final ChatMsgManagerImpl chatMsgManager;
	
	public ChatMsgListener(ChatMsgManagerImpl chatMsgManager) {
		this.chatMsgManager = chatMsgManager;
	}

	/**
	 * Single-message deliveries are dropped here; only the list overload forwards anything.
	 */
	@Override
	public void dealMessage(int type, ChatMsg msg) {
		
	}

	@Override
	public void dealMessage(int type, ArrayList<ChatMsg> msgList) {
		ChatMsgManagerImpl.deliverMessages(chatMsgManager, msgList, true);
	}
	
	

}
