/*
 * Keeps two eagerly created shared registries of callbacks: one for record deletions, and one for
 * friend additions and friend group assignments. Registering a listener that is already present
 * does nothing, and the getters return the live lists, so event code iterates them directly.
 * LappManger empties both lists through clearAllListener before each lapp login.
 */
package com.baidu.android.imbclient.mgr;

import com.baidu.android.imsdk.chatuser.ChatUser;

import java.util.ArrayList;
import java.util.List;

public class BListenerManager {
	private static BListenerManager instance = new BListenerManager();

	public static synchronized BListenerManager getInstance() {
		return instance;
	}

	private List<RecordListener> recordListeners;

	private List<FriendListener> friendListeners;

	private BListenerManager() {
		recordListeners = new ArrayList<RecordListener>();
		friendListeners = new ArrayList<FriendListener>();
	}

	public void registerRecordListener(RecordListener record) {
		if (!recordListeners.contains(record)) {
			recordListeners.add(record);
		}
	}

	public void unRegisterRecordListener(RecordListener record) {
		recordListeners.remove(record);
	}

	public void registerFriendListener(FriendListener friend) {
		if (!friendListeners.contains(friend)) {
			friendListeners.add(friend);
		}
	}

	public void unRegisterFriendListener(FriendListener friend) {
		friendListeners.remove(friend);
	}

	/**
	 * This returns the internal ArrayList rather than a copy; registering or unregistering while
	 * someone iterates it makes that iteration throw ConcurrentModificationException.
	 */
	public List<RecordListener> getRecordListeners() {
		return recordListeners;
	}

	public List<FriendListener> getFriendListeners() {
		return friendListeners;
	}

	public void clearAllListener() {
		friendListeners.clear();
		recordListeners.clear();
	}

	public interface RecordListener {
		void onRecordDel(int type, long friendid);
	}

	public interface FriendListener {
		void onFriendAdd(ChatUser chatuser);

		void onAssignFGroup(long friendId, long gid);
	}

}
