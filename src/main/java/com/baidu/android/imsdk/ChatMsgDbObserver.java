/*
 * Bridges database change notices to the chat manager: each notifyDbChange call triggers the
 * manager's chat session change callbacks.
 */
package com.baidu.android.imsdk;

import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.chatmessage.db.ChatMessageDBManager;

public class ChatMsgDbObserver implements ChatMessageDBManager.ChatMessageDbOberser {

	final ChatMsgManagerImpl chatMsgManager;
	
	public ChatMsgDbObserver(ChatMsgManagerImpl chatMsgManager) {
		this.chatMsgManager = chatMsgManager;
	}

	@Override
	public void notifyDbChange() {
		chatMsgManager.triggerChatSessionChangerCallBack();
	}

}
