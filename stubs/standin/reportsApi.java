/*
 * Stand-in endpoints of the report area: visits (daily or hourly), orders per day, coupons per day
 * or hour and per coupon. Part of StandInServer. Visits and coupon numbers come from the store's
 * report_traffic and report_coupons (rows by days_ago, so they always end yesterday; hours follow
 * report_hours); order numbers are counted from the orders area's store (ordersApi.orders: the
 * app's orders by the day of recv_time, in unix seconds).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class reportsApi implements StandInServer.Api {

    private static final String CRM = "crm.example";
    /** The code's own "invalid date range" error. */
    static final String ERROR_INVALID_DATE = "70132";

    @Override
    public void register(final StandInServer server) {
        StandInServer.Handler visits = new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String error = checkApp(server, r);
                if (error != null) {
                    return error;
                }
                int[] range = dayRange(r.get("start"), r.get("end"));
                if (range == null) {
                    return CoreApi.error(ERROR_INVALID_DATE, "invalid date range");
                }
                return page(r, visitRows(server, r.get("app_id"), range, r.getInt("flag", 0) == 1));
            }
        };
        server.on(CRM, "/crm/mobile/zhidahao/v1/crm/statis/customer/general", visits);
        server.on(CRM, "/crm/mobile/zhidahao/v1/crm/statis/keyword/visit", visits);
        server.on(CRM, "/crm/mobile/hummerapi/PharmacyMerhants/getOrderInfo", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String error = checkApp(server, r);
                if (error != null) {
                    return error;
                }
                int[] range = dayRange(r.get("start"), r.get("end"));
                if (range == null) {
                    return CoreApi.error(ERROR_INVALID_DATE, "invalid date range");
                }
                return page(r, orderRows(server, r.get("app_id"), range));
            }
        });
        server.on(CRM, "/crm/mobile/hummerapi/coupon/detail", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String error = checkApp(server, r);
                if (error != null) {
                    return error;
                }
                int[] range = typeRange(r.get("type"));
                if (range == null) {
                    return CoreApi.error(ERROR_INVALID_DATE, "invalid type");
                }
                return page(r, couponRows(server, r.get("app_id"), range, r.getInt("hour", 0) == 1));
            }
        });
        server.on(CRM, "/crm/mobile/hummerapi/coupon/single", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String error = checkApp(server, r);
                if (error != null) {
                    return error;
                }
                int[] range = typeRange(r.get("type"));
                if (range == null) {
                    return CoreApi.error(ERROR_INVALID_DATE, "invalid type");
                }
                return page(r, singleCouponRows(server, r.get("app_id"), range));
            }
        });
    }

    /** An error answer unless the session is known and the app is one of its user's shops. */
    static String checkApp(StandInServer server, StandInServer.Request r) throws Exception {
        JSONObject user = CoreApi.userByBduss(server, r.get("bduss"));
        if (user == null) {
            return CoreApi.error("121", "bduss invalid");
        }
        JSONArray shops = user.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (shops.getString(i).equals(r.get("app_id"))) {
                return null;
            }
        }
        return CoreApi.error("3", "no such app");
    }

    /** The rows of page pn (ps a page), ascending by date when order is 1, else descending. */
    static String page(StandInServer.Request r, List<JSONObject> rows) throws Exception {
        int pn = Math.max(1, r.getInt("pn", 1));
        int ps = Math.max(1, r.getInt("ps", 40));
        JSONArray list = new JSONArray();
        boolean ascending = r.getInt("order", 1) == 1;
        for (int i = (pn - 1) * ps; i < Math.min(rows.size(), pn * ps); i++) {
            list.put(rows.get(ascending ? i : rows.size() - 1 - i));
        }
        return CoreApi.ok().put("list", list).put("total", rows.size()).put("pn", String.valueOf(pn))
                .put("ps", String.valueOf(ps)).put("success", "1").toString();
    }

    /** {first, last} days ago of a yyyyMMdd range (first >= last >= 0), or null when invalid. */
    static int[] dayRange(String start, String end) {
        if (start == null || end == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setLenient(false);
        try {
            int first = daysAgo(f.parse(start));
            int last = daysAgo(f.parse(end));
            return first < last || last < 0 || first - last > 60 ? null : new int[]{first, last};
        } catch (ParseException e) {
            return null;
        }
    }

    /** The coupon period types, each ending yesterday. */
    static int[] typeRange(String type) {
        if ("day".equals(type)) {
            return new int[]{1, 1};
        } else if ("week".equals(type)) {
            return new int[]{7, 1};
        } else if ("twoweek".equals(type)) {
            return new int[]{14, 1};
        } else if ("month".equals(type)) {
            return new int[]{30, 1};
        }
        return null;
    }

    static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static int daysAgo(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return (int) Math.round((today().getTimeInMillis() + 12 * 3600000L - c.getTimeInMillis()) / 86400000.0);
    }

    static String dateOf(int daysAgo) {
        Calendar c = today();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    static JSONObject dayRow(JSONArray days, int daysAgo) throws Exception {
        for (int i = 0; days != null && i < days.length(); i++) {
            if (days.getJSONObject(i).getInt("days_ago") == daysAgo) {
                return days.getJSONObject(i);
            }
        }
        return null;
    }

    /** Splits a day's count over the 24 hours by report_hours; the parts add up to the count. */
    static long[] byHour(StandInServer server, long value) throws Exception {
        JSONArray weights = server.store.getJSONArray("report_hours");
        long total = 0;
        for (int h = 0; h < 24; h++) {
            total += weights.getLong(h);
        }
        long[] parts = new long[24];
        long given = 0;
        int peak = 0;
        for (int h = 0; h < 24; h++) {
            parts[h] = value * weights.getLong(h) / total;
            given += parts[h];
            peak = weights.getLong(h) > weights.getLong(peak) ? h : peak;
        }
        parts[peak] += value - given;
        return parts;
    }

    static String fraction(long part, long whole) {
        return whole <= 0 ? "0" : String.format(Locale.US, "%.4f", (double) part / whole);
    }

    /** Visit rows of the range, one a day or (hourly) 24 a day, dates yyyyMMdd or yyyyMMddHH. */
    static List<JSONObject> visitRows(StandInServer server, String appId, int[] range, boolean hourly)
            throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONObject traffic = server.store.getJSONObject("report_traffic").optJSONObject(appId);
        JSONArray days = traffic == null ? null : traffic.getJSONArray("days");
        for (int d = range[0]; d >= range[1]; d--) {
            JSONObject day = dayRow(days, d);
            if (day == null) {
                continue;
            }
            // customers on that day: today's total less those added on the days after it
            long total = traffic.getLong("total_customer");
            for (int later = 1; later < d; later++) {
                JSONObject row = dayRow(days, later);
                total -= row == null ? 0 : row.getLong("add_customer");
            }
            String[] keys = {"pv", "uv", "add_customer", "at_pv", "wise_pv"};
            long[][] values = new long[keys.length][];
            for (int k = 0; k < keys.length; k++) {
                values[k] = hourly ? byHour(server, day.getLong(keys[k])) : new long[]{day.getLong(keys[k])};
            }
            for (int h = 0; h < values[0].length; h++) {
                long pv = values[0][h];
                long uv = values[1][h];
                JSONObject row = new JSONObject()
                        .put("date", hourly ? dateOf(d) + String.format(Locale.US, "%02d", h) : dateOf(d))
                        .put("pv", String.valueOf(pv)).put("uv", String.valueOf(uv))
                        .put("add_customer", String.valueOf(values[2][h]))
                        .put("total_customer", String.valueOf(total))
                        .put("pv_rate", fraction(pv, uv))
                        .put("at_pv", String.valueOf(values[3][h]))
                        .put("wise_pv", String.valueOf(values[4][h]))
                        .put("at_uv", String.valueOf(pv == 0 ? 0 : uv * values[3][h] / pv))
                        .put("wise_uv", String.valueOf(pv == 0 ? 0 : uv * values[4][h] / pv));
                rows.add(row);
            }
        }
        return rows;
    }

    /** One row a day that has visits or orders: counts and amounts (fen) by order status. */
    static List<JSONObject> orderRows(StandInServer server, String appId, int[] range) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONObject traffic = server.store.getJSONObject("report_traffic").optJSONObject(appId);
        List<JSONObject> orders = ordersApi.orders(server, appId, null);
        for (int d = range[0]; d >= range[1]; d--) {
            JSONObject day = traffic == null ? null : dayRow(traffic.getJSONArray("days"), d);
            long[] num = new long[5];
            long[] amount = new long[5];
            boolean any = day != null;
            for (JSONObject o : orders) {
                if (daysAgo(new Date(Long.parseLong(o.getString("recv_time")) * 1000L)) != d) {
                    continue;
                }
                any = true;
                long fen = Long.parseLong(o.optString("total_amount", "0"));
                int kind = statusKind(o.optInt("status", -1));
                num[0]++;
                amount[0] += fen;
                if (kind > 0) {
                    num[kind]++;
                    amount[kind] += fen;
                }
            }
            if (!any) {
                continue;
            }
            long uv = day == null ? 0 : day.getLong("uv");
            rows.add(new JSONObject().put("date", dateOf(d)).put("uv", String.valueOf(uv))
                    .put("total_num", String.valueOf(num[0])).put("total_amount", String.valueOf(amount[0]))
                    .put("paid_num", String.valueOf(num[1])).put("paid_amount", String.valueOf(amount[1]))
                    .put("completed_num", String.valueOf(num[2]))
                    .put("completed_amount", String.valueOf(amount[2]))
                    .put("refund_num", String.valueOf(num[3])).put("refund_amount", String.valueOf(amount[3]))
                    .put("closed_num", String.valueOf(num[4])).put("closed_amount", String.valueOf(amount[4]))
                    .put("conversion", fraction(num[0], uv)));
        }
        return rows;
    }

    /** 1 paid (paid, waiting for delivery or pick-up), 2 completed, 3 refunded, 4 closed, 0 other. */
    static int statusKind(int status) {
        switch (status) {
            case 1:
            case 20:
            case 21:
                return 1;
            case 8:
            case 9:
                return 2;
            case 3:
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 0;
        }
    }

    /** All coupons of the app added up, one row a day or (hourly) 24 a day. */
    static List<JSONObject> couponRows(StandInServer server, String appId, int[] range, boolean hourly)
            throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray coupons = server.store.getJSONObject("report_coupons").optJSONArray(appId);
        String[] keys = {"pv", "uv", "recv_num", "used_num"};
        for (int d = range[0]; d >= range[1]; d--) {
            long[] sum = new long[keys.length];
            boolean any = false;
            for (int c = 0; coupons != null && c < coupons.length(); c++) {
                JSONObject day = dayRow(coupons.getJSONObject(c).getJSONArray("days"), d);
                for (int k = 0; day != null && k < keys.length; k++) {
                    sum[k] += day.getLong(keys[k]);
                    any = true;
                }
            }
            if (!any) {
                continue;
            }
            long[][] values = new long[keys.length][];
            for (int k = 0; k < keys.length; k++) {
                values[k] = hourly ? byHour(server, sum[k]) : new long[]{sum[k]};
            }
            for (int h = 0; h < values[0].length; h++) {
                rows.add(couponRow(new JSONObject()
                        .put("date", hourly ? dateOf(d) + String.format(Locale.US, "%02d", h) : dateOf(d)),
                        values[0][h], values[1][h], values[2][h], values[3][h]).put("total_num",
                        String.valueOf(values[2][h])));
            }
        }
        return rows;
    }

    /** One row a coupon with data in the range: its numbers over the range. */
    static List<JSONObject> singleCouponRows(StandInServer server, String appId, int[] range) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray coupons = server.store.getJSONObject("report_coupons").optJSONArray(appId);
        for (int c = 0; coupons != null && c < coupons.length(); c++) {
            JSONObject coupon = coupons.getJSONObject(c);
            long[] sum = new long[4];
            boolean any = false;
            for (int d = range[0]; d >= range[1]; d--) {
                JSONObject day = dayRow(coupon.getJSONArray("days"), d);
                if (day != null) {
                    any = true;
                    sum[0] += day.getLong("pv");
                    sum[1] += day.getLong("uv");
                    sum[2] += day.getLong("recv_num");
                    sum[3] += day.getLong("used_num");
                }
            }
            if (any) {
                rows.add(couponRow(new JSONObject().put("rule_id", coupon.getString("rule_id"))
                        .put("title", coupon.getString("title")), sum[0], sum[1], sum[2], sum[3]));
            }
        }
        return rows;
    }

    static JSONObject couponRow(JSONObject row, long pv, long uv, long recv, long used) throws Exception {
        return row.put("pv", String.valueOf(pv)).put("uv", String.valueOf(uv))
                .put("recv_num", String.valueOf(recv)).put("recv_rate", fraction(recv, pv))
                .put("used_num", String.valueOf(used)).put("used_rate", fraction(used, recv));
    }
}
