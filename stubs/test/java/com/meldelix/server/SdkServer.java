// Stand-in for the Meldelix SDK's server (the game's own server is not rebuilt here);
// used by tests and by the start command. Binds 127.0.0.1 only.
package com.meldelix.server;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.Charset;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

/**
 * Answers the game's init, login and bill form posts and serves an update APK from memory on the
 * loopback port taken from base(), recording each request line and form so tests can inspect them;
 * when down is set, each request is still recorded but gets 503. Account and bill ids come from
 * counters that start at 1000, so the first login gives A1001 and the first bill B1001. A bill
 * gets "unknown account_id" unless that id came from a login in this process, because nothing is
 * kept past it.
 */
public class SdkServer {
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Map<String, String>> bills = Collections.synchronizedMap(new LinkedHashMap<>());
    public static volatile boolean down, refuseLogin;
    static final Map<String, Map<String, String>> last = new HashMap<>();
    static final Map<String, String> accounts = new HashMap<>(); // channel uid -> account_id
    static volatile int updateStatus;
    static volatile byte[] apk;
    static volatile String etag;
    static int accountSeq = 1000, billSeq = 1000;
    static final Charset U = Charset.forName("UTF-8");
    static SdkServer running;

    public static String base() {
        return System.getProperty("meldelix.server", "http://127.0.0.1:18630");
    }

    public static synchronized SdkServer start() throws IOException {
        if (running != null) return running;
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base()).getPort()), 0);
        s.setExecutor(Executors.newFixedThreadPool(4, SdkServer::daemon));
        s.createContext("/", SdkServer::handle);
        Thread t = daemon(s::start); // the dispatcher thread inherits daemon status
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return running = new SdkServer();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "sdk-server");
        t.setDaemon(true);
        return t;
    }

    public static void main(String[] args) throws Exception { // run standalone until killed
        start();
        Thread.currentThread().join();
    }

    // status 0 none, 1 optional, 2 forced
    public static void offerUpdate(int status, byte[] apkBytes, String eTag) {
        apk = apkBytes;
        etag = eTag;
        updateStatus = status;
    }

    public static synchronized Map<String, String> lastParams(String path) {
        return last.get(path);
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String m = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), err = null;
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), U));
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(m + " " + path + " " + (range != null ? range : p));
            synchronized (SdkServer.class) { last.put(path, p); }
            if (down) { ex.sendResponseHeaders(503, -1); return; }
            if (path.equals("/update.apk")) { apk(ex, m, range); return; }
            StringBuilder d = new StringBuilder();
            synchronized (SdkServer.class) {
                switch (path) {
                    case "/api/init":
                        int s = apk == null ? 0 : updateStatus;
                        d.append("\"update_status\":" + s + ",\"update_msg\":" + q(s == 0 ? "" : "New version") + ",")
                            .append(s > 0 ? "\"update_url\":" + q(base() + "/update.apk") + "," : "")
                            .append("\"game_server_url\":" + q(base() + "/api/login"));
                        break;
                    case "/api/login": err = login(p, d); break;
                    case "/api/bill": err = bill(p, d); break;
                    default: ex.sendResponseHeaders(404, -1); return;
                }
            }
            byte[] out = ("{\"result\":" + (err == null ? 1 : 0) + ",\"description\":" + q(err == null ? "ok" : err)
                + ",\"data\":{" + (err == null ? d : "") + "}}").getBytes(U);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    // Routes append JSON data members to d and return null, or return a failure description.
    static String login(Map<String, String> p, StringBuilder d) {
        if (refuseLogin) return "login refused";
        String json;
        try { json = new String(Base64.getDecoder().decode(p.get("origin_data")), U); }
        catch (RuntimeException e) { return "missing or bad origin_data"; }
        String uid = field(json, "uid"), session = field(json, "session");
        if (uid == null || uid.isEmpty()) return "missing uid";
        String id = accounts.computeIfAbsent(uid, u -> "A" + ++accountSeq);
        d.append("\"account_id\":" + q(id) + ",\"channel_user_id\":" + q(uid) + ",\"account_name\":" + q("player" + uid))
            .append(",\"channel_data\":" + q("{\"uid\":" + q(uid) + ",\"session\":" + q(session == null ? "" : session) + "}"));
        return null;
    }

    static String bill(Map<String, String> p, StringBuilder d) {
        if (!accounts.containsValue(p.get("account_id"))) return "unknown account_id";
        String id = "B" + ++billSeq;
        bills.put(id, p);
        d.append("\"bill_id\":" + q(id) + ",\"bill_type\":1,\"channel_data\":\"{}\"");
        try { d.append(",\"cash\":" + new BigDecimal(p.get("product_price")).multiply(new BigDecimal(p.get("product_num")))); }
        catch (RuntimeException ignored) { } // not numeric: omit cash
        return null;
    }

    static void apk(HttpExchange ex, String m, String range) throws IOException {
        byte[] a = apk;
        Headers h = ex.getResponseHeaders();
        if (a == null || updateStatus == 0) { ex.sendResponseHeaders(404, -1); return; }
        int from = 0, to = a.length - 1, code = 200;
        Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (r.matches()) {
            from = Integer.parseInt(r.group(1));
            if (!r.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(r.group(2)));
            if (from > to) { h.set("Content-Range", "bytes */" + a.length); ex.sendResponseHeaders(416, -1); return; }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + a.length);
        }
        h.set("ETag", "\"" + etag + "\"");
        h.set("Accept-Ranges", "bytes");
        int n = to - from + 1;
        h.set("Content-Length", "" + n);
        ex.sendResponseHeaders(code, m.equals("HEAD") ? -1 : n);
        if (!m.equals("HEAD")) ex.getResponseBody().write(a, from, n);
    }

    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))").matcher(json);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), U), URLDecoder.decode(kv.substring(i + 1), U));
        }
        return p;
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
