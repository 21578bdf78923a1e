/*
 * Applies a conversation-level sync instruction to the local message database. A DialogSyncMsg
 * names the conversation by category, sender uid and paid, and carries a status and a message id.
 * Status 0 runs the delete-all-with-msgid query and status 1 the mark-all-read query, both keyed
 * on that id. When the database reports a change, the manager's dialog sync listeners are called
 * and a broadcast limited to this app is sent. Batch deliveries are ignored.
 */
package com.baidu.android.imsdk;

import android.content.Intent;

import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.chatmessage.IDialogSyncListener;
import com.baidu.android.imsdk.chatmessage.db.ChatMessageDBManager;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.DialogSyncMsg;
import com.baidu.android.imsdk.internal.Dispatcher;

import java.util.ArrayList;
import java.util.List;

public class DialogSyncMsgListener extends Dispatcher.MsgListener {

	final ChatMsgManagerImpl chatMsgManager;
	
	public DialogSyncMsgListener(ChatMsgManagerImpl chatMsgManager) {
		this.chatMsgManager = chatMsgManager;
	}

	@Override
	public void dealMessage(int type, ArrayList<ChatMsg> msgs) {
	}

	@Override
	public void dealMessage(int type, ChatMsg msg) {
		// -1 means unchanged; it stays so for any status other than 0 or 1, so no broadcast goes
		// out.
		int changeType = -1;
		if (msg instanceof DialogSyncMsg) {
			DialogSyncMsg syncMsg = (DialogSyncMsg) msg;
			int category = syncMsg.getSyncCategory();
			long contacter = syncMsg.getSyncFromUid();
			long changeMsgId = syncMsg.getOperatedMaxMsgid();
			int changeStatus = syncMsg.getSyncStatus();
			long paId = syncMsg.getPaid();
			if (changeStatus == 0) {
				changeType = ChatMessageDBManager.getInstance(ChatMsgManagerImpl.getAppContext()).deleteAllMsgWithMsgid(
						ChatMsgManagerImpl.getChatObject(chatMsgManager, category, contacter, paId),
						changeMsgId);
				// Only a positive result from the delete counts as a change; zero or less skips
				// both the listeners and the broadcast.
				if (changeType > 0) {
					if (ChatMsgManagerImpl.getDialogSyncListeners(chatMsgManager) != null
							&& ChatMsgManagerImpl.getDialogSyncListeners(chatMsgManager).size() != 0) {
						for (IDialogSyncListener listener : (List<IDialogSyncListener>) ChatMsgManagerImpl
								.getDialogSyncListeners(chatMsgManager)) {
							listener.onDialogDel(category, contacter);
						}
					}
				}
			} else if (changeStatus == 1) {
				// A non-positive message id returns before the database is touched, so nothing is
				// notified or broadcast.
				if (changeMsgId <= 0) {
					return;
				}
				boolean changed = ChatMessageDBManager.getInstance(ChatMsgManagerImpl.getAppContext()).setAllMsgReadWithMsgid(
						ChatMsgManagerImpl.getChatObject(chatMsgManager, category, contacter, paId),
						changeMsgId);
				// Maps the boolean onto the same positive/negative convention as the delete
				// branch, so the shared broadcast check below covers both branches.
				changeType = changed ? 1 : -1;
				if (changed) {
					if (ChatMsgManagerImpl.getDialogSyncListeners(chatMsgManager) != null
							&& ChatMsgManagerImpl.getDialogSyncListeners(chatMsgManager).size() != 0) {
						for (IDialogSyncListener listener : (List<IDialogSyncListener>) ChatMsgManagerImpl
								.getDialogSyncListeners(chatMsgManager)) {
							// The read branch also calls onDialogDel, the same callback as the
							// delete branch.
							listener.onDialogDel(category, contacter);
						}
					}
				}
			}

			if (changeType > 0) {
				Intent intent = new Intent("com.baidu.android.imsdk.sync");
				// setPackage limits delivery of the broadcast to the host application's package.
				intent.setPackage(ChatMsgManagerImpl.getAppContext().getApplicationContext().getPackageName());
				intent.putExtra("category", category);
				intent.putExtra("contacter", contacter);
				intent.putExtra("sync_msgid", changeMsgId);
				intent.putExtra("sync_status", changeStatus);
				// sync_type 1 marks a conversation-level sync; the single-message sync listener
				// sends 0 instead.
				intent.putExtra("sync_type", 1);
				ChatMsgManagerImpl.getAppContext().sendBroadcast(intent);
			}
		}
	}

}
