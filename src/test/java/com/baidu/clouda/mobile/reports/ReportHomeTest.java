package com.baidu.clouda.mobile.reports;

import android.app.Activity;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.reports.Reports.*;
import static org.junit.Assert.*;

/** The report home: visits, coupons and orders of the chosen range, as the plugin grid opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportHomeTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private Activity openHome() throws Exception {
        // as ZhiDaWorkbenchFragment.handlePluginClick does for "@raw_slidr_plugin_report_summary"
        ActivityUtils.startSlidrActivity(caller(), "raw_slidr_plugin_report_summary", null, null);
        return next();
    }

    @Test
    public void homeShowsVisitsCouponsAndOrdersOfTheRange() throws Exception {
        onShop("10001", "1001");
        addOrder("1001", 1, 1, 12000);
        addOrder("1001", 1, 5, 3000);
        addOrder("1001", 5, 1, 8800);
        final Activity home = openHome();
        final View visit = home.findViewById(R.id.cardVisit);
        final View coupon = home.findViewById(R.id.cardCoupon);
        final View order = home.findViewById(R.id.cardOrder);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(order).contains("2");
            }
        });
        screenshot(home, "reports-01-home");
        assertTrue(texts(visit).contains(String.valueOf(traffic("1001", "pv", 1, 1))));
        assertTrue(texts(coupon).contains(String.valueOf(coupons("1001", "pv", 1, 1))));
        System.out.println(texts(home.getWindow().getDecorView()));
    }
}
