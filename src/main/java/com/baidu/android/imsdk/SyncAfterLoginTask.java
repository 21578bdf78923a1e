/*
 * Post-login task that starts chat message sync and then starts a background thread to remove
 * ineffective messages.
 */
package com.baidu.android.imsdk;

import android.util.Log;

import com.baidu.android.imsdk.account.TodoAfterLogin;
import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.chatmessage.UnEffectiveMsgTask;
import com.baidu.android.imsdk.chatmessage.sync.Generator;
import com.baidu.android.imsdk.internal.Constants;

public class SyncAfterLoginTask implements TodoAfterLogin {

	final ChatMsgManagerImpl chatMsgManager;
	
	public SyncAfterLoginTask(ChatMsgManagerImpl chatMsgManager) {
		this.chatMsgManager = chatMsgManager;
	}

	@Override
	public void todo(boolean loginStatus) {
		if (Constants.isDebugMode()) {
			Log.d(ChatMsgManagerImpl.getTag(), "start sync message after login sucess.");
		}
		// 聊天消息同步
		if (loginStatus) {
			// The generator is built with 5 for every call; only the start argument varies, 1 when
			// loginStatus is true and 0 otherwise.
			Generator.generate(ChatMsgManagerImpl.getAppContext(), 5)
					.start(1);
		} else {
			Generator.generate(ChatMsgManagerImpl.getAppContext(), 5)
					.start(0);
		}
		// 删除无效消息
		new Thread(new UnEffectiveMsgTask(ChatMsgManagerImpl.getAppContext())).start();
	}

}
