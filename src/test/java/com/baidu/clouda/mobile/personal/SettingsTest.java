/*
 * Runs the settings drawer's pages from the main page reached through Personal.openMain: the
 * notification switches, the about page and the security page. Security tests turn the lock switch
 * on and open the short-password or gesture page that the security page starts for a result. They
 * enter a value twice and hand the result back with deliverResult. They then check the toast, the
 * mode key stored per user in TinyDB and the lock state. A reset runs the same page again, asking
 * for the old value first.
 */
package com.baidu.clouda.mobile.personal;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.clouda.mobile.bundle.personal.GestureActivity;
import com.baidu.clouda.mobile.bundle.personal.ShortPwdActivity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.utils.InstanceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings drawer's notification switches and the security page (lock, short password, gesture). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void notifySwitchIsSavedAndReadBack() throws Exception {
        Activity main = Personal.openMain("20001");
        Intent intent = Personal.drawer(main, R.id.message_notify_setting);
        assertEquals("raw_slidr_notify_setting", Personal.page(intent));
        Activity page = next();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.generalRecycler);
        assertEquals(4, list.getAdapter().getItemCount());   // main switch, chat title, sound, vibrate
        list.getChildAt(2).performClick();                    // the sound row
        idle();
        // Tapping the sound row stores key 1 as false and leaves key 2 true. After reopening, row
        // 2's switch is off and row 3's is on, so the map keys sit one below the row positions.
        assertFalse(ZhiDaHelper.getNotifySettingMap(app()).get(1));
        assertTrue(ZhiDaHelper.getNotifySettingMap(app()).get(2));

        // Finishing the page lets the next drawer tap build a fresh one that reads the saved
        // settings.
        page.finish();
        Personal.drawer(main, R.id.message_notify_setting);
        RecyclerView again = (RecyclerView) next().findViewById(R.id.generalRecycler);
        assertFalse(((CompoundButton) again.getChildAt(2).findViewById(R.id.itemSwitch)).isChecked());
        assertTrue(((CompoundButton) again.getChildAt(3).findViewById(R.id.itemSwitch)).isChecked());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity main = Personal.openMain("20001");
        assertEquals("raw_slidr_personal_about", Personal.page(Personal.drawer(main, R.id.about)));
        Activity about = next();
        // Both texts are searched for anywhere in the window's views, and the second one carries
        // the version.
        assertTrue(findText(about.getWindow().getDecorView(), "关于") != null);
        assertTrue(findText(about.getWindow().getDecorView(), "商家助手 1.0") != null);
    }

    private Activity openSecurity() throws Exception {
        Activity main = Personal.openMain("20001");
        assertEquals("raw_slidr_quick_pwd_setting", Personal.page(Personal.drawer(main, R.id.security_setting)));
        return next();
    }

    /** Launches what the page started for a result, as the system would. */
    private static Activity forResult(Activity caller) throws Exception {
        // Fails with a NullPointerException if the caller started nothing for a result.
        Intent intent = Shadows.shadowOf(caller).peekNextStartedActivityForResult().intent;
        return launch(intent);
    }

    @Test
    public void shortPasswordIsSetWithTheLockOnThenReset() throws Exception {
        Activity security = openSecurity();
        CompoundButton lockSwitch = (CompoundButton) security.findViewById(R.id.lockSwitch);
        assertFalse(lockSwitch.isChecked());
        // Turned on in code; idle lets the switch's listener finish before the short-password row
        // is tapped.
        lockSwitch.setChecked(true);
        idle();

        security.findViewById(R.id.shot_pwd_setting).performClick();
        idle();
        ShortPwdActivity pwd = (ShortPwdActivity) forResult(security);
        Personal.type(pwd, "1234");
        Personal.type(pwd, "1235");                            // confirm differs: back to 203
        assertEquals(getString(R.string.shortpwd_password_not_equal), Personal.tip(pwd));
        // Entry and confirm now match. The page finishes, and its result, delivered to the
        // security page, checks the short box, turns the lock on and stores "short" under the
        // user-prefixed mode key.
        Personal.type(pwd, "1234");
        Personal.type(pwd, "1234");
        assertTrue(pwd.isFinishing());
        deliverResult(security, pwd);
        assertEquals("数字密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) security.findViewById(R.id.check_short_pwd)).isChecked());
        assertTrue(CrmApplication.getInstance().getLockPatternUtils().isLockEnabled());
        assertEquals("short", InstanceUtils.getTinyDBInstance(app()).getString("20001QUICK_PASSWORD_MODE"));

        // Reset: the old password first, then the new one twice.
        security.findViewById(R.id.reset_pwd).performClick();
        idle();
        ShortPwdActivity reset = (ShortPwdActivity) forResult(security);
        // A wrong old code already costs a try and shows the same four-left tip as the lock; the
        // right one then leads to entering 5678 twice.
        Personal.type(reset, "9999");
        assertEquals("密码错误，还可以再输入4次", Personal.tip(reset));
        Personal.type(reset, "1234");
        Personal.type(reset, "5678");
        Personal.type(reset, "5678");
        assertTrue(reset.isFinishing());
        // Afterwards only the new code checks true.
        assertTrue(CrmApplication.getInstance().getLockPasswordUtils().checkPassword("5678"));
        assertFalse(CrmApplication.getInstance().getLockPasswordUtils().checkPassword("1234"));

        // The lock switch off turns the lock off.
        lockSwitch.setChecked(false);
        idle();
        assertFalse(CrmApplication.getInstance().getLockPatternUtils().isLockEnabled());
    }

    @Test
    public void gestureIsSetThenReset() throws Exception {
        Activity security = openSecurity();
        ((CompoundButton) security.findViewById(R.id.lockSwitch)).setChecked(true);
        idle();
        security.findViewById(R.id.gesture_setting).performClick();
        idle();
        GestureActivity create = (GestureActivity) forResult(security);
        android.view.View lock = create.findViewById(R.id.gesturepwd_create_lockview);
        // Three points fall below the minimum of four that the message is formatted with.
        drawPattern(lock, 0, 1, 2);                             // too short
        assertEquals(getString(R.string.lockpattern_recording_incorrect_too_short, 4),
                String.valueOf(((android.widget.TextView) create.findViewById(R.id.gesturepwd_create_text)).getText()));
        // The same four-point pattern drawn twice saves it.
        drawPattern(lock, 0, 1, 2, 5);
        drawPattern(lock, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
        deliverResult(security, create);
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) security.findViewById(R.id.check_gesture)).isChecked());
        assertEquals("gesture", InstanceUtils.getTinyDBInstance(app()).getString("20001QUICK_PASSWORD_MODE"));
        assertTrue(CrmApplication.getInstance().getLockPatternUtils().isLockEnabled());

        // Reset: draw the old pattern, then a new one twice.
        security.findViewById(R.id.reset_pwd).performClick();
        idle();
        GestureActivity reset = (GestureActivity) forResult(security);
        lock = reset.findViewById(R.id.gesturepwd_create_lockview);
        // The old pattern comes first, then 6, 7, 8, 5 twice, after which checkPattern accepts the
        // pattern built below.
        drawPattern(lock, 0, 1, 2, 5);
        drawPattern(lock, 6, 7, 8, 5);
        drawPattern(lock, 6, 7, 8, 5);
        assertTrue(reset.isFinishing());
        assertTrue(CrmApplication.getInstance().getLockPatternUtils().checkPattern(
                com.baidu.clouda.mobile.utils.LockPatternUtils.stringToPattern(new String(new byte[]{6, 7, 8, 5}, "UTF-8"))));
    }

    /**
     * Formats a string resource with its arguments, as used for the too-short message with 4.
     */
    private static String getString(int id, Object... args) {
        return app().getString(id, args);
    }
}
