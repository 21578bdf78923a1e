/*
 * Reloads the fragment's session list when reorderSessions posts it to the fragment's
 * RecordHandler. The task queues CLEAR_ALL_SESSIONS and then one ADD_SESSION per stored record
 * with a usable contacter. The handler therefore empties the list and inserts each session again
 * in sorted order.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.os.Message;
import android.view.View;

import com.baidu.android.imbclient.ui.fragment.ChatRecordFragment.HandleMsg;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.ChatSession;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.ArrayList;

final class ReorderSessionsTask implements Runnable {
	final ChatRecordFragment fragment;
	/**
	 * Always true here, because the only constructor sets it.
	 */
	final boolean clearFirst;
	
	ReorderSessionsTask(ChatRecordFragment f) { 
		fragment = f; clearFirst = true; 
	}
	
	public void run() {
		
		ArrayList<ChatSession> records = ChatMsgManager.getChatRecords(fragment.context, 0, -1);
		LogUtils.d1("reOrderData: appId=" + AccountManager.getAppid(fragment.context) + ",records=" + (records != null ? records.size() : 0));
		if (records == null) {
			LogUtils.d1("records is  null");
		} else {
			if (records.size() == 0) {
				LogUtils.d1("records size is  0");
			}
		}
		
		
		if (clearFirst) {
			fragment.handler.obtainMessage(HandleMsg.CLEAR_ALL_SESSIONS).sendToTarget();
			if (records != null && records.size() > 0) {
				for(int i = 0; i < records.size(); i++) {
					ChatSession record = records.get(i);
					// Records whose contacter is zero or negative are not added.
					if (record.getContacter() > 0) {
						Message msg = fragment.handler.obtainMessage(HandleMsg.ADD_SESSION);
						msg.obj = record;
						msg.sendToTarget();
					}
				}
			}
		}else {
			if (records != null && records.size() > 0) {
				for (int j = 0; j < records.size(); j++) {
					if (0L != records.get(j).getContacter()) {
						Message msg = fragment.handler.obtainMessage(HandleMsg.ADD_SESSION);
						msg.obj = records.get(j);
						msg.sendToTarget();
					}
				}
			}
		}
		
		// The queued messages are handled only after run returns, so this check sees the list as
		// it was before the clear and adds. The handler's own updateEmptyView calls then set the
		// final view state.
		if (fragment.chatSessions != null && fragment.chatSessions.size() != 0) {
			fragment.recordListView.setVisibility(View.VISIBLE);
			fragment.emptyView.setVisibility(View.GONE);
		} else {
			fragment.emptyView.setVisibility(View.VISIBLE);
			fragment.progressLayout.setVisibility(View.GONE);
		}
	}
}
