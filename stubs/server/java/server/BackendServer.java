// Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 that answers the app's
// requests from one data file (data.json), loaded at start and changed in memory.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final int PORT = Integer.getInteger("server.port", 18080);
    public static final String CONTEXT = "korenpine/";
    /** res code of a successful answer, as HSRequestQueue and the screens check it. */
    public static final int RES_OK = 1;
    /** res code of a failed answer, also used for a missing or stale token. */
    public static final int RES_FAIL = 0;
    /** res code that makes HSRequestQueue open the update screen. */
    public static final int RES_NEED_UPDATE = 6006;

    public interface Route { Object handle(Req req) throws Exception; }

    /** A raw (non-JSON) answer: bytes with a content type; Range requests are honoured. */
    public static class Raw {
        public final byte[] bytes; public final String type;
        public Raw(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    public static class Req {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        /** Uploaded file parts: param name -> stored path ("files/upload/..."). */
        public final Map<String, String> files = new LinkedHashMap<>();
        public final String key;
        public final HttpExchange ex;
        final BackendServer server;
        Req(BackendServer s, HttpExchange ex, String key) { this.server = s; this.ex = ex; this.key = key; }
        public String p(String name) { return params.get(name); }
        public JsonObject data() { return server.data; }
        /** The logged-in user from the token param or the TOKEN cookie; null if none or stale. */
        public JsonObject user() {
            JsonObject u = server.userByToken(p("token"));
            return u != null ? u : server.userByToken(cookies.get("TOKEN"));
        }
        public void setCookie(String name, String value) {
            ex.getResponseHeaders().add("Set-Cookie", name + "=" + (value == null ? "" : value) + "; Path=/" + CONTEXT);
        }
    }

    private static BackendServer instance;
    private HttpServer http;
    private ExecutorService pool;
    final Map<String, Route> routes = new HashMap<>();
    JsonObject data;
    Path uploadDir;

    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        try {
            BackendServer s = new BackendServer();
            s.data = JsonParser.parseString(Files.readString(dataFile().toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
            s.uploadDir = Files.createTempDirectory("server-upload");
            AccountRoutes.register(s);
            CourseRoutes.register(s);
            ExamRoutes.register(s);
            PracticeRoutes.register(s);
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.pool = Executors.newFixedThreadPool(8);
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::serve);
            s.http.start();
            instance = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (instance == null) return;
        instance.http.stop(0);
        instance.pool.shutdownNow();
        instance = null;
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend stand-in on http://127.0.0.1:" + PORT + "/" + CONTEXT);
    }

    /** data.json beside the sources: -Dserver.data, or stubs/server/data.json from the project root, or ./data.json. */
    static File dataFile() {
        String prop = System.getProperty("server.data");
        if (prop != null) return new File(prop);
        File f = new File("stubs/server/data.json");
        return f.exists() ? f : new File("data.json");
    }

    static File filesDir() { return new File(dataFile().getAbsoluteFile().getParentFile(), "files"); }

    public void route(String key, Route r) { routes.put(key, r); }

    public JsonObject data() { return data; }

    public static JsonObject ok(Object d) {
        JsonObject o = new JsonObject();
        o.addProperty("res", RES_OK);
        if (d != null) o.add("data", d instanceof JsonElement ? (JsonElement) d : new GsonBuilder().create().toJsonTree(d));
        return o;
    }

    public static JsonObject err(int res, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", res);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- small data helpers shared by the route files ----

    /** The array under a top-level key, created empty when missing. */
    public JsonArray arr(String key) {
        if (!data.has(key) || !data.get(key).isJsonArray()) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    /** The object of an array whose field equals value (compared as strings), or null. */
    public static JsonObject find(JsonArray a, String field, String value) {
        if (a == null || value == null) return null;
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    /** One more than the largest numeric "id" in the array. */
    public static int nextId(JsonArray a) {
        int max = 0;
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) try { max = Math.max(max, Integer.parseInt(o.get("id").getAsString())); } catch (NumberFormatException ignored) { }
        }
        return max + 1;
    }

    JsonObject userByToken(String token) {
        if (token == null || token.isEmpty() || !data.has("tokens")) return null;
        JsonElement id = data.getAsJsonObject("tokens").get(token);
        return id == null ? null : find(arr("users"), "id", id.getAsString());
    }

    // ---- HTTP ----

    static String routeKey(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.startsWith("/" + CONTEXT)) p = p.substring(CONTEXT.length() + 1);
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String key = routeKey(ex.getRequestURI().getRawPath());
            key = URLDecoder.decode(key, StandardCharsets.UTF_8);
            Req req = new Req(this, ex, key);
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) for (String c : cookie.split(";")) {
                int i = c.indexOf('=');
                if (i > 0) req.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, ct, req);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            Route r = routes.get(key);
            Object out;
            if (r != null) {
                synchronized (this) { out = versionTooOld(req) ? err(RES_NEED_UPDATE, "version too old") : r.handle(req); }
            } else {
                out = staticFile(key);
            }
            if (out == null) { send(ex, 404, "application/json", err(RES_FAIL, "no such path: " + key).toString().getBytes(StandardCharsets.UTF_8)); return; }
            if (out instanceof Raw) { sendRange(ex, (Raw) out); return; }
            String text = out instanceof JsonElement ? out.toString() : String.valueOf(out);
            send(ex, 200, out instanceof JsonElement ? "application/json;charset=UTF-8" : "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the client went away (e.g. a downloader that only read the headers)
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "application/json", err(RES_FAIL, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    /** Requests carrying a versionCode below appVersion.minVersionCode get the update code. */
    private boolean versionTooOld(Req req) {
        JsonObject v = data.getAsJsonObject("appVersion");
        String vc = req.p("versionCode");
        if (v == null || !v.has("minVersionCode") || vc == null) return false;
        try { return Integer.parseInt(vc) < v.get("minVersionCode").getAsInt(); } catch (NumberFormatException e) { return false; }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private void parseMultipart(byte[] body, String ct, Req req) throws IOException {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String b = ct.substring(bi + 9).split(";")[0].trim();
        if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = headerAttr(head, "name"), fileName = headerAttr(head, "filename");
            if (name != null) {
                if (fileName == null) req.params.put(name, new String(part, StandardCharsets.UTF_8));
                else {
                    String stored = System.currentTimeMillis() + "_" + new File(fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(uploadDir.resolve(stored), part);
                    req.files.put(name, "files/upload/" + stored);
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Files under stubs/server/files or the upload dir; missing images are drawn, missing files generated. */
    Raw staticFile(String key) throws IOException {
        if (!key.startsWith("files/") && !key.startsWith("images/") && !key.startsWith("public/") && !key.startsWith("app/")) return null;
        String lower = key.toLowerCase();
        boolean up = key.startsWith("files/upload/");
        File dir = up ? uploadDir.toFile() : filesDir();
        File f = new File(dir, up ? key.substring(13) : key.replaceFirst("^files/", ""));
        boolean inside = f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        if (inside && f.isFile()) return new Raw(Files.readAllBytes(f.toPath()), contentType(lower));
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) return new Raw(png(key), "image/png");
        if (lower.endsWith(".html")) return new Raw(("<html><body>" + key + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        // any other download: deterministic bytes derived from the name
        byte[] b = new byte[256 * 1024];
        int h = key.hashCode();
        for (int i = 0; i < b.length; i++) { h = h * 1103515245 + 12345; b[i] = (byte) (h >>> 16); }
        return new Raw(b, contentType(lower));
    }

    static String contentType(String lower) {
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (lower.endsWith(".html")) return "text/html;charset=UTF-8";
        return "application/octet-stream";
    }

    static byte[] png(String seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(seed.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    private static void sendRange(HttpExchange ex, Raw raw) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int len = raw.bytes.length, from = 0, to = len - 1, code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split(",")[0].split("-", -1);
            try {
                if (se[0].isEmpty()) { from = Math.max(0, len - Integer.parseInt(se[1])); }
                else { from = Integer.parseInt(se[0]); if (!se[1].isEmpty()) to = Math.min(len - 1, Integer.parseInt(se[1])); }
            } catch (NumberFormatException e) { from = 0; to = len - 1; }
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", raw.type);
        int n = to - from + 1;
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : n);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(raw.bytes, from, n); }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : b.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
