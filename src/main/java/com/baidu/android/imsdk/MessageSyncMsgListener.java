/*
 * Applies a single-message sync to the local database. A MessageSyncMsg supplies a message id and
 * a status: status 0 deletes that message, and any other status marks it read. The stored copy of
 * the message is looked up first to find its conversation, and unknown ids are ignored. When the
 * database reports a change, the manager's message sync listeners are notified and a broadcast
 * with sync_type 0, limited to this app, is sent. Batch deliveries are ignored.
 */
package com.baidu.android.imsdk;

import android.content.Intent;

import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.chatmessage.IMessageSyncListener;
import com.baidu.android.imsdk.chatmessage.db.ChatMessageDBManager;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.MessageSyncMsg;
import com.baidu.android.imsdk.internal.Dispatcher;

import java.util.ArrayList;
import java.util.List;

public class MessageSyncMsgListener extends Dispatcher.MsgListener {

	final ChatMsgManagerImpl chatMsgManager;
	
	public MessageSyncMsgListener(ChatMsgManagerImpl chatMsgManager) {
		this.chatMsgManager = chatMsgManager;
	}

	@Override
	public void dealMessage(int type, ArrayList<ChatMsg> msgs) {
	}

	@Override
	public void dealMessage(int type, ChatMsg msg) {
		int changeType;
		long changedMsgId;
		if (msg instanceof MessageSyncMsg) {
			MessageSyncMsg syncMsg = (MessageSyncMsg) msg;
			changedMsgId = syncMsg.getChangedMsgid();
			int changedStatus = syncMsg.getChangedStatus();
			// Only an id and a status are read from the sync, so the conversation comes from the
			// stored message; null means the message isn't stored locally and nothing happens.
			ChatMsg chatMsg = ChatMessageDBManager.getInstance(ChatMsgManagerImpl.getAppContext()).getChatMsgByMsgId(changedMsgId);
			if (chatMsg != null) {
				int category = chatMsg.getCategory();
				// The contacter is the other party: if the current user sent the message it is the
				// message's contacter, otherwise its sender. Example: sent by self to 42 gives 42,
				// and received from 42 also gives 42.
				long contacter = chatMsg.getFromUser() == AccountManager.getUK(ChatMsgManagerImpl.getAppContext()) ? chatMsg
						.getContacter() : chatMsg.getFromUser();
				long paid = chatMsg.getPaid();
				if (changedStatus == 0) { // 消息删除
					// Deletion uses the batch call with a one-element array; a positive result
					// counts as a change.
					changeType = ChatMessageDBManager.getInstance(ChatMsgManagerImpl.getAppContext()).deleteMsgBatch(
                            ChatMsgManagerImpl.getChatObject(chatMsgManager, category, contacter, paid),
							new long[] {changedMsgId});
					if (changeType > 0) {
						if (ChatMsgManagerImpl.getMessageSyncListeners(chatMsgManager) != null
								&& ChatMsgManagerImpl.getMessageSyncListeners(chatMsgManager).size() != 0) {
							for (IMessageSyncListener listener : (List<IMessageSyncListener>) ChatMsgManagerImpl
									.getMessageSyncListeners(chatMsgManager)) {
								// Null listeners are skipped, not removed.
								if (listener != null) {
									listener.onMsgDel(changedMsgId);
								}
							}
						}
					}
				} else {// 消息已读
					// Every non-zero status lands here, not just one specific value.
					changeType = ChatMessageDBManager.getInstance(ChatMsgManagerImpl.getAppContext()).setMsgRead(
							ChatMsgManagerImpl.getChatObject(chatMsgManager, category, contacter, paid),
							changedMsgId);
					if (changeType > 0) {
						if (ChatMsgManagerImpl.getMessageSyncListeners(chatMsgManager) != null
								&& ChatMsgManagerImpl.getMessageSyncListeners(chatMsgManager).size() != 0) {
							for (IMessageSyncListener listener : (List<IMessageSyncListener>) ChatMsgManagerImpl
									.getMessageSyncListeners(chatMsgManager)) {
								if (listener != null) {
									listener.onMsgReaded(changedMsgId);
								}
							}
						}
					}
				}

				if (changeType > 0) {
					// Unlike the dialog sync broadcast, this one carries no category or contacter,
					// only the message id, the status and sync_type 0.
					Intent intent = new Intent("com.baidu.android.imsdk.sync");
					intent.setPackage(ChatMsgManagerImpl.getAppContext().getApplicationContext()
							.getPackageName());
					intent.putExtra("sync_msgid", changedMsgId);
					intent.putExtra("sync_status", changedStatus);
					intent.putExtra("sync_type", 0);
					ChatMsgManagerImpl.getAppContext().sendBroadcast(intent);
				}
			}
		}
	}

}
