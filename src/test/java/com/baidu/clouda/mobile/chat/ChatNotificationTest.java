/*
 * Robolectric tests that have a customer send an IM message to the signed-in merchant's shop while
 * the main page is open, then check the one notification that results. settings saves notification
 * preferences through ZhiDaHelper before the message arrives. customerWrites opens the main page,
 * sends the message and waits for exactly one posted notification. tap replays the notification's
 * content intent through MsgNotifyActivity and returns the activity that MsgNotifyActivity starts
 * next. setUp starts the server and signs in the merchant, and tearDown stops the server, so every
 * test begins with no sessions and no notifications.
 */
package com.baidu.clouda.mobile.chat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.clouda.mobile.bundle.personal.ShortPwdActivity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.NotifySettingEntity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.MsgNotifyActivity;
import com.baidu.clouda.mobile.template.activity.TplSlidrChatActivity;
import com.baidu.clouda.mobile.utils.InstanceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ImApi;
import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.chat.ChatTestSupport.*;
import static org.junit.Assert.*;

/** A customer's message while no conversation is open raises a notification that opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationTest {
    /**
     * Customer user id that sends every message here; both tests check it as the ChatUser id
     * carried by the intent the tap starts.
     */
    private static final long CUSTOMER = 70004;

    @Before
    public void setUp() throws Exception {
        server();
        merchant();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Saves four entities by pairing tags[i] with checked[i]. The main switch and chat
     * notification are always on, so only sound and vibrate vary; settings(true, false) stores
     * sound on and vibrate off.
     */
    private static void settings(boolean sound, boolean vibrate) {
        List<NotifySettingEntity> list = new ArrayList<NotifySettingEntity>();
        int[] tags = {NotifySettingEntity.TYPE_MAIN_SWITCH, NotifySettingEntity.TYPE_CHAT_SOUND,
                NotifySettingEntity.TYPE_CHAT_VIBRATE, NotifySettingEntity.TYPE_CHAT_NOTIFICATION};
        boolean[] checked = {true, sound, vibrate, true};
        for (int i = 0; i < tags.length; i++) {
            NotifySettingEntity entity = new NotifySettingEntity();
            entity.notifyTag = tags[i];
            entity.notifyChecked = checked[i];
            list.add(entity);
        }
        ZhiDaHelper.saveDataToSharedPreference(app(), list);
    }

    /** The main page is open, the customer writes; returns the notification raised. */
    private static Notification customerWrites(String text) throws Exception {
        mainPage();
        ImApi.customerSends(APP, CUSTOMER, text);
        // The shadow manager records every posted notification, so the test can read them without
        // a status bar.
        final ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // The condition holds only while exactly one notification is posted, so the get(0) below
        // reads that one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.getAllNotifications().size() == 1;
            }
        });
        return notifications.getAllNotifications().get(0);
    }

    /** What tapping the notification starts, through MsgNotifyActivity. */
    private static Intent tap(Notification notification) throws Exception {
        // The content intent is a PendingIntent; its saved intent must name MsgNotifyActivity,
        // which decides where the tap leads. Once it is launched, the next started activity is the
        // page it forwarded to.
        Intent intent = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MsgNotifyActivity.class.getName(), intent.getComponent().getClassName());
        launch(intent);
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void notificationFollowsSettingsAndOpensTheConversation() throws Exception {
        settings(true, false);
        // sound and vibration come at most once per 2 s (wall clock) since the last message
        Thread.sleep(2100);
        Notification notification = customerWrites("还营业吗");
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("还营业吗"));
        // The value is DEFAULT_SOUND alone, with no DEFAULT_VIBRATE bit, because settings(true,
        // false) turned vibration off.
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults);

        Intent chat = tap(notification);
        assertEquals(TplSlidrChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(CUSTOMER, ((ChatUser) chat.getParcelableExtra("user")).getUserId());
    }

    @Test
    public void withTheLockOnTheTapGoesThroughTheLockScreen() throws Exception {
        // The lock is enabled, and the quick password mode "short" is stored under a key that
        // begins with 20001, the user merchant() signs in. Together they make the tap route to
        // ShortPwdActivity instead of the chat.
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(true);
        InstanceUtils.getTinyDBInstance(app()).putString("20001QUICK_PASSWORD_MODE", "short");
        Notification notification = customerWrites("在吗");

        Intent lock = tap(notification);
        assertEquals(ShortPwdActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen gets status 204 and the same customer's ChatUser in the "user" extra.
        assertEquals(204, lock.getIntExtra("status", 0));
        assertEquals(CUSTOMER, ((ChatUser) lock.getParcelableExtra("user")).getUserId());
    }
}
