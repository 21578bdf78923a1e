/*
 * Checks the quick-password lock over a main page held by an ActivityController, so tests can
 * pause, stop, restart and resume it. A lock is armed by saving a short password or a gesture and
 * turning the lock on. The return from the background is timed through the PRE_LOCKED_TIME key,
 * and the screen-off path through Robolectric's idle clock. Each lock intent is launched by hand
 * and digits or patterns are entered into it. Failures are counted per user in TinyDB, and the
 * sign-out after five failures is checked against LoginManager and the started activity.
 */
package com.baidu.clouda.mobile.personal;

import android.app.Activity;
import android.content.Intent;

import com.baidu.clouda.mobile.bundle.personal.GestureActivity;
import com.baidu.clouda.mobile.bundle.personal.ShortPwdActivity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.AccountBeginActivity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LockPatternUtils;
import com.baidu.clouda.mobile.utils.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The quick-password lock: after 2 h in the background, after the screen was off, and 5 failures. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7200000. Tests subtract a minute for the
     * no-lock case and add a second for the lock case.
     */
    private static final long TWO_HOURS = 7200000L;

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The main page under a controller, so a test can send it to the background and back. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> main(String uid) throws Exception {
        // Sets the same key, sign-in and disabled lock as Personal.openMain, but builds the start
        // page and the main page under controllers so the main page's lifecycle stays in the
        // test's hands.
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
        signIn(uid, "u" + uid, "用户" + uid);
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        final ActivityController<com.baidu.clouda.mobile.template.StartActivity> start =
                Robolectric.buildActivity(com.baidu.clouda.mobile.template.StartActivity.class).setup();
        // Waits until the start page has started the next page, then idles 2.1 s more so the start
        // page has finished, which the assertion checks.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        idleFor(2100);
        assertTrue(start.get().isFinishing());
        start.pause().stop().destroy();                          // the splash has finished: gone
        // The intent sent by the start page is built into a controller of the class it names,
        // which is why the unchecked cast is needed.
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    private static void shortPassword(String password) {
        // Turning the lock on is needed as well, since main() switched it off.
        CrmApplication.getInstance().getLockPasswordUtils().saveLockPassword(password, 0, false);
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(true);
    }

    /** Back from the background: the time it left is set back, as the wall clock does not move here. */
    private static Intent backAfter(ActivityController<Activity> main, long away) {
        // Idling runs whatever the stop posted before PRE_LOCKED_TIME is overwritten below, so the
        // set-back value is the one read on return.
        main.pause().stop();
        idle();
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(app());
        // Example: with away = TWO_HOURS + 1000, the stored time is 7201000 ms before now, just
        // over two hours, so resuming starts the lock page.
        tinyDB.putLong("PRE_LOCKED_TIME", System.currentTimeMillis() - away);
        main.restart().resume();
        idle();
        // This is null when resuming started nothing, which the under-two-hours case asserts.
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void twoHoursInBackgroundAsksTheShortPasswordAndCountsWrongInput() throws Exception {
        ActivityController<Activity> main = main("20001");
        shortPassword("1234");
        // Away for 7140000 ms, one minute short of two hours, nothing is started.
        assertNull(backAfter(main, TWO_HOURS - 60000));          // under 2 h: no lock
        Intent lock = backAfter(main, TWO_HOURS + 1000);
        assertEquals(ShortPwdActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(204, lock.getIntExtra("status", 0));
        assertEquals(503, lock.getIntExtra("type", 0));

        ShortPwdActivity pwd = launch(lock);
        // A wrong code leaves four tries. After two failures, the user-prefixed count is 2; the
        // right code finishes the page with RESULT_OK and sets the count back to 0.
        Personal.type(pwd, "0000");
        assertEquals("密码错误，还可以再输入4次", Personal.tip(pwd));
        Personal.type(pwd, "0001");
        assertEquals("密码错误，还可以再输入3次", Personal.tip(pwd));
        assertEquals(2, InstanceUtils.getTinyDBInstance(app()).getInt("20001shortpwd_fail_counts"));
        Personal.type(pwd, "1234");
        assertTrue(pwd.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pwd).getResultCode());
        assertEquals(0, InstanceUtils.getTinyDBInstance(app()).getInt("20001shortpwd_fail_counts"));
    }

    @Test
    public void screenOffForTwoHoursAsksTheGesture() throws Exception {
        ActivityController<Activity> main = main("20001");
        // Saves the pattern, switches to gesture mode and turns the lock on, which main() had
        // turned off.
        CrmApplication.getInstance().getLockPatternUtils().saveLockPattern(LockPatternUtils.stringToPattern(
                new String(new byte[]{0, 4, 8, 7}, "UTF-8")));
        CrmApplication.getInstance().getLockPatternUtils().setGestureModeInPreference();
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(true);

        // After screen-off, the lock waits on the idle clock. At two hours minus a minute nothing
        // has started; 61 s later the gesture page has.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(TWO_HOURS - 60000);
        assertNull(Shadows.shadowOf(app()).peekNextStartedActivity());
        idleFor(61000);
        Intent lock = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(GestureActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(200, lock.getIntExtra("status", 0));

        GestureActivity gesture = launch(lock);
        android.view.View view = gesture.findViewById(R.id.gesturepwd_create_lockview);
        android.widget.TextView text = (android.widget.TextView) gesture.findViewById(R.id.gesturepwd_create_text);
        drawPattern(view, 0, 1, 2, 5);                           // wrong
        assertEquals("密码错误，还可以再输入4次", String.valueOf(text.getText()));
        // Idles between draws so pending work on the lock view runs before the next pattern.
        idleFor(2100);
        drawPattern(view, 0, 1, 2, 5);
        assertEquals("密码错误，还可以再输入3次", String.valueOf(text.getText()));
        // a failure after the 30 s window (its start set back on the wall clock) counts as the first again
        InstanceUtils.getTinyDBInstance(app()).putLong(LoginManager.getInstance().getUserId() + "LoginTimeStarted",
                System.currentTimeMillis() - 31000);
        idleFor(2100);
        drawPattern(view, 0, 1, 2, 5);
        assertEquals("密码错误，还可以再输入4次", String.valueOf(text.getText()));
        idleFor(2100);
        // A pattern that finishes the page with RESULT_OK.
        drawPattern(view, 0, 4, 8, 7);
        assertTrue(gesture.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(gesture).getResultCode());

        // The screen back on within 2 h cancels the pending lock.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(60000);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling a full two hours after screen-on still starts nothing.
        idleFor(TWO_HOURS);
        assertNull(Shadows.shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void fiveFailuresSignTheUserOut() throws Exception {
        ActivityController<Activity> main = main("20001");
        shortPassword("1234");
        ShortPwdActivity pwd = launch(backAfter(main, TWO_HOURS + 1000));
        // Four wrong codes, "0000" to "0003", leave the user signed in. The fifth signs out,
        // starts the account start page and removes the saved password.
        for (int i = 0; i < 4; i++) {
            Personal.type(pwd, "000" + i);
        }
        assertTrue(LoginManager.getInstance().isLogin());
        Personal.type(pwd, "0009");
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals(AccountBeginActivity.class.getName(),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CrmApplication.getInstance().getLockPasswordUtils().savedPasswordExists());
    }

    @Test
    public void forgottenPasswordSignsOutWithTheFailuresCleared() throws Exception {
        ActivityController<Activity> main = main("20001");
        shortPassword("1234");
        ShortPwdActivity pwd = launch(backAfter(main, TWO_HOURS + 1000));
        // Two failures come first, so the check below shows that the forget path resets a count
        // that was 2, not one that was never set.
        Personal.type(pwd, "0000");
        Personal.type(pwd, "0001");
        assertEquals(2, InstanceUtils.getTinyDBInstance(app()).getInt("20001shortpwd_fail_counts"));
        pwd.findViewById(R.id.shortpwd_unlock_forget).performClick();
        idle();
        // The forget tap shows a dialog; its button is found by its text and clicked.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), "重新登录").performClick();
        idle();
        assertEquals(0, InstanceUtils.getTinyDBInstance(app()).getInt("20001shortpwd_fail_counts"));
        assertFalse(LoginManager.getInstance().isLogin());
        assertFalse(CrmApplication.getInstance().getLockPasswordUtils().savedPasswordExists());
        assertEquals(AccountBeginActivity.class.getName(),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
