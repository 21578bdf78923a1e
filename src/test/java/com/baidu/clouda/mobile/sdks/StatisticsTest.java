/*
 * Tests the settings drawer's usage counter (type 9) through the statistics database and the
 * pixels StandInServer keeps under "stat_pixels". Each test first sets the last-send time in the
 * module's preferences, then opens or closes the drawer and waits on storedCount and pixels(). One
 * pixel arriving while the stored count drops to zero shows that the count was sent and then
 * removed. setUp reads the current shop's app id, which keys both the database query and the
 * pixel.
 */
package com.baidu.clouda.mobile.sdks;

import android.content.Context;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.template.StartActivity;
import com.baidu.clouda.mobile.template.activity.TplGeneralActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.sumeru.lightapp.stat.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Module usage counters (here the settings drawer's, type 9): stored in the statistics database
 * and sent as a pixel to the stand-in once the last send is old enough.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * One day in milliseconds, 86,400,000; the final long factor makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private TplGeneralActivity main;
    private String appId;

    @Before
    public void setUp() throws Exception {
        server();
        main = SdksDriver.openMainPage();
        appId = ZhiDaHelper.getZhiDaId(ZhiDaHelper.getCurrentZhiDaEntity(app()));
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** When the statistics were last sent (the module keeps it in its settings). */
    private static void lastSentAgo(long millis) {
        // commit writes synchronously, so the time is in place before the drawer opens;
        // lastSentAgo(DAY) makes the last send exactly one day old.
        app().getSharedPreferences("lightapp_statistic_settings", Context.MODE_PRIVATE).edit()
                .putLong("last_send_statistic_time", System.currentTimeMillis() - millis).commit();
    }

    private int storedCount(int type) {
        // Only the first entry of the given type is read; with no entry the result is 0, the same
        // as after a send has removed the row.
        for (com.baidu.sumeru.lightapp.stat.LightAction.DataModuleInfo info : DBManager.getDataModuleInfo(app(), appId)) {
            if (info.getModuleType() == type) {
                return info.getModuleCount();
            }
        }
        return 0;
    }

    private static JSONArray pixels() throws Exception {
        JSONObject store = StandInServer.get().store;
        return store.has("stat_pixels") ? store.getJSONArray("stat_pixels") : new JSONArray();
    }

    private void openDrawer() {
        ActivityUtils.openSettingMenu(main);
        // The drawer slides in by a drag animation, so a second of drawn frames lets it finish
        // before the test goes on.
        SdksDriver.animate(main, 1000);
    }

    private void closeDrawer() {
        main.onBackPressed();
        SdksDriver.animate(main, 1000);
    }

    @Test
    public void drawerCountIsStoredAndSentADayLater() throws Exception {
        lastSentAgo(DAY);
        openDrawer();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waiting for both conditions means the assertions below run only after the pixel
                // has arrived and the stored row has been cleared.
                return pixels().length() == 1 && storedCount(9) == 0;
            }
        });
        JSONObject pixel = pixels().getJSONObject(0);
        assertEquals(appId, pixel.getString("app_id"));
        assertEquals("9", pixel.getString("crm_type"));
        assertEquals("1", pixel.getString("crm_count"));
        assertEquals("crm", pixel.getString("t"));
    }

    @Test
    public void startOfTheAppIsTheFirstRecord() throws Exception {
        // The first start (setUp) came before the user's shop was known: its record names no shop.
        // A start that knows the shop is recorded for it; the workbench sends (and so deletes) such
        // records on its first open of a day, which setUp's start was, so this one stays.
        launch(StartActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DBManager.getStartTimeInfo(app(), appId).size() > 0;
            }
        });
    }

    @Test
    public void countsWithinTheHourAreKeptNotSent() throws Exception {
        // A last send only a minute ago is recent, so the two opens are kept rather than sent; the
        // count reaching 2 shows that the close in between adds nothing.
        lastSentAgo(60 * 1000L);
        openDrawer();
        closeDrawer();
        openDrawer();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storedCount(9) == 2;
            }
        });
        assertEquals(0, pixels().length());
    }

    @Test
    public void unreachableServerDoesNotStopLaterSends() throws Exception {
        lastSentAgo(DAY);
        // With the server stopped, the day-old send cannot reach it, while the drawer count is
        // still stored as 1.
        StandInServer.stop();
        openDrawer();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storedCount(9) == 1;
            }
        });
        Thread.sleep(7000); // the send gives up after its 6 tries
        server();
        closeDrawer();
        openDrawer();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return pixels().length() == 1 && storedCount(9) == 0;
            }
        });
        // A count of 2 is the open made while the server was down plus this one, which shows that
        // the failed send kept its record.
        assertEquals("2", pixels().getJSONObject(0).getString("crm_count"));
        assertTrue(pixels().getJSONObject(0).getString("value").contains("|"));
    }
}
