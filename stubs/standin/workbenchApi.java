/*
 * Stand-in endpoints of the workbench area: a shop's figures of the day (hummer_get_info) and its
 * orders of the day (get_order_app_info), from the store keys "workbench_stats" and
 * "workbench_orders" (app id -> values). Part of StandInServer.
 */
package standin;

import org.json.JSONObject;

public class workbenchApi implements StandInServer.Api {

    private static final String[] STAT_KEYS = {"uv", "pv", "at", "ask", "order_count", "total_amount",
            "coupon_pv", "recv_num", "check_num"};

    @Override
    public void register(final StandInServer server) {
        server.on("crm.example", "/crm/mobile/hummer/CrmHourData/getInfo", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                if (CoreApi.userByBduss(server, r.get("bduss")) == null) {
                    return CoreApi.error("121", "bduss invalid");
                }
                JSONObject stats = server.store.getJSONObject("workbench_stats").optJSONObject(r.get("app_id", ""));
                JSONObject data = new JSONObject();
                for (String key : STAT_KEYS) {
                    data.put(key, stats != null ? stats.optString(key, "0") : "0");
                }
                return CoreApi.ok().put("success", "1").put("info", "").put("data", data).toString();
            }
        });
        server.on("mobile.example", "/lightapp/crm/mobile/order/amount/get_by_app_id", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                if (CoreApi.userByBduss(server, r.get("bduss")) == null) {
                    return CoreApi.error("121", "bduss invalid");
                }
                JSONObject orders = server.store.getJSONObject("workbench_orders").optJSONObject(r.get("app_id", ""));
                return CoreApi.ok().put("amount", orders != null ? orders.optString("amount", "0") : "0")
                        .put("total", orders != null ? orders.optString("total", "0") : "0").toString();
            }
        });
    }
}
