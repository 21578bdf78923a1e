/*
 * Shared helpers for the report tests. onShop signs a user in and switches to a shop, and addOrder
 * seeds orders into StandInServer's store. orders, traffic and coupons recompute expected figures
 * from that same store, and yuan formats fen the way the pages do. texts flattens a view tree into
 * its visible strings for the assertions. Every day range is inclusive and counted in days ago,
 * with first as the older bound, so a test passes (7, 1) for the last seven days.
 */
package com.baidu.clouda.mobile.reports;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.app;
import static com.baidu.clouda.mobile.AppDriver.signIn;

/** Helpers of the report tests: a signed-in user on a shop, orders in the store, texts on screen. */
class Reports {

    /** An activity to start pages from, standing for the page that opens them. */
    static android.app.Activity caller() {
        // Builds and fully sets up a plain Activity to start pages from.
        return org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    /** Signs the user in and makes the shop the current one, as picking it in the shop list does. */
    static void onShop(String uid, String appId) throws Exception {
        // The uid also derives the login name and display name, e.g. "10001" gives "u10001".
        signIn(uid, "u" + uid, "店主" + uid);
        SimpleZhiDaEntity shop = new SimpleZhiDaEntity();
        shop.app_id = appId;
        shop.sid = "s" + appId;
        shop.name = "店铺" + appId;
        // Switches to a shop whose sid and name are derived from the app id, e.g. "1001" gives
        // "s1001".
        ZhiDaHelper.switchToZhiDaHao(caller(), null, shop, true);
        // the switch opens the main page; the report pages are opened on their own here
        org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Adds an order of the shop to the orders area's store (a copy of its first order, as the
     * order tests add theirs), received the given number of days ago at noon.
     */
    static void addOrder(String appId, int daysAgo, int status, long fen) throws Exception {
        // Copies the first stored order through a toString round trip so the new order is separate
        // from it; ids start at 40001 plus the current count, e.g. with three orders the new one
        // is 40004.
        JSONArray orders = StandInServer.get().store.getJSONArray("orders");
        // Putting null for recv_time removes that key copied from the first order.
        orders.put(new JSONObject(orders.getJSONObject(0).toString())
                .put("id", String.valueOf(40001 + orders.length())).put("app_id", appId)
                .put("status", String.valueOf(status)).put("total_amount", String.valueOf(fen))
                .put("recv_day", daysAgo).put("recv_sec", 12 * 3600).put("recv_time", null));
    }

    /**
     * The shop's orders in the store received days ago first..last: {count, amount in fen}, of
     * the given statuses only when some are given.
     */
    static long[] orders(String appId, int first, int last, String... statuses) throws Exception {
        // Keeps orders of the app whose recv_day lies in last..first; if first is below last
        // nothing matches and {0, 0} is returned.
        JSONArray orders = StandInServer.get().store.getJSONArray("orders");
        long[] sum = new long[2];
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            int d = o.getInt("recv_day");
            if (o.getString("app_id").equals(appId) && d <= first && d >= last
                    && (statuses.length == 0 || java.util.Arrays.asList(statuses).contains(o.getString("status")))) {
                sum[0]++;
                sum[1] += o.getLong("total_amount");
            }
        }
        return sum;
    }

    /** Fen as the report pages show yuan (below 10000 yuan), e.g. 152800 as "1,528.00". */
    static String yuan(long fen) {
        // Locale.US fixes the comma grouping and the decimal point, e.g. 152800 fen becomes 1528.0
        // and formats as "1,528.00".
        return String.format(java.util.Locale.US, "%,.2f", fen / 100.0);
    }

    /** A seeded number of the shop's visits: key summed over days ago first..last. */
    static long traffic(String appId, String key, int first, int last) throws Exception {
        // Throws JSONException when the app has no traffic entry or a day lacks the key.
        JSONArray days = StandInServer.get().store.getJSONObject("report_traffic").getJSONObject(appId)
                .getJSONArray("days");
        long sum = 0;
        for (int i = 0; i < days.length(); i++) {
            int d = days.getJSONObject(i).getInt("days_ago");
            if (d <= first && d >= last) {
                sum += days.getJSONObject(i).getLong(key);
            }
        }
        return sum;
    }

    /** A seeded coupon number of the shop summed over all its coupons and days ago first..last. */
    static long coupons(String appId, String key, int first, int last) throws Exception {
        // Sums the key over every coupon's days in the range, e.g. two coupons with 3 and 4 page
        // views on day 1 give 7 for (1, 1).
        JSONArray coupons = StandInServer.get().store.getJSONObject("report_coupons").getJSONArray(appId);
        long sum = 0;
        for (int c = 0; c < coupons.length(); c++) {
            JSONArray days = coupons.getJSONObject(c).getJSONArray("days");
            for (int i = 0; i < days.length(); i++) {
                int d = days.getJSONObject(i).getInt("days_ago");
                if (d <= first && d >= last) {
                    sum += days.getJSONObject(i).getLong(key);
                }
            }
        }
        return sum;
    }

    /** The texts of the visible text views under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree, so a hidden card
        // yields an empty list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first: a view's own text comes before its children's, and TextView subclasses such
        // as buttons and edit fields count too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static String extra(Intent intent, String key) {
        // Gives null when the intent has no extras, and the string "null" when the extras lack the
        // key.
        return intent.getExtras() == null ? null : String.valueOf(intent.getExtras().get(key));
    }
}
