/*
 * Checks the report home's visit, coupon and order cards for the chosen range, opened as the
 * plugin grid opens it, against StandInServer. Expected figures come from the same store through
 * the Reports helpers, with orders added before the home is opened. One test follows a range
 * change on the home; the other uses a shop with no data and then opens the visit analysis to see
 * its empty chart fill on a longer range.
 */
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
        // next() returns the home that startSlidrActivity launched.
        return next();
    }

    @Test
    public void homeShowsVisitsCouponsAndOrdersOfTheRange() throws Exception {
        onShop("10001", "1001");
        // Two orders yesterday (statuses 1 and 5) and one five days ago, so the week figures
        // differ from yesterday's.
        addOrder("1001", 1, 1, 12000);
        addOrder("1001", 1, 5, 3000);
        addOrder("1001", 5, 1, 8800);
        // with the shop's orders of those days in the orders store
        final long[] yesterday = orders("1001", 1, 1);
        final long[] week = orders("1001", 7, 1);
        final Activity home = openHome();
        final View visit = home.findViewById(R.id.cardVisit);
        final View coupon = home.findViewById(R.id.cardCoupon);
        final View order = home.findViewById(R.id.cardOrder);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // All three cards load on their own, so this waits until each shows yesterday's
                // figure: the order count, the visit page views and the coupon page views.
                return texts(order).contains(String.valueOf(yesterday[0]))
                        && texts(visit).contains(String.valueOf(traffic("1001", "pv", 1, 1)))
                        && texts(coupon).contains(String.valueOf(coupons("1001", "pv", 1, 1)));
            }
        });
        screenshot(home, "reports-01-home");
        // The order amount appears in yuan, e.g. 12000 fen as "120.00".
        assertTrue(texts(order).contains(yuan(yesterday[1])));

        // another range reloads all three cards for it
        home.findViewById(R.string.wheel_item_last_seven_day).performClick();
        final String pv7 = String.valueOf(traffic("1001", "pv", 7, 1));
        final String couponPv7 = String.valueOf(coupons("1001", "pv", 7, 1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(visit).contains(pv7) && texts(order).contains(String.valueOf(week[0]))
                        && texts(coupon).contains(couponPv7);
            }
        });
        assertTrue(texts(order).contains(yuan(week[1])));
        // The coupon card asks for the seven-day range as type "week".
        assertEquals("week", StandInServer.get().lastRequest("/crm/mobile/hummerapi/coupon/detail").get("type"));
    }

    @Test
    public void emptyRangeShowsZerosAndTheAnalysisShowsNoData() throws Exception {
        // shop 2001 has had no visits, orders or coupon use for the last 9 days
        onShop("20001", "2001");
        final Activity home = openHome();
        final View visit = home.findViewById(R.id.cardVisit);
        final View order = home.findViewById(R.id.cardOrder);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The order card's rate shows as "0.00%" when there are no orders.
                return texts(visit).contains("0") && texts(order).contains("0.00%");
            }
        });
        // With no data the visit card shows its title, the detail link, two empty texts, then
        // three zero values each followed by its label.
        assertEquals(java.util.Arrays.asList("访问数据", "详情", "", "", "0", "浏览量", "0", "访客数", "0", "新增客户"),
                texts(visit));
        screenshot(home, "reports-06-home-empty");

        // Clicking the visit card's sub-container opens its analysis page.
        visit.findViewById(R.id.subContainer).performClick();
        final Activity page = next();
        final com.github.mikephil.charting.charts.LineChart chart = (com.github.mikephil.charting.charts.LineChart)
                page.findViewById(R.id.lineChart);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart.getData() != null;
            }
        });
        // An empty chart uses the no-data text for the range instead of the error text.
        assertTrue(chart.isEmpty());
        assertEquals("该时段暂无数据", chart.getNoDataText());

        // a range with visits fills the chart
        page.findViewById(R.string.wheel_item_last_fourteen_day).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !chart.isEmpty();
            }
        });
        // Once the fourteen-day data arrives, the chart is expected to hold five x-values.
        assertEquals(5, chart.getData().getXValCount());
    }
}
