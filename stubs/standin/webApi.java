/*
 * Stand-in endpoints of the shop-to-map area: the shop's stores (list paged, add and update
 * through one URL, told apart by sp_no); the store picture is saved under a short link of the
 * short-link service (couponApi). Part of StandInServer; stores live under "web_stores";
 * /img gives the seeded stores' pictures.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;

public class webApi implements StandInServer.Api {

    private static final String STORES = "stores.example";
    private static final String AREA_FILE = "src/main/assets/areacode.json";

    @Override
    public void register(final StandInServer server) {
        server.on(STORES, "/lightcmsexternal/lbc", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject user = CoreApi.userByBduss(server, r.get("bduss"));
                if (user == null) {
                    return CoreApi.error("121", "bduss invalid");
                }
                String appId = r.get("app_id", "");
                if (!contains(user.getJSONArray("shops"), appId)) {
                    return CoreApi.error("3", "no such app");
                }
                String event = r.get("event", "");
                if ("list".equals(event)) {
                    return list(server, appId, Math.max(1, r.getInt("page_idx", 1)),
                            Math.max(1, r.getInt("page_size", 15)));
                } else if ("RY".equals(event)) {
                    return save(server, appId, r);
                }
                return CoreApi.error("1", "unknown event");
            }
        });
        server.on(STORES, "/img", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                // a store's picture: a plain coloured square
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64,
                        java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(new java.awt.Color(0x2E7D32 + Math.abs(r.get("sp", "").hashCode() % 0xFF)));
                g.fillRect(0, 0, 64, 64);
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        });
    }

    private static String list(StandInServer server, String appId, int page, int size) throws Exception {
        JSONArray all = server.store.getJSONArray("web_stores");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (appId.equals(all.getJSONObject(i).optString("app_id"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(mine.length(), page * size); i++) {
            data.put(mine.get(i));
        }
        return CoreApi.ok().put("total", mine.length()).put("total_page", (mine.length() + size - 1) / size)
                .put("visited", 0).put("data", data).toString();
    }

    /** Update when sp_no is given, else add (a new store comes first in the list). */
    private static String save(StandInServer server, String appId, StandInServer.Request r) throws Exception {
        String name = r.get("sp_name", "");
        if (name.length() == 0 || r.get("coordinate_x", "").length() == 0 || r.get("coordinate_y", "").length() == 0) {
            return CoreApi.error("1002001", "参数错误");
        }
        JSONArray all = server.store.getJSONArray("web_stores");
        String spNo = r.get("sp_no", "");
        JSONObject store = null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!appId.equals(s.optString("app_id"))) {
                continue;
            }
            if (spNo.length() > 0 && spNo.equals(s.optString("sp_no"))) {
                store = s;
            } else if (name.equals(s.optString("name")) && !spNo.equals(s.optString("sp_no"))) {
                return CoreApi.error("1002006", "门店已存在");
            }
        }
        if (spNo.length() > 0 && store == null) {
            return CoreApi.error("1002007", "门店不存在");
        }
        if (store == null) {
            store = new JSONObject().put("app_id", appId).put("sp_no", "sp" + appId + (all.length() + 1))
                    .put("lbs_audit_result", "").put("lbs_uid", "").put("sync_lbs", "0").put("status", "1")
                    .put("hidden_status", "0").put("biz_status", "1");
            JSONArray moved = new JSONArray().put(store);
            for (int i = 0; i < all.length(); i++) {
                moved.put(all.get(i));
            }
            server.store.put("web_stores", moved);
        }
        JSONObject[] area = area(r.get("province_id", ""), r.get("city_id", ""), r.get("region_id", ""));
        store.put("name", name)
                .put("province_id", r.get("province_id", "")).put("city_id", r.get("city_id", ""))
                .put("district_id", r.get("region_id", ""))
                .put("province", area[0] == null ? "" : area[0].optString("area_name"))
                .put("city", area[1] == null ? "" : area[1].optString("area_name"))
                .put("district", area[2] == null ? "" : area[2].optString("area_name"))
                .put("address", r.get("address_street", "")).put("address_street", r.get("address_street", ""))
                .put("point_x", r.get("coordinate_x")).put("point_y", r.get("coordinate_y"))
                .put("telephone", r.get("hotline", "")).put("sp_img", r.get("sp_img", ""))
                .put("topen", r.get("topen", "0")).put("tclose", r.get("tclose", "0"))
                .put("b_status", "2")
                .put("modify_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        // the app reads a create's success from an absent error_code, an update's from "0"
        return (spNo.length() > 0 ? CoreApi.ok() : new JSONObject().put("error_msg", "")).toString();
    }

    /** Province, city and district nodes of the app's area tree; a municipality is its own city. */
    private static JSONObject[] area(String provinceId, String cityId, String districtId) throws Exception {
        String text = new String(Files.readAllBytes(new File(AREA_FILE).toPath()), "UTF-8");
        JSONObject root = new JSONObject(new JSONObject(text).getString("content"));
        JSONObject province = child(root, provinceId);
        JSONObject city = child(province, cityId);
        if (city == null && provinceId.equals(cityId)) {
            city = province;
        }
        return new JSONObject[] {province, city, child(city, districtId)};
    }

    private static JSONObject child(JSONObject node, String code) {
        JSONArray sub = node == null ? null : node.optJSONArray("sub");
        for (int i = 0; sub != null && i < sub.length(); i++) {
            if (code.equals(sub.optJSONObject(i).optString("area_code"))) {
                return sub.optJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getString(i))) {
                return true;
            }
        }
        return false;
    }
}
