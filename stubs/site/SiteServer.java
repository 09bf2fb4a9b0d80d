/*
 * Stand-in for the WordPress site and its app API (the site plugin the app calls): a small working HTTP
 * server on a loopback port, on the JDK's com.sun.net.httpserver. It serves the app's calls from seed data
 * (site/seed.json beside this file, copied onto the test class path by the pom) and keeps what the app sends
 * in memory. Areas: PostsApi (settings, categories, app posts, posts, comments, visits, likes),
 * AccountApi (login, register form, users, passwords, SMS codes, uploads, web session), ShopApi (plans,
 * gateways, orders, the billing page). Media and image files are generated deterministically (FilesApi).
 * Tests: SiteServer s = SiteServer.start(0); WpApplication.encodedText = ApiParser.xorText(s.getBaseUrl()).
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SiteServer {

    /** One endpoint: gets the parsed request, gives the reply. Runs under the server's lock. */
    public interface Route {
        Reply handle(Req r) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    private final String base;
    /** The seed, with "{base}" replaced by this server's URL. The areas keep their live state in it. */
    public final JSONObject data;
    public final PostsApi posts;
    public final AccountApi account;
    public final ShopApi shop;
    public final FilesApi files;
    /** A test may slow every reply body down: this many ms between 8 KB parts (e.g. to pause a download midway). */
    public volatile int bodyDelayMs;

    private SiteServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            data = new JSONObject(readSeed().replace("{base}", base));
            posts = new PostsApi(this);
            account = new AccountApi(this);
            shop = new ShopApi(this);
            files = new FilesApi(this);
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts the site on 127.0.0.1:port (0 = a free port). */
    public static SiteServer start(int port) throws IOException {
        SiteServer s = new SiteServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:43210", no trailing slash, as the app's base URL. */
    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The billing side: only a test's own call marks an order paid. */
    public synchronized boolean markOrderPaid(int orderId) {
        return shop.markPaid(orderId);
    }

    /** Registers an endpoint under its action: the first bare query key ("check" for "/?check"), else the path ("valreria/meta_sale_pay"); "files/*" matches a path prefix. */
    void route(String action, Route r) {
        routes.put(action, r);
    }

    private static String readSeed() throws IOException {
        try (InputStream in = SiteServer.class.getResourceAsStream("/site/seed.json")) {
            if (in == null) throw new IOException("site/seed.json is not on the class path");
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex, readAll(ex.getRequestBody()));
            String path = r.path.replaceAll("^/+|/+$", "");
            String first = r.rawQuery == null ? "" : r.rawQuery.split("&", 2)[0];
            String action = !first.isEmpty() && !first.contains("=") ? first : path;
            Route route = routes.get(action);
            if (route == null && path.contains("/")) route = routes.get(path.substring(0, path.indexOf('/')) + "/*");
            if (route == null && action.isEmpty()) route = routes.get("");
            if (route == null) {
                reply = Reply.html(404, "Not found", "<p>No page at " + esc(r.path) + "</p>");
            } else {
                synchronized (this) {
                    reply = route.handle(r);
                }
            }
        } catch (Exception e) {
            reply = Reply.text(500, "error: " + e);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        ex.sendResponseHeaders(reply.status, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
        if (!head && reply.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                for (int i = 0; i < reply.body.length; i += 8192) {
                    if (i > 0 && bodyDelayMs > 0) nap(bodyDelayMs);
                    os.write(reply.body, i, Math.min(8192, reply.body.length - i));
                }
            } catch (IOException ignored) {
                // the client went away mid-download (pause); nothing to do
            }
        }
        ex.close();
    }

    // ----- helpers shared by the areas -----

    private static void nap(int ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** Percent-decodes UTF-8 form text ('+' is a space); a stray '%' stays as it is. */
    static String decode(String s) {
        if (s == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            int h = i + 2 < b.length && b[i] == '%' ? hex(b[i + 1], b[i + 2]) : -1;
            if (h >= 0) {
                out.write(h);
                i += 2;
            } else out.write(b[i] == '+' ? ' ' : b[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte a, byte b) {
        int x = Character.digit(a, 16), y = Character.digit(b, 16);
        return x < 0 || y < 0 ? -1 : x * 16 + y;
    }

    /** A request: path, raw query, decoded query and form fields, and the "in" JSON the app sends. */
    public static class Req {
        public final String method, path, rawQuery;
        public final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        public final String body, range;

        Req(HttpExchange ex, byte[] bytes) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            rawQuery = ex.getRequestURI().getRawQuery();
            body = new String(bytes, StandardCharsets.UTF_8);
            range = ex.getRequestHeaders().getFirst("Range");
            split(rawQuery, query);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) split(body, form);
        }

        private static void split(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                String k = decode(i < 0 ? p : p.substring(0, i)), v = i < 0 ? "" : p.substring(i + 1);
                into.put(k, decode(v));
            }
        }

        /** The "in" parameter as JSON: the form field, else the query one. Null when absent or not JSON. */
        public JSONObject in() {
            String v = form.containsKey("in") ? form.get("in") : query.get("in");
            try {
                return v == null ? null : new JSONObject(v);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /** A reply: status, content type, body, extra headers. */
    public static class Reply {
        public int status = 200;
        public String type;
        public byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object o) {
            return new Reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String s) {
            return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>";
            return new Reply(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }
}
