/*
 * Stand-in endpoints of the chat area's contacts (customer groups, a group's customers page by
 * page, remark names, one customer's detail); part of StandInServer. Store key owned here:
 * customer_groups = {app_id: [{groupid, group_name, customers: [customer]}]}, seeded from
 * seed_chat.json. A customer record has the fields the app reads (uid, uk, id, displayname,
 * portrait, remark_name, ...), plus short_urls = {code: long url} behind the short-link host
 * (www.dwz.cn/create.php, used to send a coupon link in a conversation). The IM server and the
 * image/voice hosts are ImApi's.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class chatApi implements StandInServer.Api {

    private static final String CRM = "crm.example";
    private static final String BASE = "/crm/mobile/zhidahao/v1/crm";
    /** The app's marker for "clear the remark name". */
    private static final String CLEAR = "special_key_value";

    @Override
    public void register(final StandInServer server) {
        server.on("www.dwz.cn", "/create.php", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String url = r.get("url", "");
                if (url.length() == 0) {
                    return new JSONObject().put("tinyurl", "").put("err_msg", "url is empty").put("status", -1)
                            .toString();
                }
                JSONObject urls = server.store.optJSONObject("short_urls");
                if (urls == null) {
                    urls = new JSONObject();
                    server.store.put("short_urls", urls);
                }
                String code = Integer.toString(urls.length() + 1, 36);
                urls.put(code, url);
                return new JSONObject().put("tinyurl", "http://www.dwz.cn/" + code).put("err_msg", "")
                        .put("status", 0).toString();
            }
        });
        server.on(CRM, BASE + "/mobile/customer/group/list", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONArray groups = groups(server, r.get("app_id", ""));
                JSONArray out = new JSONArray();
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject g = groups.getJSONObject(i);
                    out.put(new JSONObject().put("groupid", g.getString("groupid"))
                            .put("group_name", g.getString("group_name"))
                            .put("customer_count", String.valueOf(g.getJSONArray("customers").length())));
                }
                return ok().put("all_group", String.valueOf(out.length())).put("group_list", out).toString();
            }
        });
        server.on(CRM, BASE + "/mobile/customer/group/customerlist", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject group = group(server, r.get("app_id", ""), r.get("groupid", ""));
                if (group == null) {
                    return error("2", "unknown group");
                }
                JSONArray all = group.getJSONArray("customers");
                int pn = Math.max(1, r.getInt("pn", 1));
                int ps = Math.max(1, r.getInt("ps", 15));
                JSONArray page = new JSONArray();
                for (int i = (pn - 1) * ps; i < all.length() && i < pn * ps; i++) {
                    page.put(all.getJSONObject(i));
                }
                return ok().put("total", String.valueOf(all.length())).put("customer_list", page).toString();
            }
        });
        server.on(CRM, BASE + "/customer/interpose", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject customer = customer(server, r.get("app_id", ""), "id", r.get("id", ""));
                String remark = r.get("remark_name");
                if (customer == null || remark == null) {
                    return ok().put("result", 0).toString();
                }
                customer.put("remark_name", CLEAR.equals(remark) ? "" : remark);
                return ok().put("result", 1).toString();
            }
        });
        server.on(CRM, BASE + "/mobile/customer/detail", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject customer = customer(server, r.get("app_id", ""), "uid", r.get("uid", ""));
                if (customer == null) {
                    return error("2", "unknown customer");
                }
                JSONObject out = ok();
                for (java.util.Iterator<String> keys = customer.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    out.put(k, customer.get(k));
                }
                return out.toString();
            }
        });
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", "0").put("error_msg", "");
    }

    private static String error(String code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg).toString();
    }

    private static JSONArray groups(StandInServer server, String appId) {
        JSONObject all = server.store.optJSONObject("customer_groups");
        JSONArray groups = all == null ? null : all.optJSONArray(appId);
        return groups == null ? new JSONArray() : groups;
    }

    private static JSONObject group(StandInServer server, String appId, String groupId) throws Exception {
        JSONArray groups = groups(server, appId);
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("groupid").equals(groupId)) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    /** The customer of the app whose field key equals value (e.g. "uid", "id"). */
    private static JSONObject customer(StandInServer server, String appId, String key, String value)
            throws Exception {
        JSONArray groups = groups(server, appId);
        for (int i = 0; i < groups.length(); i++) {
            JSONArray customers = groups.getJSONObject(i).getJSONArray("customers");
            for (int j = 0; j < customers.length(); j++) {
                if (customers.getJSONObject(j).optString(key).equals(value)) {
                    return customers.getJSONObject(j);
                }
            }
        }
        return null;
    }
}
