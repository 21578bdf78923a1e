/*
 * Stand-in endpoints of the IM area (the IM server behind the IM SDK stand-in, and the file
 * store behind its upload urls); part of StandInServer. Store keys owned here: im_users,
 * im_accounts, im_messages, im_files, im_next_id.
 *
 * Hosts: im.example (the IM server), img.example / audio-files.example (upload places, /bos),
 * img.example and imageproxy.example (/img/ thumbnails), audio-files.example (/audio/ voice).
 *
 * A test makes a customer write to the shop with ImApi.customerSends(...) (or POST
 * http://im.example/im/customer/send): the message is kept here and handed in-process to the IM
 * SDK stand-in, which stores it and tells the app's receive listeners on the main looper.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ImApi implements StandInServer.Api {

    public static final String IM_HOST = "im.example";
    public static final String IMG_HOST = "img.example";
    public static final String IMAGE_PROXY_HOST = "imageproxy.example";
    public static final String AUDIO_HOST = "audio-files.example";

    @Override
    public void register(final StandInServer server) {
        server.on(IM_HOST, "/im/login", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject in = body(r);
                long uk = in.optLong("uk", 0);
                if (uk == 0) {
                    return error(1005, "Parameter error!");
                }
                String token = "imtoken_" + uk + "_" + Long.toHexString(System.currentTimeMillis());
                JSONObject account = new JSONObject();
                account.put("uk", uk);
                account.put("uid", in.optString("uid", ""));
                account.put("appid", in.optLong("appid", 0));
                account.put("token", token);
                account.put("online", true);
                coll(server, "im_accounts").put(String.valueOf(uk), account);
                return ok().put("token", token);
            }
        });
        server.on(IM_HOST, "/im/logout", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject account = coll(server, "im_accounts").optJSONObject(r.get("uk", "0"));
                if (account != null) {
                    account.put("online", false);
                }
                return ok();
            }
        });
        server.on(IM_HOST, "/im/send", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject in = body(r);
                long appid = in.optLong("appid", 0);
                long from = in.optLong("from_uk", 0);
                long to = in.optLong("to_uk", 0);
                if (from == 0 || to == 0) {
                    return error(1005, "Parameter error!");
                }
                JSONObject m = new JSONObject();
                m.put("server_id", nextId(server));
                m.put("direction", "from_shop");
                m.put("appid", appid);
                m.put("category", in.optInt("category", 0));
                m.put("type", in.optInt("type", 0));
                m.put("from_uk", from);
                m.put("from_uid", in.optString("uid", ""));
                m.put("to_uk", to);
                m.put("content", in.optString("content", ""));
                m.put("time", in.optLong("time", System.currentTimeMillis() / 1000));
                m.put("client_msgid", in.optLong("msgid", 0));
                messages(server).put(m);
                return ok().put("server_id", m.getLong("server_id"));
            }
        });
        server.on(IM_HOST, "/im/sync", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                long appid = Long.parseLong(r.get("appid", "0"));
                long after = Long.parseLong(r.get("after", "0"));
                JSONArray out = new JSONArray();
                JSONArray all = messages(server);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject m = all.getJSONObject(i);
                    if ("to_shop".equals(m.optString("direction")) && m.optLong("appid") == appid
                            && m.optLong("server_id") > after) {
                        out.put(m);
                    }
                }
                return ok().put("messages", out);
            }
        });
        server.on(IM_HOST, "/im/messages", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return ok().put("messages", r.get("appid") == null ? messages(server)
                        : select(server, Long.parseLong(r.get("appid")), r.get("direction")));
            }
        });
        server.on(IM_HOST, "/im/user", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject user = findUser(server, r.get("uk", "0"));
                return user == null ? error(1004, "User not found!") : ok().put("user", user);
            }
        });
        server.on(IM_HOST, "/im/customer/send", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject in = body(r);
                long appid = in.optLong("appid", 0);
                long uk = in.optLong("uk", 0);
                if (uk == 0) {
                    return error(1005, "Parameter error!");
                }
                String content = in.has("content") ? in.optString("content")
                        : new JSONObject().put("text", in.optString("text", "")).toString();
                long id = customerSends(appid, uk, in.optLong("uid", 0), in.optString("name", null),
                        in.optString("icon", null), in.optInt("type", 0), content);
                return ok().put("server_id", id);
            }
        });
        server.on(IM_HOST, "/im/bos/gen", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String type = r.get("content_type", "application/octet-stream");
                String name = r.get("name", "file");
                int dot = name.lastIndexOf('.');
                String key = "im" + nextId(server) + (dot >= 0 ? name.substring(dot) : "");
                String host = type.startsWith("audio") ? AUDIO_HOST : IMG_HOST;
                String url = "http://" + host + "/bos?object=" + key;
                JSONObject placeholder = new JSONObject();
                placeholder.put("content_type", type);
                placeholder.put("name", name);
                coll(server, "im_files").put(key, placeholder);
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                return ok().put("put_url", url).put("get_url", url)
                        .put("authorization", "bce-auth-v1/standin/" + key)
                        .put("x_bce_date", iso.format(new Date()));
            }
        });
        StandInServer.Handler bos = new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String key = r.get("object", "");
                // Stores any PUT or POST without reading its Authorization header, whereas an
                // object store that signs with bce-auth-v1 refuses a request whose signature does
                // not match.
                if ("PUT".equals(r.method) || "POST".equals(r.method)) {
                    JSONObject file = coll(server, "im_files").optJSONObject(key);
                    if (file == null) {
                        file = new JSONObject();
                        coll(server, "im_files").put(key, file);
                    }
                    String type = r.headers.get("content-type");
                    if (type != null && !file.has("content_type")) {
                        file.put("content_type", type);
                    }
                    file.put("size", r.body.length);
                    file.put("data", Base64.getEncoder().encodeToString(r.body));
                    return ok();
                }
                return fileBytes(server, key);
            }
        };
        for (String host : new String[] {IMG_HOST, IMAGE_PROXY_HOST, AUDIO_HOST}) {
            server.on(host, "/bos", bos);
        }
        StandInServer.Handler proxy = new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return fileBytes(server, keyOf(r.get("url", "")));
            }
        };
        server.on(IMG_HOST, "/img/", proxy);
        server.on(IMAGE_PROXY_HOST, "/img/", proxy);
        server.on(AUDIO_HOST, "/audio/", proxy);
    }

    // ------------------------------------------------------------------ for tests

    /**
     * A customer (IM id uk) writes a text to the shop of ZhiDa app appid. Returns the server id.
     * The message is handed to the IM SDK stand-in at once: the app hears it through its receive
     * listeners on the main looper (run the main looper when calling from another thread). While
     * the app is signed out or on another app, it waits here and arrives with the next sync.
     */
    public static long customerSends(long appid, long uk, String text) throws Exception {
        return customerSends(appid, uk, 0, null, null, 0, new JSONObject().put("text", text).toString());
    }

    /**
     * A customer message of any type: 0 text {"text"}, 1 image {"url"}, 2 voice {"url", "format",
     * "duration"}. name/icon/uid describe the customer (kept; null keeps what is known).
     */
    public static long customerSends(long appid, long uk, long uid, String name, String icon, int type,
            String contentJson) throws Exception {
        StandInServer server = server();
        JSONObject m = new JSONObject();
        synchronized (server) {
            JSONObject user = coll(server, "im_users").optJSONObject(String.valueOf(uk));
            if (user == null) {
                JSONObject known = findUser(server, String.valueOf(uk));
                user = known != null ? known : new JSONObject().put("uk", uk).put("uid", 0).put("name", "")
                        .put("icon", "");
                coll(server, "im_users").put(String.valueOf(uk), user);
            }
            if (uid > 0) {
                user.put("uid", uid);
            }
            if (name != null) {
                user.put("name", name);
            }
            if (icon != null) {
                user.put("icon", icon);
            }
            if (user.optString("name", "").length() == 0) {
                user.put("name", "顾客" + uk);
            }
            m.put("server_id", nextId(server));
            m.put("direction", "to_shop");
            m.put("appid", appid);
            m.put("category", 0);
            m.put("type", type);
            m.put("from_uk", uk);
            m.put("from_uid", user.optLong("uid", 0));
            m.put("from_name", user.optString("name", ""));
            m.put("from_icon", user.optString("icon", ""));
            m.put("content", contentJson);
            m.put("time", System.currentTimeMillis() / 1000);
            messages(server).put(m);
        }
        handOver(m);
        return m.getLong("server_id");
    }

    /** Keeps bytes as an uploaded file and returns its get_url (e.g. for an image a customer sends). */
    public static String putFile(String name, String contentType, byte[] data) throws Exception {
        StandInServer server = server();
        synchronized (server) {
            String key = "im" + nextId(server) + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
            JSONObject file = new JSONObject().put("content_type", contentType).put("name", name)
                    .put("size", data.length).put("data", Base64.getEncoder().encodeToString(data));
            coll(server, "im_files").put(key, file);
            return "http://" + (contentType.startsWith("audio") ? AUDIO_HOST : IMG_HOST) + "/bos?object=" + key;
        }
    }

    /** The bytes stored under an upload url (get_url/put_url), or null. */
    public static byte[] fileAt(String url) throws Exception {
        StandInServer server = server();
        synchronized (server) {
            return fileBytes(server, keyOf(url));
        }
    }

    /** What the shop sent to the customers of app appid, oldest first (copies). */
    public static JSONArray messagesFromShop(long appid) throws Exception {
        StandInServer server = server();
        synchronized (server) {
            return new JSONArray(select(server, appid, "from_shop").toString());
        }
    }

    // ------------------------------------------------------------------ helpers

    private static StandInServer server() {
        StandInServer server = StandInServer.get();
        if (server == null) {
            throw new IllegalStateException("StandInServer is not started");
        }
        return server;
    }

    /** Hands a customer message to the IM SDK stand-in in this JVM (no app loaded: it waits for the sync). */
    private static void handOver(JSONObject m) {
        try {
            com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl.receiveFromServer(
                    new JSONArray().put(new JSONObject(m.toString())), false);
        } catch (Throwable e) {
            System.err.println("ImApi: hand-over to the IM SDK failed: " + e);
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error_code", 0).put("error_msg", "Sucess!");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }

    /** A JSON body, or the form/query parameters as an object. */
    private static JSONObject body(StandInServer.Request r) throws Exception {
        String text = new String(r.body, "UTF-8").trim();
        if (text.startsWith("{")) {
            return new JSONObject(text);
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }

    private static JSONObject coll(StandInServer server, String key) throws Exception {
        JSONObject o = server.store.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            server.store.put(key, o);
        }
        return o;
    }

    private static JSONArray messages(StandInServer server) throws Exception {
        JSONArray a = server.store.optJSONArray("im_messages");
        if (a == null) {
            a = new JSONArray();
            server.store.put("im_messages", a);
        }
        return a;
    }

    private static long nextId(StandInServer server) throws Exception {
        long id = server.store.optLong("im_next_id", 0) + 1;
        server.store.put("im_next_id", id);
        return id;
    }

    private static JSONArray select(StandInServer server, long appid, String direction) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = messages(server);
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.optLong("appid") == appid && (direction == null || direction.equals(m.optString("direction")))) {
                out.put(m);
            }
        }
        return out;
    }

    private static String keyOf(String url) {
        try {
            String query = new URI(url).getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("object=")) {
                        return URLDecoder.decode(pair.substring(7), "UTF-8");
                    }
                }
            }
        } catch (Exception ignored) {
            // not one of ours
        }
        return "";
    }

    private static byte[] fileBytes(StandInServer server, String key) throws Exception {
        JSONObject file = coll(server, "im_files").optJSONObject(key);
        if (file == null || !file.has("data")) {
            return null;
        }
        return Base64.getDecoder().decode(file.getString("data"));
    }

    /**
     * A user by uk: first im_users, then any record in the store with that "uk" (e.g. the
     * customer area's customers: uid, displayname/remark_name, portrait).
     */
    private static JSONObject findUser(StandInServer server, String uk) throws Exception {
        JSONObject u = coll(server, "im_users").optJSONObject(uk);
        if (u != null) {
            return u;
        }
        JSONObject found = scan(server.store, uk, 0);
        if (found == null) {
            return null;
        }
        String name = first(found, "remark_name", "displayname", "display_name", "name", "nickname");
        String icon = first(found, "portrait", "icon", "avatar");
        long uid = 0;
        try {
            uid = Long.parseLong(found.optString("uid", "0"));
        } catch (NumberFormatException ignored) {
            // no numeric uid
        }
        return new JSONObject().put("uk", Long.parseLong(uk)).put("uid", uid).put("name", name).put("icon", icon);
    }

    private static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.optString(k, "");
            if (v.length() > 0) {
                return v;
            }
        }
        return "";
    }

    private static JSONObject scan(Object node, String uk, int depth) {
        if (depth > 5 || node == null) {
            return null;
        }
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (uk.equals(o.optString("uk", null))) {
                return o;
            }
            Iterator<String> keys = o.keys();
            Map<String, Object> children = new LinkedHashMap<String, Object>();
            while (keys.hasNext()) {
                String k = keys.next();
                if (!k.startsWith("im_")) {
                    children.put(k, o.opt(k));
                }
            }
            for (Object child : children.values()) {
                JSONObject f = scan(child, uk, depth + 1);
                if (f != null) {
                    return f;
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                JSONObject f = scan(a.opt(i), uk, depth + 1);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
