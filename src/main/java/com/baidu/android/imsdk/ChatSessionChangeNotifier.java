/*
 * Passes one cached session change to every IChatSessionChangeListener registered with the chat
 * manager. Flag 2 reports a deleted record by the key's category and contacter. Flag 1 hands over
 * a clone of the cached session, not the cached instance itself. Any other flag notifies nobody.
 */
package com.baidu.android.imsdk;

import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.chatmessage.ChatSessionChangeCache;
import com.baidu.android.imsdk.chatmessage.IChatSessionChangeListener;
import com.baidu.android.imsdk.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;

public class ChatSessionChangeNotifier implements ChatSessionChangeCache.NotifySessionChange {

	final ChatMsgManagerImpl chatMsgManager;
	
	public ChatSessionChangeNotifier(ChatMsgManagerImpl chatMsgManager) {
		this.chatMsgManager = chatMsgManager;
	}

	@Override
	public void notifySessionChange(int flag, Map.Entry<ChatObject, ChatSessionChangeCache.Item> entry) {
		Iterator<IChatSessionChangeListener> iterator = ChatMsgManagerImpl.getSessionChangeListeners(chatMsgManager).iterator();
        while (iterator.hasNext()) {
            IChatSessionChangeListener chatSessionChangeListener = iterator.next();
            // Null entries are pruned from the manager's listener collection through the iterator,
            // so the loop stays valid while removing.
            if (chatSessionChangeListener == null) {
                iterator.remove();
                continue;
            }
            if (flag == 2) {
                chatSessionChangeListener.onChatRecordDelete(entry.getKey().getCategory(),
                        entry.getKey().getContacter());
            } else if (flag == 1) {
                try {
                    chatSessionChangeListener.onChatSessionUpdate(entry.getValue().session
                            .clone());
                } catch (CloneNotSupportedException e) {
                    LogUtils.e(ChatMsgManagerImpl.getTag(), "triggerChatSessionChangerCallBack throw RuntimeException", e);
                    // A clone failure is logged and rethrown unchecked, which also stops delivery
                    // to the listeners not yet reached.
                    throw new RuntimeException("ChatSession Clone Error!");
                }
            }
        }
	}

}
