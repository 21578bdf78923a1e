/*
 * Stand-in for the app's servers (the *.example hosts and www.dwz.cn), not a real back end.
 * One JDK HttpServer on port 80 of the address stubs/hosts gives the host names (127.0.0.1).
 * Each area registers its endpoints from its own class (stubs/standin/*Api.java); the answers
 * come from one in-memory store seeded from stubs/standin/seed.json, and writes change the store.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final String DIR = "stubs/standin";
    public static final String SEED = DIR + "/seed.json";

    public interface Api {
        void register(StandInServer server);
    }

    /** Answers one request: a String (sent as JSON/text), a byte[], a URI (302 to it), a Reply or null (404). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An answer with its own status and content type. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] data;

        public Reply(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new HashMap<String, String>();

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String def) {
            String v = params.get(key);
            return v == null || v.length() == 0 ? def : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key, "" + def));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static StandInServer sInstance;

    private HttpServer mServer;
    private final Map<String, Handler> mHandlers = new LinkedHashMap<String, Handler>();
    /** The store: top-level keys are collections, seeded from SEED. */
    public JSONObject store;
    /** Every request seen, newest last, for checks on what the app sent. */
    public final List<Request> requests = new ArrayList<Request>();

    public static synchronized StandInServer start() throws Exception {
        if (sInstance == null) {
            StandInServer s = new StandInServer();
            s.reset();
            for (String name : new File(DIR).list()) {
                if (name.endsWith("Api.java")) {
                    ((Api) Class.forName("standin." + name.replace(".java", "")).newInstance()).register(s);
                }
            }
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("crm.example"), 80);
            // the previous test's server may still be closing its socket
            for (int tries = 0; s.mServer == null; tries++) {
                try {
                    s.mServer = HttpServer.create(address, 50);
                } catch (java.net.BindException e) {
                    if (tries == 20) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            s.mServer.createContext("/", new com.sun.net.httpserver.HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    sInstance.dispatch(exchange);
                }
            });
            s.mServer.setExecutor(Executors.newCachedThreadPool());
            s.mServer.start();
            sInstance = s;
        }
        return sInstance;
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mServer.stop(0);
            sInstance = null;
        }
    }

    public static StandInServer get() {
        return sInstance;
    }

    /** Back to the seed data (seed.json, and each area's seed_*.json while one is kept apart). */
    public synchronized void reset() throws Exception {
        store = readJson(new File(SEED));
        for (String name : new File(DIR).list()) {
            if (name.startsWith("seed_") && name.endsWith(".json")) {
                JSONObject part = readJson(new File(DIR, name));
                for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    store.put(key, part.get(key));
                }
            }
        }
        requests.clear();
    }

    private static JSONObject readJson(File file) throws Exception {
        return new JSONObject(new String(readAll(new FileInputStream(file)), "UTF-8"));
    }

    /** Registers a handler for a host and path, e.g. ("crm.example", "/crm/mobile/check/update"). */
    public void on(String host, String path, Handler handler) {
        mHandlers.put(host + path, handler);
    }

    public synchronized Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request r = new Request();
        try {
            r.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = exchange.getRequestURI().getRawPath();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseQuery(exchange.getRequestURI().getRawQuery(), r.params);
            r.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(r, type.substring(type.indexOf("boundary=") + 9));
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, "UTF-8"), r.params);
            }
            synchronized (this) {
                requests.add(r);
            }
            Handler handler = mHandlers.get(r.host + r.path);
            Object answer;
            synchronized (this) {
                answer = handler == null ? null : handler.handle(r);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else if (answer instanceof java.net.URI) {
                exchange.getResponseHeaders().set("Location", answer.toString());
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (answer instanceof Reply) {
                send(exchange, ((Reply) answer).status, ((Reply) answer).type, ((Reply) answer).data);
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(Request r, String boundary) throws IOException {
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(r.body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            String headers = new String(r.body, start, headerEnd - start, "UTF-8");
            byte[] value = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(r.body, headerEnd + 4, value, 0, value.length);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                r.files.put(name, value);
            } else {
                r.params.put(name, new String(value, "UTF-8"));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
