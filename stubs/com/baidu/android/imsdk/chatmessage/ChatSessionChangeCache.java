/*
 * Stand-in for the IM SDK's ChatSessionChangeCache: the sessions changed since the last
 * notification, handed to a NotifySessionChange (flag 1 updated, 2 deleted).
 */
package com.baidu.android.imsdk.chatmessage;

import android.content.Context;

import com.baidu.android.imsdk.ChatObject;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatSessionChangeCache {
    public interface NotifySessionChange {
        void notifySessionChange(int flag, Map.Entry<ChatObject, Item> entry);
    }

    public static class Item {
        public ChatSession session;
        public int flag;

        public Item(ChatSession session, int flag) {
            this.session = session;
            this.flag = flag;
        }
    }

    private static ChatSessionChangeCache sInstance;

    private final Map<ChatObject, Item> mPending = new LinkedHashMap<ChatObject, Item>();

    public static synchronized ChatSessionChangeCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ChatSessionChangeCache();
        }
        return sInstance;
    }

    public synchronized void put(ChatObject key, ChatSession session, int flag) {
        mPending.put(key, new Item(session, flag));
    }

    public synchronized void clear() {
        mPending.clear();
    }

    /** Hands every pending change to the notifier and empties the cache. */
    public void flush(NotifySessionChange notifier) {
        Map<ChatObject, Item> copy;
        synchronized (this) {
            copy = new LinkedHashMap<ChatObject, Item>(mPending);
            mPending.clear();
        }
        for (Map.Entry<ChatObject, Item> e : copy.entrySet()) {
            notifier.notifySessionChange(e.getValue().flag,
                    new AbstractMap.SimpleImmutableEntry<ChatObject, Item>(e.getKey(), e.getValue()));
        }
    }
}
