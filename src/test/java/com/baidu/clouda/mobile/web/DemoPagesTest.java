/*
 * Launches the two demo activities one after the other and checks that neither finished itself
 * while starting.
 */
package com.baidu.clouda.mobile.web;

import android.app.Activity;

import com.baidu.clouda.mobile.template.demo.SlidrTestActivity;
import com.baidu.clouda.mobile.template.demo.TplNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.clouda.mobile.AppDriver.launch;
import static org.junit.Assert.assertFalse;

/** The demo pages open: the drawer template on its own page, the swipe-back test screen. */
@RunWith(RobolectricTestRunner.class)
public class DemoPagesTest {

    @Test
    public void demoPagesOpen() throws Exception {
        Activity drawer = launch(TplNavigationDrawerActivity.class);
        assertFalse(drawer.isFinishing());
        Activity slidr = launch(SlidrTestActivity.class);
        assertFalse(slidr.isFinishing());
    }
}
