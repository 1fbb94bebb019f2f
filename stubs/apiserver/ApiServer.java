// Stand-in for the app's own API server (not part of this code): a local HTTP server on JDK
// com.sun.net.httpserver answering every path the app's Retrofit interfaces declare, from in-memory
// state seeded from stubs/apiserver/seed.json (dramas from stubs/dramas.tsv). It listens on the host
// and port of the app's base URL setting (app.util2.NetworkConfig.BASE_URL, default
// http://127.0.0.1:8077/). The token comes in "Authorization: Bearer <token>"; what a device sends
// before any login is kept by the address it comes from. Payments stay unpaid: only a test's own call
// of markPaidForTest marks an order paid.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    static final Gson G = new Gson();
    static final Random RND = new Random();
    static final Map<String, Route> ROUTES = new HashMap<>();

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port;

    /** The seed file's tables, read once at start. */
    static JsonObject seed;
    static long goldPerYuan;
    static String base;

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    /** Per device (the address its requests come from): the drama preference it picked, logged in or not. */
    static final Map<String, String> devicePrefs = new HashMap<>();
    static int nextUid = 100001;
    static int nextId = 1;

    private ApiServer() {
    }

    // ---------------------------------------------------------------- start and stop

    /** Starts the server once; later calls return the port it already listens on. */
    public static synchronized int start() {
        if (server != null) {
            return port;
        }
        try {
            URI uri = URI.create(System.getProperty("api.base.url", "http://127.0.0.1:8077/"));
            port = uri.getPort() > 0 ? uri.getPort() : 80;
            base = "http://" + uri.getHost() + ":" + port;
            load();
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
            server.createContext("/", ApiServer::handle);
            // Daemon threads, so a JVM that started the server can still exit.
            executor = Executors.newFixedThreadPool(4, task -> {
                Thread t = new Thread(task, "api-stand-in");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            return port;
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdown();
        }
    }

    /** The only way an order becomes paid: a test's own call. */
    public static synchronized boolean markPaidForTest(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return false;
        }
        o.paid = true;
        User u = users.get(o.uid);
        if (u != null) {
            u.vipDays += o.days;
        }
        return true;
    }

    static void load() throws IOException {
        users.clear();
        tokens.clear();
        files.clear();
        orders.clear();
        devicePrefs.clear();
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/apiserver/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        goldPerYuan = seed.get("goldPerYuan").getAsLong();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            User u = new User(j.get("uid").getAsString(), str(j, "name"));
            u.avatar = str(j, "avatar");
            u.desc = str(j, "desc");
            users.put(u.uid, u);
        }
        ChatApi.load();
        ContentApi.load();
        AccountApi.routes();
        ChatApi.routes();
        ContentApi.routes();
    }

    // ---------------------------------------------------------------- plumbing

    interface Route {
        Object handle(Req r) throws Exception;
    }

    static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void on(String method, String path, Route route) {
        ROUTES.put(method + " " + path, route);
    }

    static final class Req {
        String method;
        String path;
        final Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        User user;
        String device;

        String s(String k) {
            String v = q.get(k);
            if (v == null && body.has(k) && !body.get(k).isJsonNull()) {
                JsonElement e = body.get(k);
                v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return v == null ? "" : v;
        }

        int i(String k, int d) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return d;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean b(String k) {
            String v = s(k);
            return "true".equals(v) || "1".equals(v);
        }

        /** The logged-in user; a request without a valid token is answered 401. */
        User me() {
            if (user == null) {
                throw new HttpError(401, "请先登录");
            }
            return user;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int eq = kv.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                    r.q.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            r.raw = readAll(ex.getRequestBody());
            r.device = ex.getRemoteAddress().getAddress().getHostAddress();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (ApiServer.class) {
                if (auth != null && auth.startsWith("Bearer ")) {
                    r.user = tokens.get(auth.substring(7).trim());
                }
                if (r.path.startsWith("/files/")) {
                    String name = r.path.substring(7);
                    if ("PUT".equals(r.method)) {
                        files.put(name, r.raw);
                        out = "{}".getBytes(StandardCharsets.UTF_8);
                    } else if (files.containsKey(name)) {
                        out = files.get(name);
                        type = ContentApi.contentType(name);
                    } else {
                        throw new HttpError(404, "no such file");
                    }
                } else if (r.path.startsWith("/covers/") && "GET".equals(r.method)) {
                    // Every drama's cover is the one plain placeholder picture.
                    out = Files.readAllBytes(Paths.get("stubs/cover.jpg"));
                    type = ContentApi.contentType(r.path);
                } else {
                    Route route = ROUTES.get(r.method + " " + r.path);
                    if (route == null && r.path.endsWith("/") && r.path.length() > 1) {
                        route = ROUTES.get(r.method + " " + r.path.substring(0, r.path.length() - 1));
                    }
                    if (route == null) {
                        throw new HttpError(404, "no such path: " + r.method + " " + r.path);
                    }
                    if (r.raw.length > 0) {
                        try {
                            JsonElement b = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
                            if (b.isJsonObject()) {
                                r.body = b.getAsJsonObject();
                            }
                        } catch (RuntimeException ignored) {
                            // a body that is not JSON carries no fields
                        }
                    }
                    Object res = route.handle(r);
                    out = G.toJson(res == null ? new JsonObject() : res).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (HttpError e) {
            code = e.code;
            out = G.toJson(o("error", e.code, "success", false, "message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = G.toJson(o("error", 500, "success", false, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- state

    static final class User {
        final String uid;
        String token;
        String name;
        String avatar = "";
        String desc = "";
        String mobile = "";
        String realName = "";
        String idCard = "";
        int idcardState;
        long gold;
        int xp;
        int vipDays;
        String lastSign = "";
        int signDays;
        String inviteCode;
        String invitedBy = "";
        String sex = "";
        String codeMobile;
        String code;
        final Map<String, Integer> taskDone = new HashMap<>();
        final List<Log> logs = new ArrayList<>();
        final List<JsonObject> withdrawals = new ArrayList<>();
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> hiddenChats = new LinkedHashSet<>();
        final Map<String, Integer> seen = new HashMap<>();
        final List<String> inbox = new ArrayList<>();
        String pendingUpload = "";
        String[] idcardSides = {"", ""};

        User(String uid, String name) {
            this.uid = uid;
            this.name = name;
            this.inviteCode = "I" + uid;
        }

        int level() {
            return 1 + xp / 100;
        }
    }

    static final class Log {
        String title;
        String desc;
        String time = now();
        long gold;
        String kind;
    }

    static final class Order {
        String id;
        String uid;
        int packageId;
        String desc;
        String price;
        int days;
        String type;
        String time = now();
        boolean paid;
    }

    static User user(String uid) {
        return users.get(uid);
    }

    /** Moves gold and writes the money log in one step; gold earned also counts as experience. */
    static void addGold(User u, long gold, String title, String desc, String kind) {
        u.gold += gold;
        if (gold > 0) {
            u.xp += (int) Math.max(1, gold / 100);
        }
        if (gold == 0) {
            return;
        }
        Log l = new Log();
        l.title = title;
        l.desc = desc;
        l.gold = gold;
        l.kind = kind;
        u.logs.add(0, l);
    }

    /** Grants a task's reward at most limit times a day; answers the gold granted or 0. */
    static long rewardOnce(User u, String key, long gold, int limit, String title) {
        String k = today() + ":" + key;
        int n = u.taskDone.getOrDefault(k, 0);
        if (n >= Math.max(1, limit)) {
            return 0;
        }
        u.taskDone.put(k, n + 1);
        addGold(u, gold, title, "任务奖励", "task");
        return gold;
    }

    static int doneToday(User u, String key) {
        return u.taskDone.getOrDefault(today() + ":" + key, 0);
    }

    static String yuan(long gold) {
        return String.format("%.2f", gold / (double) goldPerYuan);
    }

    static long goldOf(double yuan) {
        return Math.round(yuan * goldPerYuan);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String newId() {
        return String.valueOf(nextId++);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object from key/value pairs, values serialized by Gson. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            j.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        }
        return j;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) {
            a.add(G.toJsonTree(x));
        }
        return a;
    }

    static JsonArray table(String name) {
        JsonArray a = seed.getAsJsonArray(name);
        return a == null ? new JsonArray() : a.deepCopy();
    }

    static JsonObject obj(String name) {
        JsonObject j = seed.getAsJsonObject(name);
        return j == null ? new JsonObject() : j.deepCopy();
    }

    static String str(JsonObject j, String k) {
        return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : "";
    }

    static long num(JsonObject j, String k) {
        return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsLong() : 0;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** One page of a list: offset and limit as the app sends them. */
    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        return new ArrayList<>(all.subList(from, to));
    }

    static JsonArray page(JsonArray all, int offset, int limit) {
        List<JsonElement> l = new ArrayList<>();
        all.forEach(l::add);
        return arr(page(l, offset, limit));
    }
}
