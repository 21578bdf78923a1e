/*
 * Stand-in endpoints of the core area: release status, the user's shops (paged, searchable),
 * a shop by app id, the update check and the update package. Part of StandInServer.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreApi implements StandInServer.Api {

    private static final String CRM = "crm.example";

    @Override
    public void register(final StandInServer server) {
        server.on(CRM, "/crm/mobile/zhidahao/v1/outerapi/agent/releasestatus/get", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject user = userByUid(server, r.get("user"));
                if (user == null) {
                    return error("2", "unknown user");
                }
                return ok().put("release_status", user.getString("release_status")).toString();
            }
        });
        server.on(CRM, "/crm/mobile/zhidahao/v1/zhida/at/site/list", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject user = userByBduss(server, r.get("bduss"));
                if (user == null) {
                    return error("121", "bduss invalid");
                }
                String wd = r.get("wd", "");
                int pn = Math.max(1, r.getInt("pn", 1));
                int ps = Math.max(1, r.getInt("ps", 20));
                JSONArray matched = new JSONArray();
                JSONArray appIds = user.getJSONArray("shops");
                for (int i = 0; i < appIds.length(); i++) {
                    JSONObject shop = shop(server, appIds.getString(i));
                    if (shop != null && (wd.length() == 0 || shop.getString("name").contains(wd)
                            || shop.getString("query").contains(wd))) {
                        matched.put(shop);
                    }
                }
                JSONArray list = new JSONArray();
                for (int i = (pn - 1) * ps; i < Math.min(matched.length(), pn * ps); i++) {
                    JSONObject shop = matched.getJSONObject(i);
                    list.put(new JSONObject()
                            .put("queryinfo", new JSONObject().put("app_id", shop.get("app_id"))
                                    .put("sid", shop.get("sid")).put("query", shop.get("query"))
                                    .put("status", shop.get("status")))
                            .put("appinfo", new JSONObject().put("app_id", shop.get("app_id"))
                                    .put("sid", shop.get("sid")).put("name", shop.get("name"))
                                    .put("summary", shop.get("summary")).put("app_url", shop.get("app_url"))
                                    .put("logo75", shop.get("logo75")).put("logo90", shop.get("logo90"))));
                }
                return ok().put("list", list).put("pn", pn).put("ps", ps).put("total", matched.length())
                        .put("keyword", wd).toString();
            }
        });
        server.on(CRM, "/crm/mobile/zhidahao/v1/outerapi/getzdhinfo/byappid", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject shop = shop(server, r.get("app_id"));
                if (shop == null) {
                    return error("3", "no such app");
                }
                JSONObject result = ok();
                for (String key : new String[]{"app_id", "sid", "query", "name", "summary", "app_url",
                        "status", "logo75", "logo90"}) {
                    result.put(key, shop.get(key));
                }
                return result.toString();
            }
        });
        server.on(CRM, "/crm/mobile/check/update", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject release = server.store.getJSONObject("release");
                String current = release.getString("cur_version");
                boolean newer = compareVersions(current, r.get("os_version", "0")) > 0;
                return ok().put("result", new JSONObject().put("cur_version", current)
                        .put("update", newer ? "1" : "0").put("codename", release.getString("codename"))
                        .put("hint", release.getString("hint")).put("url", release.getString("url"))
                        .put("force", release.getString("force"))).toString();
            }
        });
        server.on("files.example", "/crm/android/crm.apk", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                // an unsigned package: the app's own check must refuse it
                return server.store.getJSONObject("release").getString("package").getBytes("UTF-8");
            }
        });
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", "0").put("error_msg", "");
    }

    static String error(String code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg).toString();
    }

    static JSONObject userByUid(StandInServer server, String uid) throws Exception {
        return find(server.store.getJSONArray("users"), "uid", uid);
    }

    /** The user whose sign-in session the request carries. */
    static JSONObject userByBduss(StandInServer server, String bduss) throws Exception {
        JSONObject session = find(server.store.getJSONArray("sessions"), "bduss", bduss);
        return session == null ? null : userByUid(server, session.getString("uid"));
    }

    static JSONObject shop(StandInServer server, String appId) throws Exception {
        return find(server.store.getJSONArray("shops"), "app_id", appId);
    }

    static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** Compares dotted version names part by part: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
