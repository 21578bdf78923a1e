/*
 * Stand-in for the IM SDK's ChatMessageDBManager: messages and sessions in the SDK's SQLite
 * database, per ZhiDa app (appid). Messages of one conversation share (category, contacter);
 * the contacter is always the other party. msgId is one increasing sequence for the database.
 */
package com.baidu.android.imsdk.chatmessage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.android.imsdk.ChatObject;
import com.baidu.android.imsdk.chatmessage.ChatSession;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.android.imsdk.db.DBBase;
import com.baidu.android.imsdk.db.DBManager;
import com.baidu.android.imsdk.internal.IMConfigInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMessageDBManager extends DBBase {
    public interface ChatMessageDbOberser {
        void notifyDbChange();
    }

    /** The message types the chat screen can show; others are never handed out. */
    public static final String SHOWN_TYPES = "(0, 1, 2, 5, 6)";

    private static ChatMessageDBManager sInstance;

    private ChatMessageDBManager(Context context) {
        setContext(context);
    }

    public static ChatMessageDBManager getInstance(Context context) {
        synchronized (mSyncLock) {
            if (sInstance == null) {
                sInstance = new ChatMessageDBManager(context);
            }
            if (context != null) {
                sInstance.setContext(context);
            }
            return sInstance;
        }
    }

    public long currentAppid() {
        return IMConfigInternal.getInstance().getZhidaAppid(mContext);
    }

    // ---------------------------------------------------------------- messages

    public long nextMsgId() {
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            Cursor c = db.rawQuery("SELECT MAX(msgid) FROM messages", null);
            try {
                long max = c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
                return Math.max(max + 1, 1);
            } finally {
                c.close();
            }
        }
    }

    private static ContentValues values(long appid, ChatMsg msg) {
        ContentValues v = new ContentValues();
        v.put("appid", appid);
        v.put("msgid", msg.getMsgId());
        v.put("category", msg.getCategory());
        v.put("contacter", msg.getContacter());
        v.put("from_user", msg.getFromUser());
        v.put("type", msg.getMsgType());
        v.put("content", msg.getMsgContent());
        v.put("local_url", msg.getLocalUrl());
        v.put("time", msg.getMsgTime());
        v.put("status", msg.getStatus());
        v.put("readed", msg.getMsgReaded());
        v.put("clicked", msg.isClicked() ? 1 : 0);
        v.put("notify_cmd", msg.getNotifyCmd());
        v.put("paid", msg.getPaid());
        return v;
    }

    /** Stores a new message with the next msgId; sets rowId and msgId on it. Returns the rowId. */
    public long insertMessage(long appid, ChatMsg msg, long serverId) {
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            msg.setMsgId(nextMsgId());
            msg.setAppid(appid);
            ContentValues v = values(appid, msg);
            v.put("server_id", serverId);
            long rowId = db.insert("messages", null, v);
            msg.setRowId(rowId);
            return rowId;
        }
    }

    /** Writes the message back to its row (rowId). */
    public int updateMessage(ChatMsg msg) {
        synchronized (mSyncLock) {
            ContentValues v = values(msg.getAppid(), msg);
            v.remove("appid");
            return openDatabase().update("messages", v, "_id = ?", new String[] {String.valueOf(msg.getRowId())});
        }
    }

    public boolean hasMessage(long rowId) {
        synchronized (mSyncLock) {
            Cursor c = openDatabase().rawQuery("SELECT 1 FROM messages WHERE _id = ?",
                    new String[] {String.valueOf(rowId)});
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        }
    }

    public boolean hasServerMessage(long appid, long serverId) {
        if (serverId <= 0) {
            return false;
        }
        synchronized (mSyncLock) {
            Cursor c = openDatabase().rawQuery("SELECT 1 FROM messages WHERE appid = ? AND server_id = ?",
                    new String[] {String.valueOf(appid), String.valueOf(serverId)});
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        }
    }

    public void setStatus(long rowId, int status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        update("messages", "_id = ?", new String[] {String.valueOf(rowId)}, v);
    }

    public void setServerId(long rowId, long serverId) {
        ContentValues v = new ContentValues();
        v.put("server_id", serverId);
        update("messages", "_id = ?", new String[] {String.valueOf(rowId)}, v);
    }

    public int markClicked(long rowId, boolean clicked) {
        ContentValues v = new ContentValues();
        v.put("clicked", clicked ? 1 : 0);
        return update("messages", "_id = ?", new String[] {String.valueOf(rowId)}, v);
    }

    private static ChatMsg fromCursor(Cursor c) {
        ChatMsg msg = ChatMsg.newInstance(c.getInt(c.getColumnIndex("type")));
        msg.setRowId(c.getLong(c.getColumnIndex("_id")));
        msg.setAppid(c.getLong(c.getColumnIndex("appid")));
        msg.setMsgId(c.getLong(c.getColumnIndex("msgid")));
        msg.setCategory(c.getInt(c.getColumnIndex("category")));
        msg.setContacter(c.getLong(c.getColumnIndex("contacter")));
        msg.setFromUser(c.getLong(c.getColumnIndex("from_user")));
        msg.setMsgContent(c.getString(c.getColumnIndex("content")));
        msg.setLocalUrl(c.getString(c.getColumnIndex("local_url")));
        msg.setMsgTime(c.getLong(c.getColumnIndex("time")));
        msg.setStatus(c.getInt(c.getColumnIndex("status")));
        msg.setMsgReaded(c.getInt(c.getColumnIndex("readed")));
        msg.setIsClicked(c.getInt(c.getColumnIndex("clicked")) == 1);
        msg.setNotifyCmd(c.getInt(c.getColumnIndex("notify_cmd")));
        msg.setPaid(c.getLong(c.getColumnIndex("paid")));
        return msg;
    }

    /**
     * Messages of one conversation, oldest first. count > 0: the newest count (older than the
     * anchor when one is given); count < 0: the -count messages just older than the anchor.
     */
    public ArrayList<ChatMsg> fetchMessages(long appid, int category, long contacter, int count, ChatMsg anchor) {
        ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
        int limit = Math.abs(count);
        if (limit == 0) {
            return list;
        }
        StringBuilder where = new StringBuilder("appid = ? AND category = ? AND contacter = ? AND type IN "
                + SHOWN_TYPES);
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(appid));
        args.add(String.valueOf(category));
        args.add(String.valueOf(contacter));
        if (anchor != null) {
            where.append(" AND (msgid < ? OR (msgid = ? AND _id < ?))");
            args.add(String.valueOf(anchor.getMsgId()));
            args.add(String.valueOf(anchor.getMsgId()));
            args.add(String.valueOf(anchor.getRowId()));
        }
        synchronized (mSyncLock) {
            Cursor c = openDatabase().query("messages", null, where.toString(), args.toArray(new String[0]), null,
                    null, "msgid DESC, _id DESC", String.valueOf(limit));
            try {
                while (c.moveToNext()) {
                    list.add(fromCursor(c));
                }
            } finally {
                c.close();
            }
        }
        Collections.reverse(list);
        return list;
    }

    public ChatMsg getChatMsgByMsgId(long msgId) {
        synchronized (mSyncLock) {
            Cursor c = openDatabase().query("messages", null, "msgid = ? AND appid = ?",
                    new String[] {String.valueOf(msgId), String.valueOf(currentAppid())}, null, null, "_id DESC", "1");
            try {
                return c.moveToFirst() ? fromCursor(c) : null;
            } finally {
                c.close();
            }
        }
    }

    private String[] convArgs(long appid, ChatObject o) {
        return new String[] {String.valueOf(appid), String.valueOf(o.getCategory()), String.valueOf(o.getContacter())};
    }

    private static final String CONV = "appid = ? AND category = ? AND contacter = ?";

    public int deleteMsgBatch(ChatObject chatObject, long[] msgIds) {
        if (chatObject == null || msgIds == null || msgIds.length == 0) {
            return 0;
        }
        String[] conv = convArgs(currentAppid(), chatObject);
        String[] args = new String[conv.length + msgIds.length];
        System.arraycopy(conv, 0, args, 0, conv.length);
        for (int i = 0; i < msgIds.length; i++) {
            args[conv.length + i] = String.valueOf(msgIds[i]);
        }
        int n = delete("messages", CONV + " AND msgid IN (" + makePlaceholders(msgIds.length) + ")", args);
        if (n > 0) {
            refreshSessionLastMsg(currentAppid(), chatObject.getCategory(), chatObject.getContacter());
        }
        return n;
    }

    public int setMsgRead(ChatObject chatObject, long msgId) {
        if (chatObject == null) {
            return 0;
        }
        ContentValues v = new ContentValues();
        v.put("readed", 1);
        String[] conv = convArgs(currentAppid(), chatObject);
        int n = update("messages", CONV + " AND msgid = ? AND readed = 0",
                new String[] {conv[0], conv[1], conv[2], String.valueOf(msgId)}, v);
        if (n > 0) {
            recountUnread(currentAppid(), chatObject.getCategory(), chatObject.getContacter());
        }
        return n;
    }

    public int deleteAllMsgWithMsgid(ChatObject chatObject, long maxMsgId) {
        if (chatObject == null) {
            return 0;
        }
        String[] conv = convArgs(currentAppid(), chatObject);
        int n = delete("messages", CONV + " AND msgid <= ?", new String[] {conv[0], conv[1], conv[2],
                String.valueOf(maxMsgId)});
        if (n > 0) {
            refreshSessionLastMsg(currentAppid(), chatObject.getCategory(), chatObject.getContacter());
        }
        return n;
    }

    public boolean setAllMsgReadWithMsgid(ChatObject chatObject, long maxMsgId) {
        if (chatObject == null) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("readed", 1);
        String[] conv = convArgs(currentAppid(), chatObject);
        int n = update("messages", CONV + " AND msgid <= ? AND readed = 0", new String[] {conv[0], conv[1], conv[2],
                String.valueOf(maxMsgId)}, v);
        if (n > 0) {
            recountUnread(currentAppid(), chatObject.getCategory(), chatObject.getContacter());
        }
        return n > 0;
    }

    /** Marks every message of the conversation read and the session's unread count 0. */
    public boolean setAllMsgRead(long appid, int category, long contacter) {
        ContentValues v = new ContentValues();
        v.put("readed", 1);
        String[] args = {String.valueOf(appid), String.valueOf(category), String.valueOf(contacter)};
        update("messages", CONV + " AND readed = 0", args, v);
        ContentValues s = new ContentValues();
        s.put("unread", 0);
        return update("sessions", CONV, args, s) > 0;
    }

    public int deleteUnknownTypes() {
        return delete("messages", "category = 0 AND type NOT IN " + SHOWN_TYPES, null);
    }

    // ---------------------------------------------------------------- sessions

    private void recountUnread(long appid, int category, long contacter) {
        synchronized (mSyncLock) {
            String[] args = {String.valueOf(appid), String.valueOf(category), String.valueOf(contacter)};
            Cursor c = openDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE " + CONV
                    + " AND readed = 0 AND from_user = contacter", args);
            long n = 0;
            try {
                if (c.moveToFirst()) {
                    n = c.getLong(0);
                }
            } finally {
                c.close();
            }
            ContentValues v = new ContentValues();
            v.put("unread", n);
            update("sessions", CONV, args, v);
        }
    }

    /** After deletions: the session shows the newest message left (or nothing). */
    private void refreshSessionLastMsg(long appid, int category, long contacter) {
        ArrayList<ChatMsg> last = fetchMessages(appid, category, contacter, 1, null);
        ContentValues v = new ContentValues();
        if (last.isEmpty()) {
            v.put("last_msg", "");
        } else {
            v.put("last_msg", last.get(0).getRecommendDescription());
            v.put("last_time", last.get(0).getMsgTime());
        }
        update("sessions", CONV, new String[] {String.valueOf(appid), String.valueOf(category),
                String.valueOf(contacter)}, v);
        recountUnread(appid, category, contacter);
    }

    /**
     * Puts a message into its session (created if missing, shown again if hidden): last
     * message, time, and one more unread when incoming.
     */
    public void updateSessionWithMsg(long appid, ChatMsg msg, boolean incoming) {
        synchronized (mSyncLock) {
            SQLiteDatabase db = openDatabase();
            String[] args = {String.valueOf(appid), String.valueOf(msg.getCategory()),
                    String.valueOf(msg.getContacter())};
            ChatUser user = DBManager.getInstance(mContext).getUser(msg.getContacter());
            ChatSession old = getSessionRow(appid, msg.getCategory(), msg.getContacter());
            ContentValues v = new ContentValues();
            v.put("appid", appid);
            v.put("category", msg.getCategory());
            v.put("contacter", msg.getContacter());
            if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                v.put("name", user.getUserName());
            }
            if (user != null && !TextUtils.isEmpty(user.getIconUrl())) {
                v.put("icon", user.getIconUrl());
            }
            v.put("last_msg", msg.getRecommendDescription());
            v.put("last_time", msg.getMsgTime());
            v.put("hidden", 0);
            long unread = old == null ? 0 : old.getNewMsgSum();
            v.put("unread", incoming ? unread + 1 : unread);
            if (old == null) {
                db.insert("sessions", null, v);
            } else {
                db.update("sessions", v, CONV, args);
            }
        }
    }

    public int updateSessionInfo(ChatObject chatObject, String name, String icon) {
        ContentValues v = new ContentValues();
        if (name != null) {
            v.put("name", name);
        }
        if (icon != null) {
            v.put("icon", icon);
        }
        if (v.size() == 0) {
            return 0;
        }
        return update("sessions", CONV, convArgs(currentAppid(), chatObject), v);
    }

    private ChatSession sessionFromCursor(Cursor c) {
        ChatSession s = new ChatSession();
        s.setCategory(c.getInt(c.getColumnIndex("category")));
        s.setContacter(c.getLong(c.getColumnIndex("contacter")));
        s.setName(c.getString(c.getColumnIndex("name")));
        s.setIconUrl(c.getString(c.getColumnIndex("icon")));
        s.setLastMsg(c.getString(c.getColumnIndex("last_msg")));
        s.setLastMsgTime(c.getLong(c.getColumnIndex("last_time")));
        s.setNewMsgSum(c.getLong(c.getColumnIndex("unread")));
        s.setWeight(c.getInt(c.getColumnIndex("weight")));
        return s;
    }

    /** Fills a missing name or icon from the stored user. */
    private ChatSession withUser(ChatSession s) {
        if (s == null || (!TextUtils.isEmpty(s.getName()) && !TextUtils.isEmpty(s.getIconUrl()))) {
            return s;
        }
        ChatUser user = DBManager.getInstance(mContext).getUser(s.getContacter());
        if (TextUtils.isEmpty(s.getName())) {
            s.setName(user != null && !TextUtils.isEmpty(user.getUserName()) ? user.getUserName()
                    : String.valueOf(s.getContacter()));
        }
        if (TextUtils.isEmpty(s.getIconUrl()) && user != null) {
            s.setIconUrl(user.getIconUrl());
        }
        if (s.getLastMsg() == null) {
            s.setLastMsg("");
        }
        return s;
    }

    private ChatSession getSessionRow(long appid, int category, long contacter) {
        synchronized (mSyncLock) {
            Cursor c = openDatabase().query("sessions", null, CONV, new String[] {String.valueOf(appid),
                    String.valueOf(category), String.valueOf(contacter)}, null, null, null);
            try {
                return c.moveToFirst() ? sessionFromCursor(c) : null;
            } finally {
                c.close();
            }
        }
    }

    public ChatSession getSession(long appid, int category, long contacter) {
        return withUser(getSessionRow(appid, category, contacter));
    }

    /** Visible sessions of the app, newest first. */
    public ArrayList<ChatSession> getSessions(long appid, int offset, int limit) {
        ArrayList<ChatSession> list = new ArrayList<ChatSession>();
        synchronized (mSyncLock) {
            Cursor c = openDatabase().query("sessions", null, "appid = ? AND hidden = 0",
                    new String[] {String.valueOf(appid)}, null, null, "weight DESC, last_time DESC",
                    limit > 0 ? Math.max(offset, 0) + "," + limit : null);
            try {
                while (c.moveToNext()) {
                    list.add(sessionFromCursor(c));
                }
            } finally {
                c.close();
            }
        }
        for (ChatSession s : list) {
            withUser(s);
        }
        return list;
    }

    public boolean deleteSession(long appid, int category, long contacter) {
        String[] args = {String.valueOf(appid), String.valueOf(category), String.valueOf(contacter)};
        delete("messages", CONV, args);
        return delete("sessions", CONV, args) > 0;
    }

    public int hideAllSessions(long appid) {
        ContentValues v = new ContentValues();
        v.put("hidden", 1);
        return update("sessions", "appid = ?", new String[] {String.valueOf(appid)}, v);
    }

    public int getUnreadTotal(long appid) {
        synchronized (mSyncLock) {
            Cursor c = openDatabase().rawQuery("SELECT SUM(unread) FROM sessions WHERE appid = ? AND hidden = 0",
                    new String[] {String.valueOf(appid)});
            try {
                return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }
}
