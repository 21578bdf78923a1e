/*
 * Stand-in endpoints of the commodity area (shop-api.example, files.example): the goods POST
 * (method_name picks shops, items or tags), search, category tree, category schema, payment shops,
 * template id, picture upload and the uploaded pictures. Part of StandInServer; its data sits in
 * the store under commodity_* keys, seeded from seed_commodity.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;

public class commodityApi implements StandInServer.Api {

    private static final String SHOP_API = "shop-api.example";
    private static final String FILES = "files.example";
    private static final String UNIVERSAL = "/rest/crm/universalsku";
    private static final int PAGE_SIZE = 15;
    /** A 1x1 grey PNG served for seed pictures that were never uploaded. */
    private static final String SEED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYOXMmAAOaAcwPZWQaAAAAAElFTkSuQmCC";

    @Override
    public void register(final StandInServer server) {
        server.on(SHOP_API, "/rest/crm/goods", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return goods(server, r);
            }
        });
        server.on(SHOP_API, UNIVERSAL, new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String event = r.get("event", "");
                if ("search".equals(event)) {
                    return search(server, r);
                } else if ("group_list".equals(event)) {
                    return new JSONObject().put("code", "0").put("msg", "")
                            .put("data", new JSONObject().put("list", server.store.getJSONArray("commodity_categories")))
                            .toString();
                } else if ("get".equals(event)) {
                    JSONObject schemas = server.store.getJSONObject("commodity_schemas");
                    JSONObject data = schemas.optJSONObject(r.get("groupid", ""));
                    if (data == null) {
                        data = schemas.getJSONObject("default");
                    }
                    return new JSONObject().put("code", "0").put("msg", "").put("data", data).toString();
                }
                return null;
            }
        });
        server.on(SHOP_API, "/rest/crm/shopapi/shop/mastershopinfo", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONArray shops = server.store.getJSONObject("commodity_pay_shops").optJSONArray(r.get("appid", ""));
                if (shops == null) {
                    return new JSONObject().put("error_code", "1").put("error_msg", "no shop").toString();
                }
                return shops.toString();
            }
        });
        server.on(SHOP_API, "/rest/crm/api/getappinfobyopenid", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return new JSONObject().put("tplId",
                        server.store.getJSONObject("commodity_tplids").optString(r.get("openid", ""), "tpl_real")).toString();
            }
        });
        server.on(FILES, "/fileoption/uploadfile", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                // The one file part (StandInServer keys file parts by their file name).
                byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
                if (file == null || userByBduss(server, r.get("bduss")) == null) {
                    return new JSONObject().put("error_code", "1").put("error_msg", "no file").toString();
                }
                JSONObject files = server.store.getJSONObject("commodity_files");
                String name = "/pic/" + (files.length() + 1) + ".jpg";
                files.put(name, Base64.getEncoder().encodeToString(file));
                servePicture(server, name);
                return new JSONObject().put("url", "http://" + FILES + name).toString();
            }
        });
        // Seed pictures; uploaded ones are added as they come.
        try {
            JSONArray goods = server.store.getJSONArray("commodity_goods");
            for (int i = 0; i < goods.length(); i++) {
                JSONArray images = goods.getJSONObject(i).getJSONArray("images");
                for (int j = 0; j < images.length(); j++) {
                    servePicture(server, images.getJSONObject(j).getString("url").replace("http://" + FILES, ""));
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("seed_commodity.json", e);
        }
    }

    private static void servePicture(final StandInServer server, final String path) {
        server.on(FILES, path, new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String data = server.store.getJSONObject("commodity_files").optString(path, null);
                return Base64.getDecoder().decode(data != null ? data : SEED_PNG);
            }
        });
    }

    private static Object goods(StandInServer server, StandInServer.Request r) throws Exception {
        if (userByBduss(server, r.get("bduss")) == null) {
            return new JSONObject().put("error_code", "103").put("error_msg", "bduss invalid").toString();
        }
        String appId = r.get("appid", "");
        String method = r.get("method_name", "");
        JSONObject data = new JSONArray(r.get("data", "[{}]")).getJSONObject(0);
        JSONObject store = server.store;
        if ("shop.list.get".equals(method)) {
            JSONArray list = store.getJSONObject("commodity_shops").optJSONArray(appId);
            list = list == null ? new JSONArray() : list;
            return ok().put("data", new JSONArray().put(new JSONObject().put("list", list)
                    .put("total", list.length()).put("has_more", false))).toString();
        } else if ("spu.item.get".equals(method)) {
            JSONObject item = findItem(store, appId, data.optString("third_id"));
            if (item == null) {
                return failed("151404");
            }
            JSONObject out = new JSONObject(item.toString());
            out.put("product_type", String.valueOf(item.optInt("product_type")));
            JSONArray tagIds = new JSONArray();
            JSONArray ids = item.optJSONArray("tag_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                tagIds.put(new JSONObject().put("tag_id", ids.getLong(i)));
            }
            out.put("tag_ids", tagIds);
            return ok().put("data", new JSONArray().put(out)).toString();
        } else if ("spu.item.save".equals(method)) {
            JSONObject item = findItem(store, appId, data.optString("third_id"));
            long now = System.currentTimeMillis() / 1000;
            if (item == null) {
                item = new JSONObject().put("create_time", now).put("sale_num", 0)
                        .put("product_id", store.getJSONArray("commodity_goods").length() + 9001);
                store.getJSONArray("commodity_goods").put(item);
            }
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.startsWith("PUBLISH_STATUS_")) {
                    item.put(key, data.get(key));
                }
            }
            item.put("appid", appId).put("publish_status", 1).put("up_time", now);
            return ok().put("data", new JSONArray().put(new JSONObject().put("mode", "save")
                    .put("product_id", item.getLong("product_id")))).toString();
        } else if ("spu.item.delete".equals(method)) {
            JSONObject item = findItem(store, appId, data.optString("third_id"));
            if (item == null) {
                return failed("151404");
            }
            JSONArray goods = store.getJSONArray("commodity_goods");
            for (int i = 0; i < goods.length(); i++) {
                if (goods.get(i) == item) {
                    goods.remove(i);
                    break;
                }
            }
            return ok().put("data", new JSONArray().put(new JSONObject().put("error_code", "0").put("flag", "1"))).toString();
        } else if ("spu.item.listing".equals(method) || "spu.item.delisting".equals(method)) {
            JSONObject item = findItem(store, appId, data.optString("third_id"));
            if (item == null) {
                return failed("151404");
            }
            long now = System.currentTimeMillis() / 1000;
            item.put("publish_status", "spu.item.listing".equals(method) ? 1 : 0).put("up_time", now);
            return ok().put("data", new JSONArray().put(new JSONObject().put("error_code", "0").put("flag", "1")
                    .put("now", String.valueOf(now)))).toString();
        } else if ("tag.list.get".equals(method)) {
            JSONArray list = new JSONArray();
            JSONArray tags = store.getJSONArray("commodity_tags");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.getJSONObject(i);
                if (appId.equals(tag.getString("appid"))) {
                    list.put(new JSONObject().put("tag_id", tag.getLong("tag_id"))
                            .put("parent_tag_id", tag.optLong("parent_tag_id")).put("tag_name", tag.getString("tag_name"))
                            .put("count", countTagged(store, appId, tag.getLong("tag_id"))).put("child", new JSONArray()));
                }
            }
            return ok().put("data", new JSONArray().put(new JSONObject().put("list", list)
                    .put("total", list.length()))).toString();
        } else if ("tag.item.add".equals(method)) {
            if (!data.has("parent_tag_id")) {
                return failed("151500");
            }
            if (findTagByName(store, appId, data.optString("tag_name")) != null) {
                return failed("151400");
            }
            JSONArray tags = store.getJSONArray("commodity_tags");
            long id = 1;
            for (int i = 0; i < tags.length(); i++) {
                id = Math.max(id, tags.getJSONObject(i).getLong("tag_id") + 1);
            }
            tags.put(new JSONObject().put("appid", appId).put("tag_id", id)
                    .put("parent_tag_id", data.getLong("parent_tag_id")).put("tag_name", data.getString("tag_name")));
            return ok().put("data", new JSONArray().put(new JSONObject().put("error_code", "0").put("tag_id", id))).toString();
        } else if ("tag.item.update".equals(method)) {
            JSONObject tag = findTag(store, appId, data.optLong("tag_id"));
            if (tag == null) {
                return failed("151500");
            }
            JSONObject same = findTagByName(store, appId, data.optString("tag_name"));
            if (same != null && same != tag) {
                return failed("151400");
            }
            tag.put("tag_name", data.getString("tag_name"));
            return ok().put("data", new JSONArray().put(new JSONObject().put("error_code", "0"))).toString();
        } else if ("tag.item.delete".equals(method)) {
            JSONObject tag = findTag(store, appId, data.optLong("tag_id"));
            if (tag == null) {
                return failed("151500");
            }
            if (countTagged(store, appId, tag.getLong("tag_id")) > 0) {
                return failed("151403");
            }
            JSONArray tags = store.getJSONArray("commodity_tags");
            for (int i = 0; i < tags.length(); i++) {
                if (tags.get(i) == tag) {
                    tags.remove(i);
                    break;
                }
            }
            return ok().put("data", new JSONArray().put(new JSONObject().put("error_code", "0"))).toString();
        }
        return new JSONObject().put("error_code", "151500").put("error_msg", "unknown method").toString();
    }

    private static Object search(StandInServer server, StandInServer.Request r) throws Exception {
        if (server.store.optBoolean("commodity_search_down")) {
            return new JSONObject().put("code", 500).put("msg", "system error").toString();
        }
        String appId = r.get("appid", "");
        String status = r.get("publish_status", "");
        String tagId = r.get("tag_id", "");
        String title = r.get("title", "");
        int page = Math.max(1, r.getInt("page", 1));
        int pageSize = Math.max(1, r.getInt("pagesize", PAGE_SIZE));
        JSONArray matched = new JSONArray();
        JSONArray goods = server.store.getJSONArray("commodity_goods");
        // Newest listing first (orderby=up_time_desc).
        for (int i = goods.length() - 1; i >= 0; i--) {
            JSONObject item = goods.getJSONObject(i);
            if (!appId.equals(item.getString("appid"))
                    || ("300".equals(status) && item.getInt("publish_status") != 1)
                    || ("301".equals(status) && item.getInt("publish_status") != 0)
                    || (tagId.length() > 0 && !hasTag(item, Long.parseLong(tagId)))
                    || !item.getString("title").contains(title)) {
                continue;
            }
            matched.put(item);
        }
        sortByUpTime(matched);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matched.length(), page * pageSize); i++) {
            list.put(toSearchItem(matched.getJSONObject(i)));
        }
        int totalPage = (matched.length() + pageSize - 1) / pageSize;
        return new JSONObject().put("code", 0).put("msg", "")
                .put("data", new JSONObject().put("list", list).put("tag_names", new JSONArray())
                        .put("total", matched.length()).put("totalPage", totalPage)).toString();
    }

    private static void sortByUpTime(JSONArray items) throws Exception {
        for (int i = 1; i < items.length(); i++) {
            for (int j = i; j > 0 && items.getJSONObject(j).getLong("up_time")
                    > items.getJSONObject(j - 1).getLong("up_time"); j--) {
                Object t = items.get(j);
                items.put(j, items.get(j - 1));
                items.put(j - 1, t);
            }
        }
    }

    private static JSONObject toSearchItem(JSONObject item) throws Exception {
        JSONArray skus = item.getJSONArray("sku_list");
        long min = Long.MAX_VALUE, max = 0, origMin = Long.MAX_VALUE, origMax = 0;
        int stock = 0;
        for (int i = 0; i < skus.length(); i++) {
            JSONObject sku = skus.getJSONObject(i);
            min = Math.min(min, sku.getLong("price"));
            max = Math.max(max, sku.getLong("price"));
            origMin = Math.min(origMin, sku.optLong("orig_price"));
            origMax = Math.max(origMax, sku.optLong("orig_price"));
            stock += sku.optInt("stock");
        }
        return new JSONObject()
                .put("create_time", item.optLong("create_time"))
                .put("detail_url", "http://shop.example/item/" + item.getString("third_id"))
                .put("input_source", item.optInt("input_source", 4))
                .put("price_range", new JSONArray().put(min).put(max))
                .put("orig_price_range", new JSONArray().put(origMin).put(origMax))
                .put("product_id", item.optLong("product_id"))
                .put("product_type", item.optInt("product_type"))
                .put("publish_status", item.getInt("publish_status"))
                .put("sale_num", item.optLong("sale_num"))
                .put("short_desc", item.optString("content"))
                .put("third_id", item.getString("third_id"))
                .put("up_time", item.getLong("up_time"))
                .put("groupid", item.optInt("groupid"))
                .put("images", item.getJSONArray("images"))
                .put("stock", stock)
                .put("title", item.getString("title"));
    }

    private static boolean hasTag(JSONObject item, long tagId) throws Exception {
        JSONArray ids = item.optJSONArray("tag_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getLong(i) == tagId) {
                return true;
            }
        }
        return false;
    }

    private static int countTagged(JSONObject store, String appId, long tagId) throws Exception {
        int count = 0;
        JSONArray goods = store.getJSONArray("commodity_goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject item = goods.getJSONObject(i);
            if (appId.equals(item.getString("appid")) && hasTag(item, tagId)) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject findItem(JSONObject store, String appId, String thirdId) throws Exception {
        JSONArray goods = store.getJSONArray("commodity_goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject item = goods.getJSONObject(i);
            if (appId.equals(item.getString("appid")) && thirdId.equals(item.getString("third_id"))) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject findTag(JSONObject store, String appId, long tagId) throws Exception {
        JSONArray tags = store.getJSONArray("commodity_tags");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            if (appId.equals(tag.getString("appid")) && tag.getLong("tag_id") == tagId) {
                return tag;
            }
        }
        return null;
    }

    private static JSONObject findTagByName(JSONObject store, String appId, String name) throws Exception {
        JSONArray tags = store.getJSONArray("commodity_tags");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            if (appId.equals(tag.getString("appid")) && name.equals(tag.getString("tag_name"))) {
                return tag;
            }
        }
        return null;
    }

    private static JSONObject userByBduss(StandInServer server, String bduss) throws Exception {
        JSONArray sessions = server.store.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getString("bduss").equals(bduss)) {
                return sessions.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", "0").put("request_id", "standin");
    }

    /** A failed goods call: the overall code, and the detail code in data[0]. */
    private static String failed(String detailCode) throws Exception {
        return new JSONObject().put("error_code", "151102").put("error_msg", "failed")
                .put("data", new JSONArray().put(new JSONObject().put("error_code", detailCode))).toString();
    }
}
