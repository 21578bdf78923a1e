/*
 * Checks that the web runtime sends its device and app report only once per process. setUp starts
 * the server and opens the main page through SdksDriver, and each test opens a web container from
 * that page. reports() reads what StandInServer stored under "lightapp_logs". tearDown stops the
 * server after every test.
 */
package com.baidu.clouda.mobile.sdks;

import android.app.Activity;

import com.baidu.clouda.mobile.utils.ActivityUtils;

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

/**
 * The web runtime's one report per process: opening a web page sends the device and app report
 * (gzip with its magic bytes overwritten, Base64) to the stand-in, which unpacks it.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeReportTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        server();
        main = SdksDriver.openMainPage();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static JSONArray reports() throws Exception {
        JSONObject store = StandInServer.get().store;
        // An absent key means nothing has arrived yet, so an empty array comes back instead of
        // getJSONArray throwing, and the wait condition simply reads zero.
        return store.has("lightapp_logs") ? store.getJSONArray("lightapp_logs") : new JSONArray();
    }

    /** As the workbench's web plugin tile opens a shop page. */
    private void openWebPage() throws Exception {
        ActivityUtils.startJssdkActivity(main, "http://shop-api.example/site/2001", "店铺");
        next();
    }

    @Test
    public void firstWebPageSendsTheReportOnce() throws Exception {
        openWebPage();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return reports().length() == 1;
            }
        });
        JSONObject report = reports().getJSONObject(0);
        assertEquals("0.9", report.getString("version"));
        assertEquals("android", report.getString("os"));
        assertEquals(app().getPackageName(),
                report.getJSONArray("master_info").getJSONObject(0).getString("app_package_name"));
        assertEquals("Android", report.getJSONObject("common").getJSONObject("user_device").getString("os_name"));

        openWebPage();
        // A second page gets half a second for any further report to arrive; the count must still
        // be one, because the report goes once per process rather than once per page.
        Thread.sleep(500);
        assertEquals(1, reports().length());
    }
}
