/*
 * Stand-in for the IM SDK's ChatMsgManagerImpl: the listeners, sending (store, POST to the IM
 * server stand-in at IM_SERVER + "/im/send", report), receiving (receiveFromServer: the server
 * stand-in hands customer messages over in-process; syncFromServer pulls what arrived while the
 * app was signed out or on another ZhiDa app) and the session notifications.
 */
package com.baidu.android.imsdk.chatmessage;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.imsdk.ChatObject;
import com.baidu.android.imsdk.ChatSessionChangeNotifier;
import com.baidu.android.imsdk.account.AccountManagerImpl;
import com.baidu.android.imsdk.chatmessage.db.ChatMessageDBManager;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatuser.ChatUserManager;
import com.baidu.android.imsdk.db.DBManager;
import com.baidu.android.imsdk.internal.BaseManager;
import com.baidu.android.imsdk.utils.LogUtils;
import com.baidu.android.imsdk.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatMsgManagerImpl {
    private static final String TAG = "ChatMsgManagerImpl";

    /** The IM server's part of the server stand-in (stubs/standin/ImApi). */
    public static final String IM_SERVER = System.getProperty("imsdk.server", "http://im.example");

    private static ChatMsgManagerImpl sInstance;

    private final Context mContext;
    private final int mGeneration;
    private final List<IMessageReceiveListener> mReceiveListeners = new ArrayList<IMessageReceiveListener>();
    private final List<IChatSessionChangeListener> mSessionListeners = new ArrayList<IChatSessionChangeListener>();
    private final List<IDialogSyncListener> mDialogSyncListeners = new ArrayList<IDialogSyncListener>();
    private final List<IMessageSyncListener> mMessageSyncListeners = new ArrayList<IMessageSyncListener>();
    private final Object mReceiveLock = new Object();

    private ChatMsgManagerImpl(Context context, int generation) {
        mContext = context;
        mGeneration = generation;
    }

    public static synchronized ChatMsgManagerImpl getInstance(Context context) {
        Context app = BaseManager.getAppContext(context);
        int gen = BaseManager.generation();
        if (sInstance == null || sInstance.mGeneration != gen) {
            sInstance = new ChatMsgManagerImpl(app, gen);
        }
        return sInstance;
    }

    public static Context getAppContext() {
        return BaseManager.getAppContext(null);
    }

    public static String getTag() {
        return TAG;
    }

    private ChatMessageDBManager db() {
        return ChatMessageDBManager.getInstance(mContext);
    }

    private AccountManagerImpl account() {
        return AccountManagerImpl.getInstance(mContext);
    }

    private long appid() {
        return account().getAppid();
    }

    // ---------------------------------------------------------------- listeners (set semantics)

    private static <T> void addOnce(List<T> list, T item) {
        synchronized (list) {
            if (item != null && !list.contains(item)) {
                list.add(item);
            }
        }
    }

    private static <T> void remove(List<T> list, T item) {
        synchronized (list) {
            list.remove(item);
        }
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<T>(list);
        }
    }

    public void registerMessageReceiveListener(IMessageReceiveListener l) {
        addOnce(mReceiveListeners, l);
    }

    public void unregisterMessageReceiveListener(IMessageReceiveListener l) {
        remove(mReceiveListeners, l);
    }

    public void registerChatSessionListener(IChatSessionChangeListener l) {
        addOnce(mSessionListeners, l);
    }

    public void unregisterChatSessionListener(IChatSessionChangeListener l) {
        remove(mSessionListeners, l);
    }

    /** A snapshot; removing through its iterator does not touch the registrations. */
    public static List<IChatSessionChangeListener> getSessionChangeListeners(ChatMsgManagerImpl impl) {
        return copy(impl.mSessionListeners);
    }

    public static List<IDialogSyncListener> getDialogSyncListeners(ChatMsgManagerImpl impl) {
        return copy(impl.mDialogSyncListeners);
    }

    public static List<IMessageSyncListener> getMessageSyncListeners(ChatMsgManagerImpl impl) {
        return copy(impl.mMessageSyncListeners);
    }

    public static ChatObject getChatObject(ChatMsgManagerImpl impl, int category, long contacter, long paid) {
        return new ChatObject(impl.mContext, category, contacter, paid);
    }

    /** Hands received messages to the receive listeners on the main looper (type 1 for a sync batch). */
    public static void deliverMessages(ChatMsgManagerImpl impl, final ArrayList<ChatMsg> msgs, boolean syncBatch) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        final int receiveType = syncBatch ? 1 : 0;
        final List<IMessageReceiveListener> listeners = copy(impl.mReceiveListeners);
        BaseManager.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (IMessageReceiveListener l : listeners) {
                    l.onReceiveMessage(0, receiveType, new ArrayList<ChatMsg>(msgs));
                }
            }
        });
    }

    /** Tells the session listeners (on the main looper) about every session changed since the last call. */
    public void triggerChatSessionChangerCallBack() {
        BaseManager.runOnMain(new Runnable() {
            @Override
            public void run() {
                ChatSessionChangeCache.getInstance(mContext).flush(new ChatSessionChangeNotifier(ChatMsgManagerImpl.this));
            }
        });
    }

    /** Queues the current state of one session for the session listeners and triggers them. */
    public void notifySessionChanged(int category, long contacter) {
        ChatSession session = getChatSession(category, contacter);
        if (session == null) {
            return;
        }
        ChatSessionChangeCache.getInstance(mContext).put(getChatObject(this, category, contacter, -1), session, 1);
        triggerChatSessionChangerCallBack();
    }

    private void notifySessionDeleted(int category, long contacter) {
        ChatSessionChangeCache.getInstance(mContext).put(getChatObject(this, category, contacter, -1), null, 2);
        triggerChatSessionChangerCallBack();
    }

    // ---------------------------------------------------------------- reading

    public ArrayList<ChatMsg> fetchMessageSync(int category, long contacter, int count, ChatMsg anchor) {
        return db().fetchMessages(appid(), category, contacter, count, anchor);
    }

    public ArrayList<ChatSession> getChatRecords(int offset, int count) {
        return db().getSessions(appid(), offset, count);
    }

    /** The session with a contact; for a known user with no session yet, an empty one. */
    public ChatSession getChatSession(int category, long contacter) {
        ChatSession s = db().getSession(appid(), category, contacter);
        if (s == null && DBManager.getInstance(mContext).getUser(contacter) != null) {
            com.baidu.android.imsdk.chatuser.ChatUser u = DBManager.getInstance(mContext).getUser(contacter);
            s = new ChatSession(category, contacter,
                    TextUtils.isEmpty(u.getUserName()) ? String.valueOf(contacter) : u.getUserName(), u.getIconUrl());
            s.setLastMsg("");
        }
        return s;
    }

    public int getNewMsgCount() {
        return db().getUnreadTotal(appid());
    }

    // ---------------------------------------------------------------- changing

    public boolean setAllMsgRead(int category, long contacter) {
        ChatSession before = db().getSession(appid(), category, contacter);
        boolean done = db().setAllMsgRead(appid(), category, contacter);
        if (before != null && before.getNewMsgSum() > 0) {
            notifySessionChanged(category, contacter);
        }
        return done;
    }

    public int setMsgRead(int category, long contacter, long msgId) {
        int n = db().setMsgRead(getChatObject(this, category, contacter, -1), msgId);
        if (n > 0) {
            notifySessionChanged(category, contacter);
        }
        return n;
    }

    public void markMsgClicked(ChatMsg msg) {
        if (msg == null) {
            return;
        }
        msg.setIsClicked(true);
        db().markClicked(msg.getRowId(), true);
    }

    public boolean deleteChatSession(ChatSession session) {
        if (session == null) {
            return false;
        }
        boolean done = db().deleteSession(appid(), session.getCategory(), session.getContacter());
        if (done) {
            notifySessionDeleted(session.getCategory(), session.getContacter());
        }
        return done;
    }

    public void hideAllChatSession() {
        db().hideAllSessions(appid());
    }

    // ---------------------------------------------------------------- sending

    /**
     * Stores the message (new rowId and msgId, status 1), updates its session, then posts it to
     * the IM server stand-in off the main thread; the listener gets (0, msg) with status 0, or
     * (1001, msg) with status 2, on the main looper. msg is the same instance the caller gave.
     */
    public void sendMessage(final ChatMsg msg, final ISendMessageListener listener) {
        if (msg == null) {
            if (listener != null) {
                BaseManager.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSendMessageResult(1005, null);
                    }
                });
            }
            return;
        }
        final long appid = appid();
        final long ownUk = account().getUK();
        final boolean loggedIn = account().isLogin();
        if (msg.getFromUser() == 0) {
            msg.setFromUser(ownUk);
        }
        if (msg.getMsgTime() <= 0) {
            msg.setMsgTime(System.currentTimeMillis() / 1000);
        }
        msg.setStatus(1);
        msg.setMsgReaded(1);
        msg.setAppid(appid);
        if (msg.getRowId() > 0 && db().hasMessage(msg.getRowId())) {
            db().updateMessage(msg);
        } else {
            db().insertMessage(appid, msg, 0);
        }
        final long contacter = msg.getContacter();
        final boolean knownUser = DBManager.getInstance(mContext).getUser(contacter) != null;
        if (!knownUser) {
            DBManager.getInstance(mContext).saveUser(contacter, 0, "", "", false);
        }
        db().updateSessionWithMsg(appid, msg, false);
        notifySessionChanged(msg.getCategory(), contacter);

        final long rowId = msg.getRowId();
        final String body = sendBody(appid, ownUk, msg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!knownUser) {
                    ChatUserManager.fetchUserFromServer(mContext, contacter);
                }
                long serverId = 0;
                if (loggedIn) {
                    String answer = Utility.httpText("POST", IM_SERVER + "/im/send", "application/json; charset=utf-8",
                            body);
                    try {
                        JSONObject json = answer == null ? null : new JSONObject(answer);
                        if (json != null && json.optInt("error_code", -1) == 0) {
                            serverId = json.optLong("server_id", 1);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "send answer", e);
                    }
                }
                final int status = serverId > 0 ? 0 : 2;
                db().setStatus(rowId, status);
                if (serverId > 0) {
                    db().setServerId(rowId, serverId);
                }
                BaseManager.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        msg.setStatus(status);
                        if (listener != null) {
                            listener.onSendMessageResult(status == 0 ? 0 : 1001, msg);
                        }
                        notifySessionChanged(msg.getCategory(), contacter);
                    }
                });
            }
        }, "imsdk-send").start();
    }

    private String sendBody(long appid, long ownUk, ChatMsg msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("appid", appid);
            json.put("uid", account().getUid());
            json.put("from_uk", ownUk);
            json.put("to_uk", msg.getContacter());
            json.put("category", msg.getCategory());
            json.put("type", msg.getMsgType());
            json.put("content", msg.getMsgContent() == null ? "" : msg.getMsgContent());
            json.put("time", msg.getMsgTime());
            json.put("msgid", msg.getMsgId());
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    // ---------------------------------------------------------------- receiving

    /**
     * Entry point of the server stand-in (in-process hand-over) and of the sync: stores the
     * customer messages addressed to the current ZhiDa app, then (main looper) tells the receive
     * listeners, then the session listeners. Each message is a JSON object {server_id, appid,
     * category, type, from_uk, from_uid, from_name, from_icon, content, time[, notify_cmd]}.
     * Messages for another app, or while signed out, stay on the server for the next sync.
     * Returns how many were stored.
     */
    public static int receiveFromServer(JSONArray messages, boolean syncBatch) {
        Context app = BaseManager.getAppContext(null);
        if (app == null || messages == null) {
            return 0;
        }
        return getInstance(app).receive(messages, syncBatch);
    }

    private int receive(JSONArray messages, boolean syncBatch) {
        final ArrayList<ChatMsg> stored = new ArrayList<ChatMsg>();
        final Set<Long> contacters = new LinkedHashSet<Long>();
        synchronized (mReceiveLock) {
            if (!account().isLogin()) {
                return 0;
            }
            long appid = appid();
            long lastSeen = Utility.readLongData(mContext, "im_sync_" + appid, 0);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.optJSONObject(i);
                if (m == null || m.optLong("appid", -1) != appid) {
                    continue;
                }
                long serverId = m.optLong("server_id", 0);
                if (db().hasServerMessage(appid, serverId)) {
                    continue;
                }
                long from = m.optLong("from_uk", 0);
                if (from == 0 || from == account().getUK()) {
                    continue;
                }
                DBManager.getInstance(mContext).saveUser(from, m.optLong("from_uid", 0), m.optString("from_name", ""),
                        m.optString("from_icon", ""), m.optInt("anonymous", 0) == 1);
                ChatMsg msg = ChatMsg.newInstance(m.optInt("type", 0));
                msg.setCategory(m.optInt("category", 0));
                msg.setContacter(from);
                msg.setFromUser(from);
                msg.setMsgContent(m.optString("content", ""));
                long time = m.optLong("time", 0);
                msg.setMsgTime(time > 0 ? time : System.currentTimeMillis() / 1000);
                msg.setStatus(0);
                msg.setMsgReaded(0);
                msg.setNotifyCmd(m.optInt("notify_cmd", -1));
                db().insertMessage(appid, msg, serverId);
                db().updateSessionWithMsg(appid, msg, true);
                stored.add(msg);
                contacters.add(from);
                lastSeen = Math.max(lastSeen, serverId);
            }
            if (syncBatch) {
                // only a sync moves the mark: a live message may overtake older ones still on the server
                Utility.writeLongData(mContext, "im_sync_" + appid, lastSeen);
            }
        }
        if (!stored.isEmpty()) {
            final int category0 = stored.get(0).getCategory();
            final Map<Long, Integer> categories = new HashMap<Long, Integer>();
            for (ChatMsg m : stored) {
                categories.put(m.getContacter(), m.getCategory());
            }
            deliverMessages(this, stored, syncBatch);
            BaseManager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (long c : contacters) {
                        Integer cat = categories.get(c);
                        notifySessionChanged(cat == null ? category0 : cat, c);
                    }
                }
            });
        }
        return stored.size();
    }

    /** Pulls the messages the server holds for the current app since the last one seen. Off the main thread. */
    public void syncFromServer() {
        if (!account().isLogin()) {
            return;
        }
        long appid = appid();
        long after = Utility.readLongData(mContext, "im_sync_" + appid, 0);
        String answer = Utility.httpText("GET", IM_SERVER + "/im/sync?appid=" + appid + "&uk=" + account().getUK()
                + "&after=" + after, null, null);
        if (answer == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(answer);
            if (json.optInt("error_code", -1) == 0) {
                receive(json.optJSONArray("messages"), true);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "sync", e);
        }
    }

    // ---------------------------------------------------------------- upload urls

    /**
     * Asks the server stand-in for an upload place: put_url (PUT the file there) and get_url
     * (where it is served afterwards). The listener hears the result on the main looper.
     */
    public void genBosObjectUrl(final String filePath, final String contentType, final String fileName,
            final IGenBosObjectUrlListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = !TextUtils.isEmpty(fileName) ? fileName
                        : filePath == null ? "file" : new File(filePath).getName();
                String type = TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType;
                int code = 1001;
                String msg = "Network error!";
                String auth = null;
                String date = null;
                final Map<String, String> urls = new HashMap<String, String>();
                try {
                    String answer = Utility.httpText("GET", IM_SERVER + "/im/bos/gen?content_type="
                            + URLEncoder.encode(type, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8")
                            + "&uk=" + account().getUK(), null, null);
                    if (answer != null) {
                        JSONObject json = new JSONObject(answer);
                        code = json.optInt("error_code", 1001);
                        msg = code == 0 ? "Sucess!" : json.optString("error_msg", "Server error!");
                        auth = json.optString("authorization", "");
                        date = json.optString("x_bce_date", "");
                        if (code == 0) {
                            urls.put("put_url", json.getString("put_url"));
                            urls.put("get_url", json.getString("get_url"));
                        }
                    }
                } catch (Exception e) {
                    code = 1001;
                    msg = "Network error!";
                }
                final int fCode = code;
                final String fMsg = msg;
                final String fAuth = auth;
                final String fDate = date;
                if (listener != null) {
                    BaseManager.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGenBosObjectUrlListener(fCode, fMsg, fAuth, fDate, urls);
                        }
                    });
                }
            }
        }, "imsdk-bos").start();
    }
}
