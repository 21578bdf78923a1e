/*
 * Stand-in endpoints of the coupon area (marketing console on crm.example) and the short-link
 * service (www.dwz.cn); part of StandInServer. Store keys owned here: coupon_rules,
 * coupon_rule_shops, coupon_no_privilege, coupon_next_id, coupon_links. A shop's stores are the
 * commodity area's commodity_shops.
 *
 * Amounts are kept in fen. A rule is "editing" (1) after coupon/create and becomes "not started"
 * (8) or "running" (9) on coupon/submit, by its receive time range. recv_url points at
 * /coupon/recv here; a short link made by create.php redirects to the long url.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class couponApi implements StandInServer.Api {

    private static final String CRM = "crm.example";
    private static final String CONSOLE = "/crm/mobile/zhidahao/v1/marketing/console/";
    private static final String DWZ = "www.dwz.cn";

    /** Rule fields taken as sent by coupon/create (the abstract comes in as "abstract"). */
    private static final String[] TEXT_FIELDS = {"name", "title", "abstract", "usage_scope", "usage_info",
            "trigger_cond", "tpl_color"};
    private static final String[] INT_FIELDS = {"type", "amount", "least_cost_limit", "total_num", "limited_type",
            "limited_num", "rule_enable_time", "rule_expire_time", "enable_time", "expire_time", "check_type"};

    @Override
    public void register(final StandInServer server) {
        server.on(CRM, CONSOLE + "privilege", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return privileged(server, r.get("app_id")) ? ok().toString() : error("156003", "no privilege");
            }
        });
        server.on(CRM, CONSOLE + "rule/list", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                // no error_code here: the list page takes any error_code as "nothing to show"
                List<String> statuses = Arrays.asList(r.get("status", "").split(","));
                List<JSONObject> matched = new ArrayList<JSONObject>();
                for (JSONObject rule : rules(server)) {
                    if (rule.getString("app_id").equals(r.get("app_id"))
                            && statuses.contains(String.valueOf(rule.getInt("status")))) {
                        matched.add(rule);
                    }
                }
                Collections.sort(matched, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Long.compare(b.optLong("id"), a.optLong("id"));
                    }
                });
                int num = Math.max(1, r.getInt("num", 15));
                int page = Math.max(1, r.getInt("page", 1));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * num; i < Math.min(matched.size(), page * num); i++) {
                    list.put(listItem(matched.get(i)));
                }
                return new JSONObject().put("current_page", page)
                        .put("total_page", (matched.size() + num - 1) / num)
                        .put("total", matched.size()).put("list", list).toString();
            }
        });
        server.on(CRM, CONSOLE + "rule/get", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject rule = rule(server, r.get("app_id"), r.get("rule_id"));
                if (rule == null) {
                    return error("156002", "no such rule");
                }
                JSONObject single = ok();
                for (java.util.Iterator<String> keys = rule.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    single.put(key, rule.get(key));
                }
                return single.put("id", rule.getLong("id")).put("app_id", rule.getInt("app_id"))
                        .put("total_num", String.valueOf(rule.getInt("total_num")))
                        .put("limited_num", String.valueOf(rule.getInt("limited_num")))
                        .put("least_cost_limit", String.valueOf(rule.getInt("least_cost_limit")))
                        .put("amount", String.valueOf(rule.getInt("amount")))
                        .put("rule_type", 4).put("color_id", rule.optString("tpl_color"))
                        .put("theme", new JSONObject().put("tpl_id", "1").put("tpl_color", rule.optString("tpl_color")))
                        .toString();
            }
        });
        server.on(CRM, CONSOLE + "coupon/create", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String appId = r.get("app_id");
                if (CoreApi.shop(server, appId) == null || !privileged(server, appId)) {
                    return error("156003", "no privilege");
                }
                if (r.getInt("expire_time", 0) <= r.getInt("enable_time", 0)
                        || r.getInt("rule_expire_time", 0) <= r.getInt("rule_enable_time", 0)) {
                    return error("156004", "end time must be after start time");
                }
                JSONObject rule = rule(server, appId, r.get("rule_id", "0"));
                if (rule == null) {
                    int id = server.store.getInt("coupon_next_id");
                    server.store.put("coupon_next_id", id + 1);
                    rule = new JSONObject().put("id", String.valueOf(id)).put("app_id", appId)
                            .put("create_time", System.currentTimeMillis() / 1000).put("send_num", 0)
                            .put("used_num", 0).put("recv_url", "");
                    server.store.getJSONArray("coupon_rules").put(rule);
                }
                for (String key : TEXT_FIELDS) {
                    if (r.get(key) != null) {
                        rule.put(key, r.get(key));
                    }
                }
                for (String key : INT_FIELDS) {
                    rule.put(key, r.getInt(key, rule.optInt(key, 0)));
                }
                rule.put("status", 1);
                return ok().put("rule_id", rule.getString("id")).toString();
            }
        });
        server.on(CRM, CONSOLE + "coupon/submit", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject rule = rule(server, r.get("app_id"), r.get("rule_id"));
                if (rule == null) {
                    return error("156002", "no such rule");
                }
                // checked at the shop: a store must be linked when the app has stores
                if (rule.getInt("check_type") == 4 && stores(server, r.get("app_id")).length() > 0
                        && linked(server, rule.getString("id")).length() == 0) {
                    return error("156005", "no sp_no");
                }
                long now = System.currentTimeMillis() / 1000;
                rule.put("status", now < rule.getLong("rule_enable_time") ? 8 : 9);
                rule.put("recv_url", "http://" + CRM + "/coupon/recv?rule_id=" + rule.getString("id"));
                return ok().put("rule_id", rule.getString("id")).put("recv_url", rule.getString("recv_url"))
                        .toString();
            }
        });
        server.on(CRM, CONSOLE + "rule/delete", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject rule = rule(server, r.get("app_id"), r.get("rule_id"));
                if (rule == null || (rule.getInt("status") != 1 && rule.getInt("status") != 8)) {
                    return error("156002", "cannot delete");
                }
                JSONArray all = server.store.getJSONArray("coupon_rules");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i) == rule) {
                        all.remove(i);
                        break;
                    }
                }
                return ok().toString();
            }
        });
        server.on(CRM, CONSOLE + "rule/splist", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return shopList(server, r, true);
            }
        });
        server.on(CRM, CONSOLE + "rule/splistall", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return shopList(server, r, false);
            }
        });
        server.on(CRM, CONSOLE + "rule/spsubmit", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                if (rule(server, r.get("app_id"), r.get("rule_id")) == null) {
                    return error("156002", "no such rule");
                }
                JSONArray linked = linked(server, r.get("rule_id"));
                for (String spNo : r.get("sp_no", "").split(",")) {
                    if (spNo.length() > 0 && !contains(linked, spNo)) {
                        linked.put(spNo);
                    }
                }
                return ok().toString();
            }
        });
        server.on(CRM, CONSOLE + "rule/spdelete", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                if (rule(server, r.get("app_id"), r.get("rule_id")) == null) {
                    return error("156002", "no such rule");
                }
                List<String> gone = Arrays.asList(r.get("sp_no", "").split(","));
                JSONArray linked = linked(server, r.get("rule_id"));
                for (int i = linked.length() - 1; i >= 0; i--) {
                    if (gone.contains(linked.getString(i))) {
                        linked.remove(i);
                    }
                }
                return ok().toString();
            }
        });
        server.on(CRM, CONSOLE + "coupon/color", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String[] rgb = {"123, 48, 216", "77, 114, 219", "22, 178, 95", "212, 67, 67", "225, 105, 64",
                        "217, 190, 43"};
                JSONObject rgbs = new JSONObject();
                JSONObject hexes = new JSONObject();
                for (int i = 0; i < rgb.length; i++) {
                    String[] c = rgb[i].split(", ");
                    rgbs.put("color00" + (i + 1), "rgb(" + rgb[i] + ")");
                    hexes.put("color00" + (i + 1), String.format("#%02X%02X%02X", Integer.parseInt(c[0]),
                            Integer.parseInt(c[1]), Integer.parseInt(c[2])));
                }
                return ok().put("rgb", rgbs).put("hex", hexes).toString();
            }
        });
        // the page behind recv_url: the coupon as JSON
        server.on(CRM, "/coupon/recv", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                for (JSONObject rule : rules(server)) {
                    if (rule.getString("id").equals(r.get("rule_id")) && rule.getInt("status") >= 8) {
                        return listItem(rule).toString();
                    }
                }
                return null;
            }
        });
        server.on(DWZ, "/create.php", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                final String url = r.get("url", "");
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return new JSONObject().put("tinyurl", "").put("err_msg", "url invalid").put("status", -1)
                            .toString();
                }
                JSONObject links = server.store.getJSONObject("coupon_links");
                String code = null;
                for (java.util.Iterator<String> keys = links.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (links.getString(key).equals(url)) {
                        code = key;
                    }
                }
                if (code == null) {
                    code = Integer.toString(1000 + links.length(), 36);
                    links.put(code, url);
                    final String path = "/" + code;
                    server.on(DWZ, path, new StandInServer.Handler() {
                        @Override
                        public Object handle(StandInServer.Request r) throws Exception {
                            String target = server.store.getJSONObject("coupon_links").optString(path.substring(1));
                            return target.length() == 0 ? null : new URI(target);
                        }
                    });
                }
                return new JSONObject().put("tinyurl", "http://" + DWZ + "/" + code).put("err_msg", "")
                        .put("status", 0).toString();
            }
        });
    }

    private static Object shopList(StandInServer server, StandInServer.Request r, boolean linkedOnes)
            throws Exception {
        if (rule(server, r.get("app_id"), r.get("rule_id")) == null) {
            return error("156002", "no such rule");
        }
        JSONArray linked = linked(server, r.get("rule_id"));
        JSONArray stores = stores(server, r.get("app_id"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (contains(linked, store.getString("sp_no")) == linkedOnes) {
                list.put(store);
            }
        }
        return ok().put("total", list.length()).put("list", list).toString();
    }

    private static boolean privileged(StandInServer server, String appId) throws Exception {
        JSONArray denied = server.store.getJSONArray("coupon_no_privilege");
        for (int i = 0; i < denied.length(); i++) {
            if (denied.getString(i).equals(appId)) {
                return false;
            }
        }
        return true;
    }

    /** A rule as the list shows it. */
    private static JSONObject listItem(JSONObject rule) throws Exception {
        JSONObject item = new JSONObject(rule.toString());
        item.put("rel_type", 1).put("can_delete", rule.getInt("status") == 1 || rule.getInt("status") == 8 ? 1 : 0);
        return item;
    }

    private static List<JSONObject> rules(StandInServer server) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = server.store.getJSONArray("coupon_rules");
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject rule(StandInServer server, String appId, String ruleId) throws Exception {
        for (JSONObject rule : rules(server)) {
            if (rule.getString("app_id").equals(appId) && rule.getString("id").equals(ruleId)) {
                return rule;
            }
        }
        return null;
    }

    /** The shop's stores as the coupon pages read them: sp_no as text, and sp_name. */
    private static JSONArray stores(StandInServer server, String appId) throws Exception {
        JSONArray shops = server.store.getJSONObject("commodity_shops").optJSONArray(appId);
        JSONArray stores = new JSONArray();
        for (int i = 0; shops != null && i < shops.length(); i++) {
            stores.put(new JSONObject().put("sp_no", String.valueOf(shops.getJSONObject(i).get("sp_no")))
                    .put("sp_name", shops.getJSONObject(i).getString("name")));
        }
        return stores;
    }

    /** The sp_nos linked to a rule (created empty on first use). */
    private static JSONArray linked(StandInServer server, String ruleId) throws Exception {
        JSONObject all = server.store.getJSONObject("coupon_rule_shops");
        if (!all.has(ruleId)) {
            all.put(ruleId, new JSONArray());
        }
        return all.getJSONArray(ruleId);
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", "0").put("error_msg", "");
    }

    private static String error(String code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg).toString();
    }
}
