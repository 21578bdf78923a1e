/*
 * Robolectric tests of where StartActivity leads at launch, each run against StandInServer, which
 * is started in setUp and stopped in tearDown. Both tests set the extra_frist_login flag in TinyDB
 * first. One expects AccountBeginActivity after the splash and a LoginManager listener that hears
 * the sign-in. The other signs in beforehand, disables the lock pattern and expects
 * TplGeneralActivity to be started.
 */
package com.baidu.clouda.mobile;

import android.app.Activity;

import com.baidu.clouda.mobile.login.ILoginChannel;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.AccountBeginActivity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.StartActivity;
import com.baidu.clouda.mobile.template.activity.TplGeneralActivity;
import com.baidu.clouda.mobile.utils.InstanceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;

/**
 * Start routing: a second start skips the guide to the sign-in, whose success reaches the
 * registered login listeners; a signed-in user without the lock and with one shop goes from the
 * splash straight to the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void secondStartSkipsGuide() throws Exception {
        // With this flag stored as true, the test expects the splash to route to the sign-in entry
        // rather than the guide.
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
        launch(StartActivity.class);
        // Advances 2100 ms so the splash's delayed routing has run before the started activity is
        // read.
        idleFor(2100);
        Activity next = next();
        assertEquals(AccountBeginActivity.class, next.getClass());

        // A one-element array lets the anonymous listener record what it heard: success stores the
        // uid, failure the message, so a failed sign-in shows its error text in the assertion.
        final String[] heard = new String[1];
        LoginManager.getInstance().addLoginStatusChangedListener(new LoginManager.LoginStatusChangedListener() {
            public void onLoginSuccess(ILoginChannel.AccountInfo info) {
                heard[0] = info.uid;
            }

            public void onLoginFail(int errorCode, String msg) {
                heard[0] = msg;
            }

            public void onLogout() {
            }
        });
        signIn("10001", "huajian", "花间掌柜");
        // The assertion expects the listener to have been called by the time signIn returns, with
        // no waiting in between.
        assertEquals("10001", heard[0]);
    }

    @Test
    public void oneShopUserGoesStraightToMainPage() throws Exception {
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
        signIn("20001", "hupan", "湖畔老板");
        // Turning the lock off is part of the case under test: a signed-in user without the lock.
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        launch(StartActivity.class);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still read it after the extra idle.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        idleFor(2100);
        assertEquals(TplGeneralActivity.class.getName(),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
