/*
 * Singleton that turns incoming IM chat messages into ring, vibration or status-bar alerts for the
 * logged-in account. For an ordinary chat message (category 0) it resolves the sender's uk id to a
 * uid, caching results in uidCache, and picks the peer to show: the contacter when the sender is
 * the current user, otherwise the sender. fetchUserAndNotify then loads that user and their chat
 * session to build the text, and notifyMessage throttles alerts with lastNotifyTime and
 * lastRingTime. isForeground, set through setForground, chooses between plain ring/vibrate and a
 * status-bar notification, and notifyUserIds gives each chat user a fixed notification slot that
 * showNotification and cancelNotification both look up.
 */
package com.baidu.android.imbclient.mgr;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.android.imbclient.entity.ChatUserInstance;
import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imbclient.utils.IMConfigUtils;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.IGetUidByUkListener;
import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.ChatSession;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.android.imsdk.chatuser.ChatUserManager;
import com.baidu.android.imsdk.chatuser.IGetUserListener;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.MsgNotifyActivity;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.TinyDB;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgNotifyManager {
    /**
     * When true, notifyMessage never posts a status-bar notification and can at most ring or
     * vibrate.
     */
    private boolean isForeground = false;
    /**
     * Replaced on every playRingtone call; the previous player, including the one built in the
     * constructor, is released first.
     */
    private MediaPlayer mediaPlayer = null;
    private NotificationManager notificationManager;
    private Vibrator vibrator = null;
    private AudioManager audioManager = null;

    private static MsgNotifyManager instance;

    /**
     * Keys come from notifyIdCounter and values are chat user ids; a user's position in this array
     * is used as both the notification id and the PendingIntent request code.
     */
    private SparseArray<Long> notifyUserIds = new SparseArray<>();
    /**
     * Incremented once per appended user and never reset, so keys rise strictly and
     * SparseArray.append stays in key order; starting at 0 makes each key equal its index.
     */
    private static int notifyIdCounter = 0;
    private static final int VIBRATE_DURATION = 500;

    /**
     * Minimum gap in milliseconds between notifications for a new one to alert; see ringDelay for
     * the fallback.
     */
    private long ringInterval = 2000;
    /**
     * Even in a steady stream of closely spaced messages, an alert is allowed again once this many
     * milliseconds have passed since the last ring.
     */
    private long ringDelay = 5 * 1000;
    /**
     * Both start at 0, so the first notification after launch always alerts, because the gap from
     * 0 is far above either threshold.
     */
    private long lastNotifyTime = 0;
    private long lastRingTime = 0;

    private TinyDB tinyDB;

    /**
     * Runs once, so the system services come from whichever context first reaches getInstance.
     */
    private MsgNotifyManager(Context context) {
        mediaPlayer = new MediaPlayer();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        tinyDB = InstanceUtils.getTinyDBInstance(context);
    }

    @SuppressLint("UseSparseArrays")
    Map<Long, String> uidCache = new HashMap<Long, String>();

    private String getUid(long ukId) {
        return uidCache.get(ukId);
    }

    private void putUid(long ukId, String uid) {
        uidCache.put(ukId, uid);
    }

    /**
     * Double-checked lazy creation; if no instance exists yet and context is null it returns null,
     * while once created any later call, even with a null context, returns the same instance.
     */
    public static MsgNotifyManager getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return instance;
            }
            synchronized (MsgNotifyManager.class) {
                if (instance == null) {
                    instance = new MsgNotifyManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Entry point for a batch of received messages; a null or empty list returns at once. Category
     * 0 goes to fetchUserAndNotify, category 2 with notify command 0 or 1 fetches the sender's
     * profile, and any other category or command is ignored.
     */
    public void handleMessage(final Context context,
            final ArrayList<ChatMsg> msgList) {
        if (msgList == null || msgList.size() <= 0) {
            return;
        }
        for (final ChatMsg msg : msgList) {
            int category = msg.getCategory();
            final long fromUser = msg.getFromUser();
            final long toUser = msg.getContacter();
            LogUtils.d1("category:" + category + ";fromUser:"
                    + fromUser + ",toUser=" + toUser);

            switch (category) {
            case 0:
                // A cached uid avoids the asynchronous lookup; a null result, meaning no cache
                // entry, falls through to AccountManager.
                final String uid = uidCache.get(msg.getFromUser());
                if (!TextUtils.isEmpty(uid)) {
                    LogUtils.d1("uid=" + uid + ",currentUid="
                            + LoginManager.getInstance().getUserId());
                    // If the sender's uid equals the logged-in user's, the message came from this
                    // account, so the other side (the contacter) is the one to show; e.g. uid "42"
                    // with current user "42" notifies about toUser.
                    if (TextUtils.equals(uid, LoginManager.getInstance()
                            .getUserId())) {
                        fetchUserAndNotify(context, toUser);
                    } else {
                        fetchUserAndNotify(context, fromUser);
                    }
                    break;
                }

                // Asynchronous lookup for a single uk id, so the callback reads only ukIdList[0];
                // the notify decision happens inside the callback, not in this loop.
                AccountManager.getUidByUk(context,
                        new long[] { msg.getFromUser() },
                        new IGetUidByUkListener() {

                            @Override
                            public void onGetUidByUkResult(int errorCode,
                                    String errMsg, long[] ukIdList,
                                    Map<Long, Long> ukIdtoUid) {
                                String uid = null;
                                // Each check must pass before a uid is taken; on any failure uid
                                // stays null, TextUtils.equals(null, currentUid) is false for a
                                // non-null current uid, and the sender is notified.
                                if (errorCode == 0 && ukIdList != null
                                        && ukIdtoUid != null && ukIdtoUid.get(ukIdList[0]) != null) {
                                    long ukId = ukIdList[0];
                                    uid = String.valueOf(ukIdtoUid.get(ukId));
                                    uidCache.put(ukId, uid);
                                }
                                LogUtils.d1("errorCode=" + errorCode
                                        + ",errMsg=" + errMsg + ",uid=" + uid
                                        + ",currentUid="
                                        + LoginManager.getInstance().getUserId());
                                if (TextUtils.equals(uid, LoginManager
                                        .getInstance().getUserId())) {
                                    fetchUserAndNotify(context, toUser);
                                } else {
                                    fetchUserAndNotify(context, fromUser);
                                }
                            }
                        });
                break;
            case 2:
                // Command messages are told apart by their notify command; each handled command
                // fetches the sender's profile asynchronously and acts only when errorCode is 0.
                int cmdCode = msg.getNotifyCmd();
                switch (cmdCode) {
                // 加好友请求
                case 0:
                    ChatUserManager.getUser(context, fromUser,
                            new IGetUserListener() {

                                @Override
                                public void onGetUserResult(int errorCode,
                                        ChatUser user) {
                                    if (errorCode == 0) {
                                        String name = user.getUserName();
                                        String content = String
                                                .format(context
                                                        .getString(R.string.bd_im_add_friend_request),
                                                        name);
                                        ChatUtils.getMsgContent(context, msg);
                                        doNothing();
                                    }
                                }
                            });
                    break;
                case 1:
                    ChatUserManager.getUser(context, fromUser,
                            new IGetUserListener() {

                                @Override
                                public void onGetUserResult(int errorCode,
                                        ChatUser user) {
                                    if (errorCode == 0) {
                                        Resources res = context.getResources();

                                        String content = res
                                                .getString(R.string.bd_im_add_friend_request);
                                        String name = user.getUserName();
                                        String.format(content, name);
                                        ChatUtils.getMsgContent(context, msg);
                                        doNothing();
                                    }
                                }
                            });
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Same routing as handleMessage, but without its null or empty guard: msgList must be
     * non-null, while an empty list just loops zero times.
     */
    private void dispatchMessages(final Context context,
            ArrayList<ChatMsg> msgList) {
        for (final ChatMsg msg : msgList) {
            int category = msg.getCategory();
            final long fromUser = msg.getFromUser();
            final long toUser = msg.getContacter();
            LogUtils.d1("category:" + category + ";fromUser:"
                    + fromUser + ",toUser=" + toUser);

            switch (category) {
            case 0:
                // A cache hit settles the peer at once; otherwise the uid is resolved
                // asynchronously below.
                final String uid = uidCache.get(msg.getFromUser());
                if (!TextUtils.isEmpty(uid)) {
                    LogUtils.d1("uid=" + uid + ",currentUid="
                            + LoginManager.getInstance().getUserId());
                    if (TextUtils.equals(uid, LoginManager.getInstance()
                            .getUserId())) {
                        fetchUserAndNotify(context, toUser);
                    } else {
                        fetchUserAndNotify(context, fromUser);
                    }
                    break;
                }

                AccountManager.getUidByUk(context,
                        new long[] { msg.getFromUser() },
                        new IGetUidByUkListener() {

                            @Override
                            public void onGetUidByUkResult(int errorCode,
                                    String errMsg, long[] ukIdList,
                                    Map<Long, Long> ukIdtoUid) {
                                String uid = null;
                                // On a failed or partial lookup uid stays null and the sender, not
                                // the contacter, is notified.
                                if (errorCode == 0 && ukIdList != null
                                        && ukIdtoUid != null && ukIdtoUid.get(ukIdList[0]) != null) {
                                    long ukId = ukIdList[0];
                                    uid = String.valueOf(ukIdtoUid.get(ukId));
                                    uidCache.put(ukId, uid);
                                }
                                LogUtils.d1("errorCode=" + errorCode
                                        + ",errMsg=" + errMsg + ",uid=" + uid
                                        + ",currentUid="
                                        + LoginManager.getInstance().getUserId());
                                if (TextUtils.equals(uid, LoginManager
                                        .getInstance().getUserId())) {
                                    fetchUserAndNotify(context, toUser);
                                } else {
                                    fetchUserAndNotify(context, fromUser);
                                }
                            }
                        });
                break;
            case 2:
                // Command messages: command 0 and command 1 each fetch the sender's profile; other
                // commands are ignored.
                int cmdCode = msg.getNotifyCmd();
                switch (cmdCode) {
                // 加好友请求
                case 0:
                    ChatUserManager.getUser(context, fromUser,
                            new IGetUserListener() {

                                @Override
                                public void onGetUserResult(int errorCode,
                                        ChatUser user) {
                                    if (errorCode == 0) {
                                        String name = user.getUserName();
                                        String content = String
                                                .format(context
                                                        .getString(R.string.bd_im_add_friend_request),
                                                        name);
                                        ChatUtils.getMsgContent(context, msg);
                                        doNothing();
                                    }
                                }
                            });
                    break;
                case 1:
                    ChatUserManager.getUser(context, fromUser,
                            new IGetUserListener() {

                                @Override
                                public void onGetUserResult(int errorCode,
                                        ChatUser user) {
                                    if (errorCode == 0) {
                                        Resources res = context.getResources();

                                        String content = res
                                                .getString(R.string.bd_im_add_friend_request);

                                        String name = user.getUserName();

                                        String.format(content, name);
                                        ChatUtils.getMsgContent(context, msg);
                                        doNothing();
                                    }
                                }
                            });
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Asynchronously loads the user, then reads their type-0 chat session to build the body;
     * nothing is shown when errorCode is non-zero.
     */
    private void fetchUserAndNotify(final Context context, long userId) {
        ChatUserManager.getUser(context, userId, new IGetUserListener() {
            @Override
            public void onGetUserResult(int errorCode, ChatUser user) {
                LogUtils.d1("errorCode:" + errorCode);
                if (errorCode == 0) {
                    String username = ChatUtils.getUserName(user);
                    ChatSession session = ChatMsgManager.getChatSession(
                            context, 0,
                            user.getUserId());
                    // The unread count decides the body: 0 shows just the last message, 5 is shown
                    // as "5" in the tips format, and anything from 99 up, since the test is < 99,
                    // shows "99+".
                    long unReadCount = session.getNewMsgSum();
                    String content;
                    if (unReadCount >= 1) {

                        String unReadStr = null;
                        if (unReadCount < 99) {
                            unReadStr = String.valueOf(unReadCount);
                        } else {
                            unReadStr = "99+";
                        }
                        content = String.format(
                                context.getResources().getString(
                                        R.string.bd_im_notify_tips_formatter),
                                unReadStr, session.getLastMsg());

                    } else {
                        content = session.getLastMsg();
                    }
                    LogUtils.d1("content is %s", content);
                    notifyMessage(context, username, content, user);
                }
            }
        });
    }

    /**
     * Handles a command message on its own, with the same two command cases and listener logic as
     * the category 2 branch in handleMessage.
     */
    private void handleNotifyCmd(final Context context, final ChatMsg msg,
            long fromUser) {
        final int cmdCode = msg.getNotifyCmd();
        switch (cmdCode) {
        // 加好友请求
        case 0:
            ChatUserManager.getUser(context, fromUser, new IGetUserListener() {

                @Override
                public void onGetUserResult(int errorCode, ChatUser user) {
                    if (errorCode == 0) {
                        String name = user.getUserName();
                        String content = String.format(
                                context.getString(R.string.bd_im_add_friend_request), name);
                        ChatUtils.getMsgContent(context, msg);
                        doNothing();
                    }
                }
            });
            break;
        case 1:
            ChatUserManager.getUser(context, fromUser, new IGetUserListener() {

                @Override
                public void onGetUserResult(int errorCode, ChatUser user) {
                    if (errorCode == 0) {
                        Resources res = context.getResources();

                        String content = res
                                .getString(R.string.bd_im_add_friend_request);
                        String name = user.getUserName();

                        String.format(content, name);
                        ChatUtils.getMsgContent(context, msg);
                        doNothing();
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    // -----------------------------------------------------------------------
    // notification
    private boolean shouldNotify() {
        // Throttle decision: alert when at least ringInterval has passed since the previous
        // notification, or at least ringDelay since the last alert. Example with 2000 and 5000: an
        // alert at t=0, messages at 1000, 2500 and 4000 stay silent because each gap is under 2000
        // ms and the ring gap is under 5000 ms, and one at 5100 alerts because 5100 ≥ 5000.
        long now = System.currentTimeMillis();
        long deltaTime = now - lastNotifyTime;
        long deltaRingTime = now - lastRingTime;
        boolean result = deltaTime >= ringInterval;
        if (!result) {
            result = deltaRingTime >= ringDelay;
        }
        LogUtils.d1("deltaTime=" + deltaTime + ",deltaRingTime="
                + deltaRingTime + ",result=" + result);
        // Every call moves lastNotifyTime, even a silent one, so a stream of messages spaced under
        // ringInterval keeps resetting the short gap and only ringDelay lets it alert.
        lastNotifyTime = now;
        if (result) {
            lastRingTime = now;
        }
        return result;
    }

    @SuppressLint("NewApi")
    private void notifyMessage(final Context context, String title,
            String content, ChatUser user) {
        // Same throttle rule as shouldNotify, computed inline; it updates lastNotifyTime and
        // lastRingTime the same way before branching.
        long now = System.currentTimeMillis();
        long deltaTime = now - lastNotifyTime;
        long deltaRingTime = now - lastRingTime;
        boolean result = deltaTime >= ringInterval;
        if (!result) {
            result = deltaRingTime >= ringDelay;
        }
        LogUtils.d1("deltaTime=" + deltaTime + ",deltaRingTime="
                + deltaRingTime + ",result=" + result);
        lastNotifyTime = now;
        if (result) {
            lastRingTime = now;
        }
        boolean alert = result;
        // In the foreground, ring and vibration are skipped when the user held by ChatUserInstance
        // has the same display name as this sender; a null user or null held user counts as
        // different. The throttle result must also allow an alert.
        if (isForeground) {
            if ((user == null || ChatUserInstance.getInstance().getIMChatUser() == null
                    || !ChatUserInstance.getInstance().getIMChatUser().getUserName()
                            .equals(ChatUtils.getUserName(user)))
                    && alert) {
                ZhiDaHelper.getNotifySettingMap(context);

                if (IMConfigUtils.getInstance(context).getRingTip()) {
                    playRingtone(context);
                }
                if (IMConfigUtils.getInstance(context).getVibrateTip()) {
                    vibrate();
                }
            }
        } else {
            // In the background with the notification-bar setting on, a status-bar notification is
            // posted; otherwise only ring or vibration are used, still subject to the throttle.
            if (IMConfigUtils.getInstance(context).getNotifycationBarTip()) {
                LogUtils.d1("title=%s, content=%s, userId=%d, user=%s",
                        title, content,
                        user != null ? user.getUserId() : "",
                        user != null ? ChatUtils.getUserName(user) : "null");
                // The intent opens MsgNotifyActivity with the user and display name as extras, so
                // tapping the notification can open that chat.
                Intent it = new Intent();
                it.setClass(context, MsgNotifyActivity.class);
                if (user != null) {
                    it.putExtra("user", user);
                    it.putExtra("user_name", ChatUtils.getUserName(user));
                }
                int id;
                // Finds or assigns the user's slot index. Example: empty array, user A is appended
                // and gets 0; then user B finds no match, the loop ends with id 1 equal to the old
                // size, and B is appended at 1; a later message from A finds index 0 again. This
                // branch reads user.getUserId(), so user must be non-null here.
                if (notifyUserIds.size() == 0) {
                    notifyUserIds.append(notifyIdCounter++, user.getUserId());
                    id = 0;
                } else {
                    for (id = 0; id < notifyUserIds.size(); id++) {
                        if (notifyUserIds.valueAt(id) == user.getUserId()) {
                            break;
                        }
                    }
                    if (id >= notifyUserIds.size()) {
                        notifyUserIds.append(notifyIdCounter++,
                                user.getUserId());
                    }
                }
                showNotification(context, it, title, user, content, id, alert);
            } else {
                if (alert) {
                    if (IMConfigUtils.getInstance(context).getRingTip()) {
                        playRingtone(context);
                    }
                    if (IMConfigUtils.getInstance(context).getVibrateTip()) {
                        vibrate();
                    }
                }
            }
        }
    }

    /**
     * One fixed 500 ms vibration, with no pattern or repeat.
     */
    private void vibrate() {
        vibrator.vibrate(VIBRATE_DURATION);
    }

    /**
     * Plays the system default notification sound on the notification stream, skipping playback
     * when that stream's volume is 0. Any error during setup or playback is logged and swallowed,
     * so a failed ring never blocks the notification path.
     */
    private void playRingtone(Context context) {
        Uri uri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            // Releasing the previous player first keeps a single MediaPlayer alive and stops any
            // sound still playing.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            LogUtils.e1("ring", e);
        }
    }

    private static void doNothing() {

    }

    /**
     * Builds a status-bar notification that cancels itself when tapped: NotificationCompat.Builder
     * on Lollipop and later, the legacy field-based Notification on older versions. It then posts
     * it under the user's slot index.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(Context context, Intent it, String title,
            ChatUser user, String content, int id, boolean alert) {
        ChatSession session = ChatMsgManager.getChatSession(context,
                0, user.getUserId());
        LogUtils.d1("chatSession iconUrl is %s", session.getIconUrl());
        LogUtils.d1("zhidahao msg is %s", ChatMsgManager.getNewMsgCount(context));
        // Using the slot index as the request code keeps each user's PendingIntent separate, so
        // different users' extras don't replace each other.
        PendingIntent pi = PendingIntent.getActivity(context, id, it,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.d1("LOLLIPOP");
            notification = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_launcher_v11)
                    .setWhen(System.currentTimeMillis()).setContentIntent(pi)
                    .build();
        } else {
            notification = new Notification();
            notification.icon = R.drawable.ic_launcher;
            notification.when = System.currentTimeMillis();
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notification.setLatestEventInfo(context, title, content, pi);
        }
        // Default sound and vibration are added only when the throttle allowed an alert; otherwise
        // the notification updates silently.
        if (alert) {
            applyDefaults(context, notification);
        }

        // Looks up the user's slot again so the notification id matches the request code chosen in
        // notifyMessage; a new message from the same user replaces that user's earlier
        // notification instead of stacking.
        for (int i = 0; i <= notifyUserIds.size(); i++) {
            if (notifyUserIds.valueAt(i) == user.getUserId()) {
                // sets the unread badge count on ROMs whose Notification has an extraNotification field
                try {
                    // The field and method are looked up by reflection; where they are missing,
                    // the exception is printed and the notification is still posted below without
                    // a count.
                    Field field = notification.getClass().getDeclaredField(
                            "extraNotification");
                    Object extraNotification = field.get(notification);
                    Method method = extraNotification.getClass()
                            .getDeclaredMethod("setMessageCount", int.class);
                    // The badge value is the session's unread sum narrowed to int.
                    method.invoke(extraNotification,
                            Long.valueOf(session.getNewMsgSum()).intValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notificationManager.notify(i, notification);
                break;
            }
        }
    }

    /**
     * Sound is set with plain assignment and vibration is ORed in, so the result is sound,
     * vibration, both, or unchanged when both settings are off.
     */
    private static void applyDefaults(Context context, Notification msg) {
        if (IMConfigUtils.getInstance(context).getRingTip()) {
            msg.defaults = Notification.DEFAULT_SOUND;
        }
        if (IMConfigUtils.getInstance(context).getVibrateTip()) {
            msg.defaults |= Notification.DEFAULT_VIBRATE;
        }
    }

    /**
     * Called from outside to report whether the app is in the foreground; it controls which branch
     * notifyMessage takes.
     */
    public void setForground(boolean isForeground) {
        this.isForeground = isForeground;
    }

    /**
     * Removes every notification this app posted; notifyUserIds is left as is, so users keep their
     * slot indexes.
     */
    public void cancelNotification() {
        notificationManager.cancelAll();
    }

    /**
     * Matches by key, which equals the index because keys are 0, 1, 2 in append order; when no
     * entry matches, i ends at the array size and that id is cancelled instead.
     */
    public void cancelNotification(Context context, long userId) {
        int i = 0;
        for (i = 0; i < notifyUserIds.size(); i++) {
            if (notifyUserIds.get(i) == userId) {
                break;
            }
        }
        notificationManager.cancel(i);
    }

}
