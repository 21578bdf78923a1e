/*
 * Drives the report analysis pages under Robolectric with native graphics, talking to the
 * StandInServer that setUp starts and tearDown stops. Each test puts a signed-in user on a shop
 * with onShop, may seed orders or edit the server's store, and opens the analysis through analyse,
 * which goes from the report home through a card header. Expected figures are recomputed from the
 * same store the server answers from (traffic, orders, yuan), so the assertions follow the seed
 * data instead of fixed numbers. waitFor polls until asynchronous loads have landed before
 * anything reads the chart or the on-screen texts.
 */
package com.baidu.clouda.mobile.reports;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.report.card.CardLineChart;
import com.baidu.clouda.mobile.component.card.CardHeader;
import com.baidu.clouda.mobile.component.popupButton.PopupButton;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.reports.Reports.*;
import static org.junit.Assert.*;

/**
 * The report analysis (summary, line chart with its metric menu and marker, breakdown), its data
 * detail table and the coupon list, reached from the report home as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportAnalyseTest {

    @Before
    public void setUp() throws Exception {
        // server() is paired with StandInServer.stop() in tearDown, so each test gets its own
        // server run and store.
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Opens the report home, picks the range tab (if any) and opens the card's analysis. */
    private Activity analyse(int cardId, int rangeId) throws Exception {
        // Launches the report home the way the plugin grid does; next() then hands over the page
        // just started, which the rest of the method clicks through.
        ActivityUtils.startSlidrActivity(caller(), "raw_slidr_plugin_report_summary", null, null);
        final Activity home = next();
        // Yesterday is never clicked, so the home is expected to start on it; any other range tab
        // is clicked first, so the analysis opens on that range.
        if (rangeId != R.string.wheel_item_yesterday) {
            // Range tabs are looked up by their string resource ids, which the tab views carry as
            // view ids.
            home.findViewById(rangeId).performClick();
        }
        ((CardHeader) home.findViewById(cardId).findViewById(R.id.header)).findViewById(R.id.subContainer)
                .performClick();
        // The click on the card header's sub-container opens the analysis page, which next()
        // returns.
        return next();
    }

    private static LineChart chart(Activity page) {
        // The chart is nested inside the cardLineChart card and is looked up again on every call.
        return (LineChart) page.findViewById(R.id.cardLineChart).findViewById(R.id.lineChart);
    }

    private static void waitForChart(final Activity page) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getData() stays null until the chart's first load is done; waiting for it lets
                // later reads of the data skip null checks.
                return chart(page).getData() != null;
            }
        });
    }

    @Test
    public void visitsOfYesterdayChartByHourWithDailySummaryBreakdownAndMarker() throws Exception {
        onShop("10001", "1001");
        final Activity page = analyse(R.id.cardVisit, R.string.wheel_item_yesterday);
        waitForChart(page);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than ten texts in the breakdown card means its rows have been filled in;
                // the indexOf lookups below need those rows.
                return texts(page.findViewById(R.id.cardChannel)).size() > 10;
            }
        });
        LineData data = chart(page).getData();
        // Yesterday is charted by hour, so there is one x-value per hour from 00:00 to 23:00.
        assertEquals(24, data.getXValCount());
        assertEquals("00:00", data.getXVals().get(0));
        assertEquals("23:00", data.getXVals().get(23));
        float sum = 0;
        for (int i = 0; i < 24; i++) {
            sum += data.getDataSetByIndex(0).getYVals().get(i).getVal();
        }
        // traffic with days ago 1..1 is yesterday's seeded page views; the float sum of the 24
        // hourly values is truncated to long and must match it exactly.
        long pv = traffic("1001", "pv", 1, 1);
        assertEquals(pv, (long) sum);

        // the summary is the daily total; the breakdown splits the page views by source
        assertTrue(texts(page.findViewById(R.id.cardSummary)).contains(String.valueOf(pv)));
        List<String> channel = texts(page.findViewById(R.id.cardChannel));
        long at = traffic("1001", "at_pv", 1, 1);
        long wise = traffic("1001", "wise_pv", 1, 1);
        // Reading the row at the label's own index fails with an exception when the label is
        // missing, so this first checks that the source row is shown.
        assertEquals("爱番推广", channel.get(channel.indexOf("爱番推广")));
        // Each value follows its label in layout order, hence indexOf plus one.
        assertEquals(String.valueOf(at), channel.get(channel.indexOf("爱番推广") + 1));
        assertEquals(String.valueOf(wise), channel.get(channel.indexOf("搜索") + 1));
        // The remaining row is the daily total less the two named sources, e.g. pv 500, at_pv 120
        // and wise_pv 300 give 80.
        assertEquals(String.valueOf(pv - at - wise), channel.get(channel.indexOf("其他") + 1));

        // a tap on the chart shows the marker with the value and the hour
        LineChart chart = chart(page);
        // A down and an up event 50 ms apart at the chart's horizontal middle, 100 pixels from the
        // top, make a tap that highlights the entry under it.
        float x = chart.getWidth() * 0.5f;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
        screenshot(page, "reports-02-visit-yesterday");
        // The highlighted x-index is the hour that was tapped; the marker shows that hour's value
        // as an integer, a CRLF, then the hour label.
        int index = chart.getHighlighted()[0].getXIndex();
        TextView marker = (TextView) chart.getMarkerView().findViewById(R.id.tvContent);
        assertEquals((int) data.getDataSetByIndex(0).getYVals().get(index).getVal() + "\r\n"
                + data.getXVals().get(index), marker.getText().toString());

        // 近7天 fills the breakdown; back on 昨天, now without data, its table gets shorter
        JSONArray days = StandInServer.get().store.getJSONObject("report_traffic").getJSONObject("1001")
                .getJSONArray("days");
        // Drops yesterday's rows from the seeded store, going backwards so each removal does not
        // shift rows not yet visited.
        for (int i = days.length() - 1; i >= 0; i--) {
            if (days.getJSONObject(i).getInt("days_ago") == 1) {
                days.remove(i);
            }
        }
        // With day 1 removed, the seven-day figure to expect is at_pv summed over days ago 7..2.
        final String week = String.valueOf(traffic("1001", "at_pv", 7, 2));
        page.findViewById(R.string.wheel_item_last_seven_day).performClick();
        // Waiting for that total shows the seven-day reload read the changed store.
        waitFor(() -> texts(page.findViewById(R.id.cardChannel)).contains(week));
        page.findViewById(R.string.wheel_item_yesterday).performClick();
        // Yesterday now has no rows, so the breakdown must lose its source rows.
        waitFor(() -> !texts(page.findViewById(R.id.cardChannel)).contains("爱番推广"));
        // Gives pending work 500 ms before the test ends and tearDown stops the server.
        idleFor(500);
    }

    @Test
    public void orderAmountOfSevenDaysInChartBreakdownAndDetailTable() throws Exception {
        onShop("10001", "1001");
        // Orders two, three and nine days ago with statuses 1, 5, 4, 0 and 1, amounts in fen; the
        // nine-day order falls outside days 7..1 and counts in none of the sums below.
        addOrder("1001", 2, 1, 12000);
        addOrder("1001", 2, 5, 3000);
        addOrder("1001", 3, 4, 5000);
        addOrder("1001", 3, 0, 1000);
        addOrder("1001", 9, 1, 99900);
        // with the shop's orders of the week in the orders store: all, paid, closed, refunded
        long total = orders("1001", 7, 1)[1];
        long paid = orders("1001", 7, 1, "1", "20", "21")[1];
        long closed = orders("1001", 7, 1, "5")[1];
        long refunded = orders("1001", 7, 1, "3", "4")[1];
        final Activity page = analyse(R.id.cardOrder, R.string.wheel_item_last_seven_day);
        waitForChart(page);

        // the metric menu of the chart: pick the order amount
        CardLineChart card = (CardLineChart) page.findViewById(R.id.cardLineChart);
        PopupButton button = (PopupButton) card.findViewById(R.id.popupButton);
        button.performClick();
        idle();
        ListView menu = (ListView) button.getPopupWindow();
        // The metric menu has three entries; position 1 is the order amount, as the button label
        // then confirms.
        assertEquals(3, menu.getCount());
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        idle();
        assertEquals("订单金额", button.getText().toString());

        LineData data = chart(page).getData();
        assertEquals(7, data.getXValCount());
        float sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += data.getDataSetByIndex(0).getYVals().get(i).getVal();
        }
        // A tolerance of 0.5 allows for float rounding in the summed chart values against the
        // exact fen total.
        assertEquals(total, sum, 0.5f);
        List<String> channel = texts(page.findViewById(R.id.cardChannel));
        // The row after the source header names the value column, so the rows below are amounts.
        assertEquals("金额", channel.get(channel.indexOf("来源") + 1));
        assertEquals(yuan(paid), channel.get(channel.indexOf("已支付") + 1));
        assertEquals(yuan(closed), channel.get(channel.indexOf("已关闭") + 1));
        assertEquals(yuan(refunded), channel.get(channel.indexOf("已退款") + 1));
        // The remaining row is the total less the three status groups, e.g. an order of status 0
        // lands there.
        assertEquals(yuan(total - paid - closed - refunded), channel.get(channel.indexOf("其他") + 1));
        screenshot(page, "reports-03-order-amount");

        // the chart footer opens the table of the chart's rows
        card.findViewById(R.id.footer).findViewById(R.id.subContainer).performClick();
        // The chart footer opens the detail table; idle() lets it lay out its rows before they are
        // read.
        Activity detail = next();
        idle();
        List<String> table = texts(detail.findViewById(R.id.generalRecycler));
        // The first two texts are the table title and the time column header.
        assertEquals("近7天订单金额", table.get(0));
        assertEquals("时间", table.get(1));
        // The amount of day two must be one of the rows; if the two orders added for that day were
        // the only ones, 15000 fen would show as "150.00".
        assertTrue(table.contains(yuan(orders("1001", 2, 2)[1])));
        screenshot(detail, "reports-04-order-detail");
    }

    @Test
    public void couponListOfTheWeekShowsEachCoupon() throws Exception {
        onShop("10001", "1001");
        final Activity page = analyse(R.id.cardCoupon, R.string.wheel_item_last_seven_day);
        waitForChart(page);
        // The coupon analysis has no breakdown; texts() would read nothing under a GONE view.
        assertEquals(View.GONE, page.findViewById(R.id.cardChannel).getVisibility());
        page.findViewById(R.id.cardCouponList).findViewById(R.id.footer).findViewById(R.id.subContainer)
                .performClick();
        final Activity list = next();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list.findViewById(R.id.generalRecycler)).contains("满100减20");
            }
        });
        List<String> table = texts(list.findViewById(R.id.generalRecycler));
        // The seven-day range is sent as type "week" on the coupon list request.
        assertEquals("week", StandInServer.get().lastRequest("/crm/mobile/hummerapi/coupon/single").get("type"));
        assertTrue(table.contains("新客立减10元"));
        screenshot(list, "reports-05-coupon-list");
    }

    @Test
    public void serverErrorShowsTheInvalidDataState() throws Exception {
        // the user's session does not own shop 1001: every report request is refused
        onShop("20001", "1001");
        // The thirty-day range is picked before opening, though every request is refused anyway.
        final Activity page = analyse(R.id.cardOrder, R.string.wheel_item_last_thirty_day);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(page.findViewById(R.id.cardSummary)).contains("数据异常，请稍后重试");
            }
        });
        // The error text replaces the chart's no-data text, and the chart holds no entries.
        assertEquals("数据异常，请稍后重试", chart(page).getNoDataText());
        assertTrue(chart(page).isEmpty());
    }
}
