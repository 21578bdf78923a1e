/*
 * Stand-in endpoints of the orders and customers area: order lists (filters, pages by number),
 * order detail, a customer's orders (pages by order id), customer search/list/detail, chat check,
 * groups, remark names and the customer distribution; groups, a group's customers, remark names
 * and customer detail also serve the chat area's contacts and conversation. Part of StandInServer;
 * one store of orders and customers (store keys "orders", "customers", "customer_groups",
 * "customer_amount_buckets", seeded from seed_orders.json). Money in fen, times in unix seconds.
 * Seeded orders give their time as a day before today plus seconds after that midnight.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ordersApi implements StandInServer.Api {

    private static final String CRM = "crm.example";
    private static final String CUSTOMER = "/crm/mobile/zhidahao/v1/crm/mobile/customer";
    /** Order statuses that count as paid for customers (order_status filter, detail, distribution). */
    private static final List<String> PAID = java.util.Arrays.asList("1", "8", "9", "10", "20", "21");

    @Override
    public void register(final StandInServer server) {
        server.on(CRM, "/crm/mobile/dev/v1/light/order/2/list", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject shop = shopBySid(server, r.get("sid"));
                if (shop == null) {
                    return CoreApi.error("3", "no such site");
                }
                String from = r.get("range_start_time", "00000000");
                String to = r.get("range_end_time", "99999999");
                List<JSONObject> matched = new ArrayList<JSONObject>();
                for (JSONObject o : orders(server, shop.getString("app_id"), null)) {
                    String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                            .format(new Date(o.getLong("recv_time") * 1000));
                    if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0
                            && matches(r.get("status"), o.getString("status"))
                            && matches(r.get("is_online"), o.getString("is_online"))
                            && contains(o.getString("customer_mobile"), r.get("mobile"))
                            && contains(o.getString("order_no"), r.get("order_no"))) {
                        matched.add(o);
                    }
                }
                int pn = Math.max(1, r.getInt("pn", 1));
                int ps = Math.max(1, r.getInt("ps", 15));
                JSONArray list = new JSONArray();
                for (int i = (pn - 1) * ps; i < Math.min(matched.size(), pn * ps); i++) {
                    list.put(matched.get(i));
                }
                return CoreApi.ok().put("total", String.valueOf(matched.size())).put("result_list", list)
                        .toString();
            }
        });
        server.on(CRM, "/crm/mobile/dev/v1/light/order/info", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject shop = shopBySid(server, r.get("sid"));
                JSONObject order = null;
                for (JSONObject o : shop == null ? new ArrayList<JSONObject>()
                        : orders(server, shop.getString("app_id"), null)) {
                    if (o.getString("id").equals(r.get("order_id"))) {
                        order = o;
                    }
                }
                if (order == null) {
                    return CoreApi.error("70301", "no such order");
                }
                return new JSONObject(order.toString()).put("error_code", "0").put("error_msg", "").toString();
            }
        });
        server.on("mobile.example", "/lightapp/crm/mobile/order/list/get_by_app_id", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                if (r.get("app_id", "").length() == 0) {
                    return CoreApi.error("108761", "app id not exist");
                }
                int start = r.getInt("page_start", 0);
                int size = Math.max(1, r.getInt("page_size", 15));
                List<JSONObject> byId = orders(server, r.get("app_id"), r.get("uid"));
                Collections.sort(byId, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id"));
                    }
                });
                JSONArray list = new JSONArray();
                for (JSONObject o : byId) {
                    // status 1 asks for the paid orders, whatever their later state
                    boolean status = "1".equals(r.get("status")) ? PAID.contains(o.getString("status"))
                            : matches(r.get("status"), o.getString("status"));
                    if (list.length() < size && status
                            && (start == 0 || Integer.parseInt(o.getString("id")) <= start)) {
                        list.put(new JSONObject().put("id", o.get("id")).put("status", o.get("status"))
                                .put("uid", o.get("uid")).put("order_no", o.get("order_no"))
                                .put("name", o.getJSONArray("goods_list").getJSONObject(0).get("name"))
                                .put("customer_name", o.get("customer_name"))
                                .put("customer_mobile", o.get("customer_mobile"))
                                .put("recv_time", o.get("recv_time")).put("pay_time", o.opt("pay_time"))
                                .put("total_amount", o.get("total_amount")).put("is_online", o.get("is_online"))
                                .put("detail", o.get("goods_list")));
                    }
                }
                return CoreApi.ok().put("result_list", list).toString();
            }
        });
        server.on(CRM, CUSTOMER + "/search", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                List<JSONObject> matched = new ArrayList<JSONObject>();
                for (JSONObject c : customers(server, r.get("app_id"))) {
                    if (searchMatches(server, c, r)) {
                        matched.add(c);
                    }
                }
                return page(server, matched, r);
            }
        });
        server.on(CRM, CUSTOMER + "/group/customerlist", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                List<JSONObject> matched = new ArrayList<JSONObject>();
                for (JSONObject c : customers(server, r.get("app_id"))) {
                    if (matches(r.get("groupid"), c.getString("groupid"))) {
                        matched.add(c);
                    }
                }
                return page(server, matched, r);
            }
        });
        server.on(CRM, CUSTOMER + "/group/list", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONArray groups = new JSONArray();
                JSONArray all = server.store.getJSONArray("customer_groups");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject g = all.getJSONObject(i);
                    if (g.getString("app_id").equals(r.get("app_id"))) {
                        int count = 0;
                        for (JSONObject c : customers(server, r.get("app_id"))) {
                            count += c.getString("groupid").equals(g.getString("groupid")) ? 1 : 0;
                        }
                        groups.put(new JSONObject().put("groupid", g.get("groupid"))
                                .put("group_name", g.get("group_name")).put("customer_count", String.valueOf(count)));
                    }
                }
                return CoreApi.ok().put("all_group", String.valueOf(groups.length())).put("group_list", groups)
                        .toString();
            }
        });
        server.on(CRM, CUSTOMER + "/detail", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject c = customer(server, r.get("app_id"), "uid", r.get("uid"));
                if (c == null) {
                    return CoreApi.error("2", "no such customer");
                }
                JSONObject result = new JSONObject(c.toString()).put("error_code", "0").put("error_msg", "");
                int count = 0;
                int paidCount = 0;
                long paidAmount = 0;
                for (JSONObject o : orders(server, r.get("app_id"), r.get("uid"))) {
                    count++;
                    if (PAID.contains(o.getString("status"))) {
                        paidCount++;
                        paidAmount += Long.parseLong(o.getString("total_amount"));
                    }
                }
                return result.put("order_count", String.valueOf(count))
                        .put("order_paid_count", String.valueOf(paidCount))
                        .put("order_paid_total_amount", String.valueOf(paidAmount)).toString();
            }
        });
        server.on(CRM, CUSTOMER + "/chat/check", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject c = customer(server, r.get("app_id"), "uid", r.get("uid"));
                if (c == null) {
                    return CoreApi.error("2", "no such customer");
                }
                return CoreApi.ok().put("success", c.getString("chat_ok")).toString();
            }
        });
        server.on(CRM, "/crm/mobile/zhidahao/v1/crm/customer/interpose", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject c = customer(server, r.get("app_id"), "id", r.get("id"));
                if (c == null) {
                    return CoreApi.error("2", "no such customer");
                }
                c.put("remark_name", r.get("remark_name", ""));
                return CoreApi.ok().put("result", 1).toString();
            }
        });
        server.on(CRM, CUSTOMER + "/distribute", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return distribute(server, r.get("app_id")).toString();
            }
        });
    }

    /** One page (pn, ps) of customers in the shape customer_search and customer_list answer. */
    private static String page(StandInServer server, List<JSONObject> matched, StandInServer.Request r)
            throws Exception {
        int pn = Math.max(1, r.getInt("pn", 1));
        int ps = Math.max(1, r.getInt("ps", 15));
        JSONArray list = new JSONArray();
        for (int i = (pn - 1) * ps; i < Math.min(matched.size(), pn * ps); i++) {
            list.put(matched.get(i));
        }
        return CoreApi.ok().put("total", String.valueOf(matched.size())).put("customer_list", list).toString();
    }

    private static boolean searchMatches(StandInServer server, JSONObject c, StandInServer.Request r)
            throws Exception {
        String keyword = r.get("keyword", "");
        if (keyword.length() > 0 && !c.getString("displayname").contains(keyword)
                && !c.getString("remark_name").contains(keyword)) {
            return false;
        }
        int follow = r.getInt("follow_status", 0);
        if (follow != 0 && ("1".equals(c.getString("is_follow_user")) ? 1 : 2) != follow) {
            return false;
        }
        int im = r.getInt("im_status", 0);
        if (im != 0 && (c.getInt("qiao_im_count") + c.getInt("qing_im_count") > 0 ? 2 : 1) != im) {
            return false;
        }
        int orderStatus = r.getInt("order_status", 0);
        if (orderStatus != 0 && orderStatus(server, c) != orderStatus) {
            return false;
        }
        int group = r.getInt("groupid", -1);
        if (group != -1 && c.getInt("groupid") != group) {
            return false;
        }
        if (!matches(r.get("region_l1"), c.getString("region_l1"))
                || !matches(r.get("region_l2"), c.getString("region_l2"))) {
            return false;
        }
        String range = r.get("order_amount_range", "");
        if (range.length() > 0) {
            String[] parts = range.split(",");
            long yuan = paidAmount(server, c) / 100;
            long max = Long.parseLong(parts[1]);
            return yuan >= Long.parseLong(parts[0]) && (max == -1 || yuan < max);
        }
        return true;
    }

    /** 1 never ordered, 2 ordered but never paid, 3 paid once, 4 paid more than once. */
    private static int orderStatus(StandInServer server, JSONObject c) throws Exception {
        int count = 0;
        int paid = 0;
        for (JSONObject o : orders(server, c.getString("app_id"), c.getString("uid"))) {
            count++;
            paid += PAID.contains(o.getString("status")) ? 1 : 0;
        }
        return count == 0 ? 1 : paid == 0 ? 2 : paid == 1 ? 3 : 4;
    }

    private static long paidAmount(StandInServer server, JSONObject c) throws Exception {
        long sum = 0;
        for (JSONObject o : orders(server, c.getString("app_id"), c.getString("uid"))) {
            sum += PAID.contains(o.getString("status")) ? Long.parseLong(o.getString("total_amount")) : 0;
        }
        return sum;
    }

    /**
     * The four distributions of a shop's customers: by order status, paid amount bucket (yuan),
     * follow status and province (names from the app's areacode.json, biggest first).
     */
    private static JSONObject distribute(StandInServer server, String appId) throws Exception {
        List<JSONObject> all = customers(server, appId);
        int[] byStatus = new int[5];
        int followed = 0;
        long max = 0;
        final Map<String, Integer> byRegion = new HashMap<String, Integer>();
        for (JSONObject c : all) {
            byStatus[orderStatus(server, c)]++;
            followed += "1".equals(c.getString("is_follow_user")) ? 1 : 0;
            max = Math.max(max, paidAmount(server, c) / 100);
            Integer n = byRegion.get(c.getString("region_l1"));
            byRegion.put(c.getString("region_l1"), n == null ? 1 : n + 1);
        }
        String[] statusNames = {"", "未下单", "下单未支付", "成交一次", "成交多次"};
        JSONArray statusList = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            statusList.put(item(String.valueOf(i), statusNames[i], byStatus[i]));
        }
        JSONArray followList = new JSONArray().put(item("1", "已关注", followed))
                .put(item("2", "未关注", all.size() - followed));
        JSONArray amountList = new JSONArray();
        JSONArray buckets = server.store.getJSONArray("customer_amount_buckets");
        for (int i = 0; i < buckets.length(); i++) {
            JSONObject b = buckets.getJSONObject(i);
            int n = 0;
            for (JSONObject c : all) {
                long yuan = paidAmount(server, c) / 100;
                n += yuan >= b.getLong("min") && (b.getLong("max") == -1 || yuan < b.getLong("max")) ? 1 : 0;
            }
            amountList.put(item(b.getString("code"), b.getString("name"), n));
        }
        List<String> regions = new ArrayList<String>(byRegion.keySet());
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return byRegion.get(b) - byRegion.get(a);
            }
        });
        JSONObject areas = new JSONObject(new JSONObject(new String(StandInServer.readAll(
                new FileInputStream(new File("src/main/assets/areacode.json"))), "UTF-8")).getString("content"));
        JSONArray regionList = new JSONArray();
        for (String code : regions) {
            String name = code;
            JSONArray provinces = areas.getJSONArray("sub");
            for (int i = 0; i < provinces.length(); i++) {
                if (String.valueOf(provinces.getJSONObject(i).getInt("area_code")).equals(code)) {
                    name = provinces.getJSONObject(i).getString("area_name");
                }
            }
            regionList.put(item(code, name, byRegion.get(code)));
        }
        int total = all.size();
        return CoreApi.ok().put("total", String.valueOf(total))
                .put("order_count", new JSONObject().put("list", statusList).put("total", total))
                .put("follow_status", new JSONObject().put("list", followList).put("total", total))
                .put("order_amount", new JSONObject().put("list", amountList).put("total", total)
                        .put("max_amount", String.valueOf(max)))
                .put("region", new JSONObject().put("list", regionList).put("total", total));
    }

    private static JSONObject item(String code, String name, int value) throws Exception {
        return new JSONObject().put("code", code).put("name", name).put("value", String.valueOf(value));
    }

    /** An empty filter value matches everything. */
    private static boolean matches(String filter, String value) {
        return filter == null || filter.length() == 0 || filter.equals(value);
    }

    private static boolean contains(String value, String part) {
        return part == null || part.length() == 0 || value.contains(part);
    }

    /** The shop whose numeric sid is the one sent (the app sends the sid as an int). */
    static JSONObject shopBySid(StandInServer server, String sid) throws Exception {
        JSONArray shops = server.store.getJSONArray("shops");
        for (int i = 0; sid != null && i < shops.length(); i++) {
            if (shops.getJSONObject(i).getString("sid").equals(sid)) {
                return shops.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> customers(StandInServer server, String appId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = server.store.getJSONArray("customers");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("app_id").equals(appId)) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONObject customer(StandInServer server, String appId, String key, String value)
            throws Exception {
        for (JSONObject c : customers(server, appId)) {
            if (c.getString(key).equals(value)) {
                return c;
            }
        }
        return null;
    }

    /**
     * A shop's orders (of one customer when uid is given), newest first, with recv_time,
     * pay_time and refund_time worked out from the seeded day and seconds.
     */
    static List<JSONObject> orders(StandInServer server, String appId, String uid) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = server.store.getJSONArray("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.getString("app_id").equals(appId) && (uid == null || o.getString("uid").equals(uid))) {
                if (!o.has("recv_time")) {
                    Calendar day = Calendar.getInstance();
                    day.set(Calendar.HOUR_OF_DAY, 0);
                    day.set(Calendar.MINUTE, 0);
                    day.set(Calendar.SECOND, 0);
                    day.add(Calendar.DAY_OF_YEAR, -o.getInt("recv_day"));
                    long midnight = day.getTimeInMillis() / 1000;
                    o.put("recv_time", String.valueOf(midnight + o.getLong("recv_sec")));
                    if (o.has("pay_sec")) {
                        o.put("pay_time", String.valueOf(midnight + o.getLong("pay_sec")));
                    }
                    if (o.has("refund_sec")) {
                        o.put("refund_time", String.valueOf(midnight + o.getLong("refund_sec")));
                    }
                }
                list.add(o);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(Long.parseLong(b.optString("recv_time")), Long.parseLong(a.optString("recv_time")));
            }
        });
        return list;
    }
}
