/*
 * Holds one shared IM chat user and a contacter id, which callers set and read through a lazily
 * created instance. recycleObject drops that instance, so the next getInstance builds a fresh one
 * with a null user and a zero contacter.
 */
package com.baidu.android.imbclient.entity;

import com.baidu.android.imsdk.chatuser.ChatUser;

/**
 * ChatUser实例，用于存储，缓解
 *
 */
public class ChatUserInstance {

	private static ChatUserInstance instance = null;
	private ChatUser imChatUser = null;
	private long imContacter = 0;

	/**
	 * 单例模式
	 *
	 * @return
	 */
	public static ChatUserInstance getInstance() {
		if (instance == null) {
			synchronized (ChatUserInstance.class) {
				if (instance == null)
					instance = new ChatUserInstance();
			}
		}
		return instance;
	}

	public ChatUserInstance() {
	}

	public ChatUser getIMChatUser() {
		return imChatUser;
	}

	public void setIMChatUser(ChatUser chatUser) {
		imChatUser = chatUser;
	}
	
	public long getIMContacter() {
		return imContacter;
	}

	public void setIMContacter(long contacter) {
		imContacter = contacter;
	}

	public static void recycleObject() {
		if (null != instance) {
			instance = null;
		}
	}
}
