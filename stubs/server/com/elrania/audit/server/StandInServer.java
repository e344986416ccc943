// Stands in for the app's backend, which cannot be had here: a small HTTP server on 127.0.0.1
// answering every call the app makes from in-memory state loaded from seed.json.
//
// State (public, tests read and change it; all Gson JSON):
//   state.users[]        {id, loginName, password, name, officeCode, officeName, roleName, photo}
//   state.orders[]       seed fields (id, name, idNo, ..., status, checksucDate?, contract[]?) newest first,
//                        plus steps[] (check steps with "stage"; "supp" marks a supplement step) and
//                        circulation[] (entries with "stage"); built at load by replaying decisions (Orders)
//   state.version        the update record          state.notices[] newest first   state.feedback[]
//   state.companies[]    interview companies        state.interviews[] interview records (id = order id when made from an order)
//   state.court[]        persons {name, idcard, sex, age, list[]}
//   state.enterprises[]  {name, code, regNo, info[]}
//   state.shixinHistory, state.qiyeHistory   {userId: [entries, oldest first]}
//   state.vehicles[]     GPS vehicles with deviceList
//   tickets: ticket -> user id;  files: name -> bytes, served at base + "/files/" + name
// Requests are served while holding the server's monitor: tests changing state mid-run can do it in synchronized (server).
// Seed dates "%mKdD%" mean day D of the month K months before now (clamped to today in this month).
package com.elrania.audit.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final JsonObject state;
    public final Map<String, String> tickets = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final String base;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private int fileSeq;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        state = loadSeed(base);
        for (JsonElement e : state.getAsJsonArray("placeholders")) {
            String n = e.getAsString();
            files.put(n, n.endsWith(".mp4") ? placeholderVideo() : placeholderPng(n.hashCode()));
        }
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("orders")) {
            Orders.build(e.getAsJsonObject());
            orders.add(e.getAsJsonObject());
        }
        orders.sort((a, b) -> s(b, "submitDate").compareTo(s(a, "submitDate")));
        JsonArray sorted = new JsonArray();
        for (JsonObject o : orders) sorted.add(o);
        state.add("orders", sorted);
        for (JsonElement e : arr("interviews")) {
            JsonObject v = e.getAsJsonObject(), o = order(s(v, "id"));
            if (o != null) {
                for (String k : new String[]{"name", "idNo", "orderNo"}) v.addProperty(k, s(o, k));
            }
        }
        state.add("shixinHistory", new JsonObject());
        state.add("qiyeHistory", new JsonObject());
        api = new Api(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server at " + s.base);
    }

    // ---- accessors for tests ----
    public int port() {
        return http.getAddress().getPort();
    }

    public JsonObject order(String id) {
        return find(arr("orders"), "id", id);
    }

    public JsonObject user(String loginName) {
        return find(arr("users"), "loginName", loginName);
    }

    public JsonObject record(String id) {
        return find(arr("interviews"), "id", id);
    }

    public JsonObject version() {
        return state.getAsJsonObject("version");
    }

    public void setVersion(String version, String isMandatory) {
        version().addProperty("version", version);
        version().addProperty("isMandatory", isMandatory);
    }

    /** Issues a ticket for the user as login does. */
    public String login(String loginName) {
        String t = UUID.randomUUID().toString();
        tickets.put(t, s(user(loginName), "id"));
        return t;
    }

    // ---- HTTP plumbing ----
    static class Req {
        final Map<String, String> p = new HashMap<>();
        String sid;
        byte[] file;
        String fileName = "";

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            if (path.startsWith("/files/")) {
                byte[] b = files.get(path.substring(7));
                if (b == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), b);
                }
                return;
            }
            String page = path.startsWith("/page/") ? path.substring(6) : "/download/privacy.html".equals(path) ? "privacy" : null;
            if (page != null) {
                String html;
                synchronized (this) {
                    html = Pages.page(this, page, r.get("id"));
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
                        (html == null ? "<html><body>页面不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            r.sid = ex.getRequestHeaders().getFirst("sid");
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(body, ct, r);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            JsonObject out;
            synchronized (this) {
                out = api.call(path, r);
            }
            if (out == null) {
                out = Api.err(404, "接口不存在");
            }
            send(ex, out.has("ret") && "404".equals(out.get("ret").getAsString()) ? 404 : 200,
                    "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=UTF-8",
                        GSON.toJson(Api.err(500, "服务器错误")).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } else if (!kv.isEmpty()) {
                into.put(URLDecoder.decode(kv, "UTF-8"), "");
            }
        }
    }

    /** Text parts go to r.p; the file part "0" (or else the first file part) to r.file. */
    private static void parseMultipart(byte[] body, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd < 0 || hEnd > next) break;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            int cEnd = next - 2;
            byte[] content = new byte[Math.max(0, cEnd - (hEnd + 4))];
            System.arraycopy(body, hEnd + 4, content, 0, content.length);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String name = nm.find() ? nm.group(1) : "";
            if (fm.find()) {
                if (r.file == null || "0".equals(name)) {
                    r.file = content;
                    r.fileName = fm.group(1);
                }
            } else {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Stores an upload and returns its URL. */
    synchronized String store(byte[] data, String fileName, String defaultExt) {
        String ext = defaultExt;
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.length() - dot <= 5) {
            ext = fileName.substring(dot).toLowerCase();
        }
        String name = "u" + (++fileSeq) + "_" + UUID.randomUUID().toString().substring(0, 8) + ext;
        files.put(name, data);
        return base + "/files/" + name;
    }

    // ---- placeholders ----
    static byte[] placeholderPng(int seed) {
        int w = 64, h = 48;
        int rgb = 0x406080 ^ (seed & 0x7f7f7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, k = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                boolean band = ((x / 8 + y / 8) & 1) == 0;
                raw[k++] = (byte) ((rgb >> 16) + (band ? 40 : 0));
                raw[k++] = (byte) ((rgb >> 8) + (band ? 40 : 0));
                raw[k++] = (byte) (rgb + (band ? 40 : 0));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }

    static byte[] placeholderVideo() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2',
                0, 0, 0, 8, 'f', 'r', 'e', 'e'};
    }

    // ---- seed ----
    private static JsonObject loadSeed(String base) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            File f = new File("stubs/server/seed.json");
            in = new FileInputStream(f.exists() ? f : new File("seed.json"));
        }
        String text;
        try {
            text = new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        text = text.replace("{base}", base);
        LocalDate today = LocalDate.now();
        Matcher m = Pattern.compile("%m(\\d+)d(\\d+)%").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int back = Integer.parseInt(m.group(1));
            LocalDate month = today.minusMonths(back);
            int day = Math.min(Integer.parseInt(m.group(2)), back == 0 ? today.getDayOfMonth() : month.lengthOfMonth());
            m.appendReplacement(sb, month.withDayOfMonth(day).toString());
        }
        m.appendTail(sb);
        return JsonParser.parseString(sb.toString()).getAsJsonObject();
    }

    // ---- JSON helpers ----
    JsonArray arr(String key) {
        return state.getAsJsonArray(key);
    }

    static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /** String value of a key; "" when absent or not a primitive. */
    static String s(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** Copy of the given keys; absent ones become "". */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e == null || e.isJsonNull()) {
                r.addProperty(k, "");
            } else {
                r.add(k, e.deepCopy());
            }
        }
        return r;
    }

    static JsonArray strings(String... v) {
        JsonArray a = new JsonArray();
        for (String s : v) a.add(s);
        return a;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
