/*
 * Stand-in endpoints of the bundled SDKs, part of StandInServer. Store keys:
 *   stat_pixels       module statistics pixels (GET stat.example/s.gif), one query per entry
 *   lightapp_logs     runtime reports (POST lightapplog.example/lightapplog), the JSON unpacked
 *   ufo_clients, ufo_faq, ufo_threads   feedback SDK (ufosdk.example/?m=Index&a=...)
 *   batsdk_apps, batsdk_feedback, batsdk_counts, batsdk_records   crash/feedback SDK
 *   speaker_voiceprints, speaker_sessions   voiceprint service (speaker-service.example/echo.fcgi)
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public class SdksApi implements StandInServer.Api {

    /** A 1x1 transparent GIF, the pixel's answer. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private static final String SPEECH_BOUNDARY = "----BD**VR++LIB";

    @Override
    public void register(final StandInServer server) {
        // Module statistics: every query is kept; the app deletes its rows on 200.
        server.on("stat.example", "/s.gif", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                list(server, "stat_pixels").put(new JSONObject(r.params)
                        .put("cookie", r.headers.containsKey("cookie") ? r.headers.get("cookie") : ""));
                return new StandInServer.Reply(200, "image/gif", PIXEL);
            }
        });
        // Runtime report: stats = Base64(gzip(JSON)) with the gzip magic overwritten by "u{".
        server.on("lightapplog.example", "/lightapplog", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                byte[] packed = Base64.getMimeDecoder().decode(r.get("stats", ""));
                if (packed.length < 2 || packed[0] != 'u' || packed[1] != '{') {
                    return new StandInServer.Reply(400, "text/plain", "bad stats".getBytes("UTF-8"));
                }
                packed[0] = (byte) 0x1f;
                packed[1] = (byte) 0x8b;
                list(server, "lightapp_logs").put(new JSONObject(new String(gunzip(packed), "UTF-8"))
                        .put("pbVer", r.get("pbVer")).put("os", r.get("os")));
                return "{}";
            }
        });
        server.on("ufosdk.example", "/", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String action = r.get("a", "");
                if ("getclientid".equals(action)) {
                    return clientId(server, new JSONObject(r.get("sdk_encrypt", "{}")));
                } else if ("postmsg".equals(action)) {
                    return postMessage(server, new JSONObject(r.get("sdk_encrypt", "{}")), r.get("screenshot", ""));
                } else if ("faq".equals(action) || "msglist".equals(action)) {
                    return html(page(server, r.get("clientid", ""), "faq".equals(action)));
                }
                return null;
            }
        });
        server.on("batsdk.example", "/feedback", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                if (!knownApp(server, r.get("appKey"))) {
                    return new StandInServer.Reply(403, "text/plain", "unknown appKey".getBytes("UTF-8"));
                }
                if (r.get("feedback", "").trim().length() == 0) {
                    return new JSONObject().put("errNo", 1).put("errMsg", "empty feedback").toString();
                }
                list(server, "batsdk_feedback").put(new JSONObject().put("appKey", r.get("appKey"))
                        .put("uid", r.get("uid")).put("appVN", r.get("appVN")).put("os", r.get("os"))
                        .put("feedback", r.get("feedback")));
                return new JSONObject().put("errNo", 0).toString();
            }
        });
        // App use count: the body is RecordStore.encodeParams, a JSON object; counts add up.
        server.on("batsdk.example", "/appcount", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject params = new JSONObject(new String(r.body, "UTF-8"));
                String key = params.getString("pkgName");
                if (!knownApp(server, key)) {
                    return new StandInServer.Reply(403, "text/plain", "unknown app".getBytes("UTF-8"));
                }
                JSONObject counts = object(server, "batsdk_counts");
                counts.put(key, counts.optInt(key) + Integer.parseInt(params.getString("appUsedCount")));
                return new JSONObject().put("errNo", 0).toString();
            }
        });
        server.on("batsdk.example", "/switch", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject app = app(server, r.get("appKey"));
                if (app == null) {
                    return new JSONObject().put("errNo", "1").toString();
                }
                return new JSONObject().put("errNo", "0").put("switch", app.getString("switch")).toString();
            }
        });
        // Crash record: gzip body, ?crashCount=N.
        server.on("batsdk.example", "/record", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject record = new JSONObject(new String(gunzip(r.body), "UTF-8"));
                list(server, "batsdk_records").put(record.put("crashCount", r.getInt("crashCount", 0)));
                return new JSONObject().put("errNo", 0).toString();
            }
        });
        server.on("speaker-service.example", "/echo.fcgi", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return new StandInServer.Reply(200, "text/json", speech(server, r.body).toString().getBytes("UTF-8"));
            }
        });
    }

    // ---- feedback SDK ----

    private static String clientId(StandInServer server, JSONObject info) throws Exception {
        JSONObject clients = object(server, "ufo_clients");
        String key = info.optString("appid") + "/" + info.optString("devid");
        if (!clients.has(key)) {
            clients.put(key, "ufo" + (clients.length() + 1));
        }
        return new JSONObject().put("errno", 0).put("clientid", clients.getString(key)).toString();
    }

    private static boolean hasClient(StandInServer server, String clientId) throws Exception {
        JSONObject clients = object(server, "ufo_clients");
        for (java.util.Iterator<String> keys = clients.keys(); keys.hasNext(); ) {
            if (clients.getString(keys.next()).equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    /** A new thread (id "newMessage") or a reply in one; each message gets the service's answer. */
    private static String postMessage(StandInServer server, JSONObject msg, String screenshot) throws Exception {
        String clientId = msg.optString("clientid");
        String content = msg.optString("content").trim();
        if (!hasClient(server, clientId)) {
            return new JSONObject().put("errno", 2).put("errmsg", "unknown client").toString();
        }
        if (content.length() == 0) {
            return new JSONObject().put("errno", 1).put("errmsg", "empty content").toString();
        }
        JSONArray threads = list(server, "ufo_threads");
        JSONObject thread = null;
        String id = msg.optString("id");
        if (id.contains("newMessage")) {
            thread = new JSONObject().put("id", String.valueOf(1000 + threads.length())).put("clientid", clientId)
                    .put("uid", msg.optString("uid")).put("messages", new JSONArray());
            threads.put(thread);
        } else {
            for (int i = 0; i < threads.length(); i++) {
                if (threads.getJSONObject(i).getString("id").equals(id)) {
                    thread = threads.getJSONObject(i);
                }
            }
            if (thread == null) {
                return new JSONObject().put("errno", 3).put("errmsg", "no such thread").toString();
            }
        }
        int images = screenshot.length() == 0 ? 0 : screenshot.split(",").length;
        thread.getJSONArray("messages").put(new JSONObject().put("content", content).put("images", images)
                .put("channel", msg.opt("extend_feedback_channel"))
                .put("answer", server.store.getJSONObject("ufo_faq").getString("answer")));
        return new JSONObject().put("errno", 0).put("id", thread.getString("id")).toString();
    }

    /** The web tab: the FAQ entries (faq page only), then the client's messages with their answers. */
    private static String page(StandInServer server, String clientId, boolean withFaq) throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        if (withFaq) {
            JSONArray faq = server.store.getJSONObject("ufo_faq").getJSONArray("items");
            for (int i = 0; i < faq.length(); i++) {
                html.append("<h3>").append(faq.getJSONObject(i).getString("q")).append("</h3><p>")
                        .append(faq.getJSONObject(i).getString("a")).append("</p>");
            }
        }
        JSONArray threads = list(server, "ufo_threads");
        for (int i = 0; i < threads.length(); i++) {
            if (threads.getJSONObject(i).getString("clientid").equals(clientId)) {
                JSONArray messages = threads.getJSONObject(i).getJSONArray("messages");
                for (int j = 0; j < messages.length(); j++) {
                    html.append("<div class=\"msg\">").append(messages.getJSONObject(j).getString("content"))
                            .append("</div><div class=\"answer\">")
                            .append(messages.getJSONObject(j).getString("answer")).append("</div>");
                }
            }
        }
        return html.append("</body></html>").toString();
    }

    // ---- crash/feedback SDK ----

    private static JSONObject app(StandInServer server, String appKey) throws Exception {
        JSONArray apps = list(server, "batsdk_apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("appKey").equals(appKey)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean knownApp(StandInServer server, String appKey) throws Exception {
        return app(server, appKey) != null;
    }

    // ---- voiceprint service ----

    /**
     * One package of a sign-up sentence or a verification. Packages of one recording share "glb";
     * the first (|idx| == 1) names the user, the last has a negative idx and gets the result. Audio is raw 16-bit PCM
     * (the encoder stand-in). On the last package a sign-up sentence is kept in the user's
     * voiceprint (complete after 3 sentences); a verification compares its audio with it.
     */
    private static JSONObject speech(StandInServer server, byte[] body) throws Exception {
        byte[][] parts = splitSpeechBody(body);
        if (parts == null || parts[0].length < 2 || parts[0][0] != 'u' || parts[0][1] != '{') {
            return speechResult(-3001, "bad body", "", 0);
        }
        parts[0][0] = (byte) 0x1f;
        parts[0][1] = (byte) 0x8b;
        JSONObject p = new JSONObject(new String(gunzip(parts[0]), "UTF-8"));
        String glb = p.optString("glb");
        int idx = p.optInt("idx");
        boolean verify = "0".equals(p.optString("fun"));
        // Up to 3 packages are in flight at once, so they may come in any order.
        JSONObject sessions = object(server, "speaker_sessions");
        JSONObject session = sessions.optJSONObject(glb);
        if (session == null) {
            session = new JSONObject().put("sum", 0).put("crossings", 0).put("samples", 0).put("last", 0);
            sessions.put(glb, session);
        }
        if (Math.abs(idx) == 1) {
            if (p.optString("user").length() == 0 || p.optString("pdt").length() == 0) {
                return speechResult(-3001, "user or product missing", glb, idx);
            }
            session.put("user", p.getString("user")).put("pdt", p.getString("pdt")).put("sid", p.optString("sid"));
        }
        addAudio(session, parts[1]);
        if (idx > 0) {
            return speechResult(0, "", glb, idx);
        }
        if (!session.has("user")) {
            return speechResult(-3001, "first package missing", glb, idx);
        }
        JSONObject prints = object(server, "speaker_voiceprints");
        String key = session.getString("pdt") + "/" + session.getString("user");
        JSONObject print = prints.optJSONObject(key);
        if (!verify) {
            if (print == null || !session.getString("sid").equals(print.getString("sid"))) {
                // a new sign-up session starts the voiceprint again
                print = new JSONObject().put("sid", session.getString("sid")).put("sentences", new JSONObject());
                prints.put(key, print);
            }
            print.getJSONObject("sentences").put(glb.substring(0, 1), features(session));
            String md5 = print.getJSONObject("sentences").length() == 3 ? md5(key + print.getString("sid")) : "";
            print.put("md5", md5);
            JSONObject answer = speechResult(0, "", glb, idx);
            answer.getJSONObject("result").put("md5", md5);
            return answer;
        }
        if (print == null || print.getString("md5").length() == 0) {
            return speechResult(-3002, "no voiceprint", glb, idx);
        }
        boolean same = true;
        JSONObject heard = features(session);
        JSONObject sentences = print.getJSONObject("sentences");
        for (String name : new String[]{"1", "2", "3"}) {
            JSONObject kept = sentences.getJSONObject(name);
            same &= close(kept.getDouble("level"), heard.getDouble("level"))
                    && close(kept.getDouble("zcr"), heard.getDouble("zcr"));
        }
        JSONObject speaker = new JSONObject().put("spk_recog", same ? 1 : 0).put("md5", print.getString("md5"));
        JSONObject answer = speechResult(0, "", glb, idx);
        answer.getJSONObject("result").put("speaker", speaker.toString());
        return answer;
    }

    private static JSONObject speechResult(int errNo, String error, String sn, int idx) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("err_no", errNo).put("error", error)
                .put("sn", sn).put("idx", idx));
    }

    /** The two parts of "\r\n--B\r\n" params "\r\n--B\r\n" audio "\r\n--B--\r\n" (no part headers). */
    private static byte[][] splitSpeechBody(byte[] body) throws Exception {
        byte[] open = ("\r\n" + SPEECH_BOUNDARY + "\r\n").getBytes("ISO-8859-1");
        byte[] close = ("\r\n" + SPEECH_BOUNDARY + "--\r\n").getBytes("ISO-8859-1");
        int second = indexOf(body, open, open.length);
        int end = body.length - close.length;
        if (!startsWith(body, open) || second < 0 || end < second + open.length || indexOf(body, close, end) != end) {
            return null;
        }
        byte[] params = new byte[second - open.length];
        System.arraycopy(body, open.length, params, 0, params.length);
        byte[] audio = new byte[end - second - open.length];
        System.arraycopy(body, second + open.length, audio, 0, audio.length);
        return new byte[][]{params, audio};
    }

    /** Adds the package's samples to the running level (mean |sample|) and zero-crossing counts. */
    private static void addAudio(JSONObject session, byte[] pcm) throws Exception {
        long sum = session.getLong("sum");
        long crossings = session.getLong("crossings");
        int last = session.getInt("last");
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += Math.abs(s);
            if (s >= 0 != last >= 0) {
                crossings++;
            }
            last = s;
        }
        session.put("sum", sum).put("crossings", crossings).put("last", last)
                .put("samples", session.getLong("samples") + pcm.length / 2);
    }

    private static JSONObject features(JSONObject session) throws Exception {
        double samples = Math.max(1, session.getLong("samples"));
        return new JSONObject().put("level", session.getLong("sum") / samples)
                .put("zcr", session.getLong("crossings") / samples);
    }

    /** Within a fifth of the larger value (both near zero counts as close). */
    private static boolean close(double a, double b) {
        return Math.abs(a - b) <= 0.2 * Math.max(Math.abs(a), Math.abs(b)) + 1e-3;
    }

    // ---- helpers ----

    private static JSONArray list(StandInServer server, String key) throws Exception {
        if (!server.store.has(key)) {
            server.store.put(key, new JSONArray());
        }
        return server.store.getJSONArray(key);
    }

    private static JSONObject object(StandInServer server, String key) throws Exception {
        if (!server.store.has(key)) {
            server.store.put(key, new JSONObject());
        }
        return server.store.getJSONObject(key);
    }

    private static StandInServer.Reply html(String page) throws Exception {
        return new StandInServer.Reply(200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        return StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static boolean startsWith(byte[] data, byte[] part) {
        return indexOf(data, part, 0) == 0;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
