/*
 * Checks where the splash screen sends the user under preset conditions. Each test starts the
 * server, writes state through the app's own TinyDB and lock utilities, launches StartActivity,
 * and then reads which activity the app started. The server is stopped after each test.
 */
package com.baidu.clouda.mobile;

import android.app.Activity;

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
 * Start routing: a second start skips the guide; a signed-in user without the lock and with one
 * shop goes from the splash straight to the main page.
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
        // Setting this key, spelled as the app stores it, makes the start behave as a repeat
        // launch, so the guide is not shown.
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
        launch(StartActivity.class);
        // Waits out the splash delay before asking for the next activity.
        idleFor(2100);
        Activity next = next();
        assertEquals(AccountBeginActivity.class, next.getClass());
    }

    @Test
    public void oneShopUserGoesStraightToMainPage() throws Exception {
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
        signIn("20001", "hupan", "湖畔老板");
        // With the lock turned off, no gesture screen sits between the splash and the pages that
        // follow.
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        launch(StartActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity takes the earliest recorded start, so the assertion checks that
        // the main page came first and that no shop list appeared before it.
        idleFor(2100);
        assertEquals(TplGeneralActivity.class.getName(),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
