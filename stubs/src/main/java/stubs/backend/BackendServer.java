// Replacement of the app's backend server, which can't be had (see the class comment).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Small working replacement of the app's backend: the maker's HTTP API that the app's ApiClient
 * posts to (/boxv2/..., /box/..., /api/..., /terraria_box/...), which can't be had. It listens on
 * 127.0.0.1 only, seeds its content from backend-data.json, keeps users, tokens, coins, task
 * states, orders, likes, plays, feedback and uploads in memory, and serves the files its answers
 * name (images, zips, game archives, APKs) as small generated files under /files/.
 *
 * <p>Answers are {"rc":0,"msg":...,"tips":{},"data":{...}}; a refused request has a non-zero rc and
 * data.showMsg. The token is read from the "token" header, an "Authorization: Bearer" header, or
 * a "token" field of the JSON body or query. URLs in answers are built from the request's Host.
 */
public final class BackendServer {

    /** Not logged in or unknown token. */
    public static final int RC_LOGIN = 15001;
    /** Not enough coins. */
    public static final int RC_COINS = 15002;
    /** Unknown task, goods, game, group or item. */
    public static final int RC_UNKNOWN = 15003;
    /** Missing or wrong request field. */
    public static final int RC_PARAM = 15004;
    /** Task not done yet, or mining still counting down. */
    public static final int RC_NOT_DONE = 15005;
    /** Task already done or reward already taken (the task notifiers check this code). */
    public static final int RC_DONE = 15007;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static final Map<String, Function<Req, JsonObject>> ROUTES = new HashMap<>();

    private static HttpServer server;
    private static ExecutorService pool;
    private static JsonObject data;
    private static Map<String, User> tokens;
    private static Map<String, User> accounts;
    private static Map<String, Integer> downloads;
    private static Map<String, Integer> plays;
    private static Map<String, Integer> likes;
    private static Map<String, Integer> views;
    private static Map<String, byte[]> files;
    private static Set<String> uploadTokens;
    private static List<JsonObject> feedback;
    private static int nextUserId;
    private static int nextRecordId;

    /** One account's state: coins, task and trial states, orders and records. */
    static class User {
        int id;
        String type;
        String nickname;
        boolean tourist;
        int coins;
        int inAppCoins;
        int score;
        boolean hasTroubleOrder;
        long miningAt;
        Set<Integer> done = new HashSet<>();
        Set<Integer> received = new HashSet<>();
        Set<String> opened = new HashSet<>();
        Set<String> trialReceived = new HashSet<>();
        Set<String> adGroups = new HashSet<>();
        Set<String> bought = new HashSet<>();
        Set<String> liked = new HashSet<>();
        List<JsonObject> records = new ArrayList<>();
        List<JsonObject> orders = new ArrayList<>();
        List<JsonObject> uploads = new ArrayList<>();
    }

    /** One parsed request: path, query, JSON body and the user its token names. */
    static class Req {
        String path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        User user;

        String s(String key, String def) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.containsKey(key) ? query.get(key) : def;
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static {
        ROUTES.put("/boxv2/user/login", BackendServer::login);
        ROUTES.put("/boxv2/user/logout", BackendServer::logout);
        ROUTES.put("/boxv2/user/get_user_info", r -> r.user == null ? needLogin()
                : ok(obj("userInfo", userInfo(r.user), "showMsg", showMsg(false, ""))));
        ROUTES.put("/boxv2/shop/get_info_v2", BackendServer::shopInfo);
        ROUTES.put("/boxv2/shop/get_exchange_info_v2", BackendServer::exchangeInfo);
        ROUTES.put("/boxv2/exchange/do_v2", BackendServer::exchange);
        ROUTES.put("/boxv2/charge/create_order", BackendServer::createOrder);
        ROUTES.put("/boxv2/order/consume_record", BackendServer::consumeRecord);
        ROUTES.put("/boxv2/order/processing_order_page", BackendServer::processingOrders);
        ROUTES.put("/boxv2/order/user_upload_info", BackendServer::uploadInfo);
        ROUTES.put("/boxv2/common/qiniu/get_upload_token", BackendServer::uploadToken);
        ROUTES.put("/boxv2/common/app_feedback", BackendServer::feedback);
        ROUTES.put("/boxv2/common/get_upgrade_info", BackendServer::upgradeInfo);
        ROUTES.put("/boxv2/common/get_config", r -> ok(copy("config")));
        ROUTES.put("/terraria_box/get_text_string", r -> ok(copy("config")));
        ROUTES.put("/boxv2/task/get_list_v3", BackendServer::taskList);
        ROUTES.put("/boxv2/task/get_list_v5", BackendServer::taskList);
        ROUTES.put("/boxv2/task/receive_reward", BackendServer::receiveReward);
        ROUTES.put("/boxv2/task/get_unreceived_tasks", BackendServer::unreceived);
        ROUTES.put("/boxv2/task/show_mining", r -> mining(r, false));
        ROUTES.put("/boxv2/task/receive_mining", r -> mining(r, true));
        ROUTES.put("/boxv2/task/haidaowang_done", r -> finishTask(r, "haidaowang", r.i("taskId", -1)));
        ROUTES.put("/boxv2/task/qihaimitan_done", r -> finishTask(r, "qihaimitan", r.i("taskId", -1)));
        ROUTES.put("/boxv2/task/ad_doing", r -> finishTask(r, "ad_doing", -1));
        ROUTES.put("/boxv2/trial_task/get_game_list", BackendServer::trialGames);
        ROUTES.put("/boxv2/trial_task/open_game", BackendServer::openGame);
        ROUTES.put("/boxv2/trial_task/receive", BackendServer::receiveTrial);
        ROUTES.put("/boxv2/launch/get_trial_info", BackendServer::trialInfo);
        ROUTES.put("/boxv2/launch/mod_ad_complete", BackendServer::adComplete);
        ROUTES.put("/boxv2/launch/get_infos", BackendServer::gameInfos);
        ROUTES.put("/boxv2/game/get_download_list", BackendServer::gameVersions);
        ROUTES.put("/boxv2/material/get_tab", BackendServer::tabs);
        ROUTES.put("/boxv2/material/get_list", BackendServer::materialList);
        ROUTES.put("/boxv2/material/get_detail", BackendServer::materialDetail);
        ROUTES.put("/boxv2/content/get_list", BackendServer::contentList);
        ROUTES.put("/boxv2/content/get_detail", BackendServer::contentDetail);
        ROUTES.put("/boxv2/content/get_raider_list", BackendServer::raiderList);
        ROUTES.put("/boxv2/video/get_list", BackendServer::videoList);
        ROUTES.put("/boxv2/video/like", BackendServer::like);
        ROUTES.put("/boxv2/video/play", BackendServer::play);
        ROUTES.put("/boxv2/video/get_plugin_upgrade", r -> ok(obj("pluginUpgrade", obj(
                "verCode", num("plugin", "verCode"), "timeoutBilibili", num("plugin", "timeoutBilibili"),
                "url", fileUrl(data.getAsJsonObject("plugin").get("file").getAsString())))));
        ROUTES.put("/terraria_box/update_plugin", r -> ok(obj("showMsg", showMsg(false, ""), "update_plugin_data", obj(
                "url", fileUrl(data.getAsJsonObject("plugin").get("file").getAsString()),
                "verCode", num("plugin", "verCode")))));
        ROUTES.put("/boxv2/plugin/get_upgrade_info", BackendServer::innerPlugins);
        ROUTES.put("/api/v1/ad/get_policy", r -> ok(obj("adPolicy", copy("adPolicy"))));
        ROUTES.put("/boxv2/ad/get_ad_config", r -> ok(obj("adPolicy", copy("adConfig"))));
        ROUTES.put("/boxv2/ad/get_self_ads", BackendServer::selfAds);
        ROUTES.put("/box/commodity/get_list", BackendServer::commodities);
        ROUTES.put("/box/incentive/get_tasks_list", r -> ok(obj("incentiveTaskList", copyArray("incentive"))));
        ROUTES.put("/box/app/get_system_time", r -> ok(obj("currentTime", System.currentTimeMillis())));
    }

    private BackendServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with fresh state; gives the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server if it runs. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** Runs the server in the foreground; the first argument is the port (default 8080). */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + port);
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            stop();
        }
    }

    private static void seed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        tokens = new HashMap<>();
        accounts = new HashMap<>();
        downloads = new HashMap<>();
        plays = new HashMap<>();
        likes = new HashMap<>();
        views = new HashMap<>();
        files = new HashMap<>();
        uploadTokens = new HashSet<>();
        feedback = new ArrayList<>();
        nextUserId = 1000;
        nextRecordId = 1;
        for (JsonObject v : list("videos")) {
            plays.put(id(v, "videoId"), v.get("plays").getAsInt());
            likes.put(id(v, "videoId"), v.get("likes").getAsInt());
        }
        for (JsonObject a : list("articles")) {
            views.put(id(a, "id"), a.get("views").getAsInt());
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/api/redirect")) {
                ex.getResponseHeaders().set("Location", base + "/files/icon.png");
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.endsWith(".html")) {
                send(ex, 200, "text/html; charset=utf-8", page(path).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ad/")) {
                send(ex, 204, "text/plain", new byte[0]);
            } else if ("POST".equals(ex.getRequestMethod()) && (path.equals("/") || path.equals("/upload"))) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                send(ex, 200, "application/json", upload(type, raw).getBytes(StandardCharsets.UTF_8));
            } else if (ROUTES.containsKey(path)) {
                Req req = parse(ex, path, raw);
                JsonObject out;
                synchronized (LOCK) {
                    req.user = tokens.get(token(ex, req));
                    out = ROUTES.get(path).apply(req);
                }
                String json = GSON.toJson(out).replace("{base}", base);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Req parse(HttpExchange ex, String path, byte[] raw) throws IOException {
        Req req = new Req();
        req.path = path;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                req.body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                req.body = new JsonObject();
            }
        }
        return req;
    }

    private static String token(HttpExchange ex, Req req) {
        String t = ex.getRequestHeaders().getFirst("token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (t == null && auth != null) {
            t = auth.startsWith("Bearer ") ? auth.substring(7) : auth;
        }
        return t != null ? t : req.s("token", "");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- JSON helpers ----

    /** Builds an object from key, value pairs; values go through Gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonObject ok(JsonObject d) {
        if (!d.has("showMsg")) {
            d.add("showMsg", showMsg(false, ""));
        }
        return obj("rc", 0, "msg", "ok", "tips", new JsonObject(), "data", d);
    }

    static JsonObject fail(int rc, String msg) {
        return obj("rc", rc, "msg", msg, "tips", new JsonObject(), "data", obj("showMsg", showMsg(true, msg)));
    }

    static JsonObject needLogin() {
        return fail(RC_LOGIN, "请先登录");
    }

    static JsonObject showMsg(boolean show, String msg) {
        return obj("isShow", show, "msg", msg);
    }

    static JsonObject copy(String key) {
        return data.getAsJsonObject(key).deepCopy();
    }

    static JsonArray copyArray(String key) {
        return data.getAsJsonArray(key).deepCopy();
    }

    static List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject find(String key, String idKey, String value) {
        for (JsonObject o : list(key)) {
            if (id(o, idKey).equals(value)) {
                return o;
            }
        }
        return null;
    }

    static String id(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static String str(JsonObject o, String key, String def) {
        return o.has(key) ? o.get(key).getAsString() : def;
    }

    static int num(String key, String field) {
        return data.getAsJsonObject(key).get(field).getAsInt();
    }

    static String fileUrl(String name) {
        return "{base}/files/" + name;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Start and end of the requested page: page and offset/size from body or query, after lastId when paging on. */
    static int[] page(List<JsonObject> items, String idKey, Req r, int defSize) {
        int size = r.i("offset", r.i("size", defSize));
        size = size > 0 ? size : defSize;
        int page = Math.max(0, r.i("page", 0));
        int start = page * size;
        String last = r.s("lastId", "");
        for (int i = 0; page > 0 && !last.isEmpty() && i < items.size(); i++) {
            if (id(items.get(i), idKey).equals(last)) {
                start = i + 1;
            }
        }
        start = Math.min(start, items.size());
        return new int[]{start, Math.min(start + size, items.size()), page};
    }

    // ---- account ----

    static JsonObject userInfo(User u) {
        return obj("userId", u.id, "nickname", u.nickname, "headerImg", fileUrl("avatar.png"), "coins", u.coins,
                "inAppCoins", u.inAppCoins, "score", u.score, "gender", 0, "birthday", 0L,
                "qqBinded", "qq".equals(u.type), "wechatBinded", "wechat".equals(u.type), "telephoneBinded", false,
                "hasTroubleOrder", u.hasTroubleOrder, "tourist", u.tourist);
    }

    static JsonObject login(Req r) {
        String type = r.s("type", "");
        String code = r.s("authCode", "");
        User u;
        if (type.isEmpty()) {
            u = r.user != null && r.user.tourist ? r.user : newUser("", "游客" + nextUserId, true);
        } else if (!type.equals("wechat") && !type.equals("qq") || code.isEmpty()) {
            return fail(RC_PARAM, "登录失败，请重试");
        } else {
            u = accounts.get(type + ":" + code);
            if (u == null) {
                u = newUser(type, (type.equals("qq") ? "QQ用户" : "微信用户") + nextUserId, false);
                accounts.put(type + ":" + code, u);
            }
            for (JsonObject g : list("tasks")) {
                for (JsonElement t : g.getAsJsonArray("tasks")) {
                    if ("login".equals(id(t.getAsJsonObject(), "event"))) {
                        u.done.add(t.getAsJsonObject().get("taskId").getAsInt());
                    }
                }
            }
        }
        tokens.values().remove(u);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return ok(obj("token", token, "userInfo", userInfo(u), "showMsg", showMsg(true, "登录成功")));
    }

    static User newUser(String type, String nickname, boolean tourist) {
        User u = new User();
        u.id = nextUserId++;
        u.type = type;
        u.nickname = nickname;
        u.tourist = tourist;
        u.coins = data.get("newUserCoins").getAsInt();
        return u;
    }

    static JsonObject logout(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        tokens.values().remove(r.user);
        return ok(obj("showMsg", showMsg(true, "已退出登录")));
    }

    static void record(User u, int coinsType, String title, int amount) {
        u.records.add(0, obj("recordId", nextRecordId++, "coinsType", coinsType, "title", title, "amount", amount, "time", now()));
    }

    // ---- shop and orders ----

    static JsonObject goodsView(JsonObject g) {
        int area = g.get("areaType").getAsInt();
        int price = g.get("price").getAsInt();
        return obj("goodsId", id(g, "goodsId"), "areaType", area, "areaName", id(g, "areaName"), "name", id(g, "name"),
                "goodsAmount", g.get("goodsAmount").getAsInt(), "goodsImage", fileUrl("goods_" + id(g, "goodsId") + ".png"),
                "goodsAmountText", "<font color='#ff9900'>" + g.get("goodsAmount").getAsInt() + "</font>" + id(g, "areaName"),
                "price", price, "priceText", area == 1 ? "¥" + price : price + "金币");
    }

    static JsonObject balance(User u) {
        return obj("coins", u == null ? 0 : u.coins, "inAppCoins", u == null ? 0 : u.inAppCoins);
    }

    static JsonObject shopInfo(Req r) {
        JsonArray goods = new JsonArray();
        for (JsonObject g : list("goods")) {
            goods.add(goodsView(g));
        }
        return ok(obj("goodsInfo", goods, "boxInfo", copyArray("boxes"), "userInfo", balance(r.user)));
    }

    static JsonObject exchangeInfo(Req r) {
        JsonObject g = find("goods", "goodsId", r.s("goodsId", ""));
        if (g == null) {
            return fail(RC_UNKNOWN, "商品不存在");
        }
        boolean can = r.user != null && r.user.coins >= g.get("price").getAsInt();
        return ok(obj("goodsInfo", goodsView(g), "userInfo", balance(r.user), "canExchange", can,
                "exchangeTips", "兑换将消耗" + g.get("price").getAsInt() + "金币"));
    }

    static JsonObject exchange(Req r) {
        JsonObject g = find("goods", "goodsId", r.s("goodsId", ""));
        if (r.user == null) {
            return needLogin();
        }
        if (g == null || g.get("areaType").getAsInt() == 1) {
            return fail(RC_UNKNOWN, "商品不存在");
        }
        int price = g.get("price").getAsInt();
        if (g.get("areaType").getAsInt() == 3 && r.user.bought.contains(id(g, "goodsId"))) {
            return fail(RC_DONE, "已购买过该商品");
        }
        if (r.user.coins < price) {
            return fail(RC_COINS, "金币不足");
        }
        r.user.coins -= price;
        record(r.user, 1, "兑换" + id(g, "name"), -price);
        if (g.get("areaType").getAsInt() == 2) {
            r.user.inAppCoins += g.get("goodsAmount").getAsInt();
            record(r.user, 2, "兑换" + id(g, "name"), g.get("goodsAmount").getAsInt());
        }
        r.user.bought.add(id(g, "goodsId"));
        JsonObject d = balance(r.user);
        d.add("showMsg", showMsg(true, "兑换成功"));
        return ok(d);
    }

    static JsonObject createOrder(Req r) {
        JsonObject g = find("goods", "goodsId", r.s("goodsId", ""));
        if (r.user == null) {
            return needLogin();
        }
        if (g == null || g.get("areaType").getAsInt() != 1) {
            return fail(RC_UNKNOWN, "商品不存在");
        }
        String orderId = "o" + System.currentTimeMillis() + r.user.orders.size();
        JsonObject order = obj("orderId", orderId, "goodsId", id(g, "goodsId"), "goodsName", id(g, "name"),
                "sku", id(g, "goodsId"), "price", g.get("price").getAsInt(), "platform", r.s("platform", ""),
                "proxyPkgName", r.s("proxyPkgName", ""), "status", 0, "statusText", "处理中", "createTime", now());
        r.user.orders.add(0, order);
        return ok(order.deepCopy());
    }

    static JsonObject consumeRecord(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : r.user.records) {
            if (rec.get("coinsType").getAsInt() == r.i("coinsType", 1)) {
                rows.add(rec);
            }
        }
        int[] p = page(rows, "recordId", r, 10);
        JsonArray out = new JsonArray();
        rows.subList(p[0], p[1]).forEach(out::add);
        return ok(obj("records", out, "page", p[2], "hasMore", p[1] < rows.size()));
    }

    static JsonObject processingOrders(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        JsonArray out = new JsonArray();
        r.user.orders.forEach(out::add);
        return ok(obj("orders", out, "hasTroubleOrder", r.user.hasTroubleOrder, "uploads", GSON.toJsonTree(r.user.uploads)));
    }

    static JsonObject uploadInfo(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        if (r.s("contact", "").isEmpty() || r.s("orderImgUrl", "").isEmpty()) {
            return fail(RC_PARAM, "请填写联系方式并上传截图");
        }
        r.user.uploads.add(obj("contactType", r.s("contactType", ""), "contact", r.s("contact", ""),
                "orderImgUrl", r.s("orderImgUrl", ""), "time", now()));
        r.user.hasTroubleOrder = true;
        return ok(obj("showMsg", showMsg(true, "提交成功")));
    }

    static JsonObject uploadToken(Req r) {
        String t = "up-" + UUID.randomUUID();
        uploadTokens.add(t);
        return ok(obj("token", t, "hostUrl", "{base}/files/uploads"));
    }

    /** Stores a multipart form upload (fields token, key, file) and answers like a form-upload host. */
    static String upload(String contentType, byte[] raw) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return "{\"error\":\"multipart body expected\"}";
        }
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
            if (split > 0 && name.find() && name.start() < split) {
                String value = part.substring(split + 4);
                parts.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        synchronized (LOCK) {
            if (!uploadTokens.contains(parts.get("token")) || !parts.containsKey("file")) {
                return "{\"error\":\"bad token or no file\"}";
            }
            String key = parts.containsKey("key") ? parts.get("key") : UUID.randomUUID().toString();
            files.put("uploads/" + key, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
            return GSON.toJson(obj("key", key, "hash", Integer.toHexString(parts.get("file").hashCode())));
        }
    }

    static JsonObject feedback(Req r) {
        if (r.s("message", "").trim().isEmpty()) {
            return fail(RC_PARAM, "请输入反馈内容");
        }
        feedback.add(obj("userId", r.user == null ? 0 : r.user.id, "message", r.s("message", ""),
                "contacts", r.s("contacts", ""), "time", now()));
        return ok(obj("showMsg", showMsg(true, "感谢您的反馈")));
    }

    static JsonObject upgradeInfo(Req r) {
        JsonObject u = data.getAsJsonObject("upgrade");
        String url = fileUrl(id(u, "file"));
        JsonObject d = obj("upgradeInfo", obj("verCode", u.get("verCode").getAsInt(), "verName", id(u, "verName"),
                "description", id(u, "description"), "enforce", u.get("enforce").getAsBoolean(), "downloadUrl", url),
                "latestVerCode", u.get("verCode").getAsInt(), "latestVerName", id(u, "verName"), "latestDes", id(u, "description"),
                "latestUrl", url, "gpMarketUrl", id(u, "gpMarketUrl"), "enforce", u.get("enforce").getAsBoolean() ? 1 : 0);
        return ok(d);
    }

    // ---- tasks, mining and trials ----

    static long miningLeft(User u) {
        return u == null ? 0 : Math.max(0, u.miningAt - System.currentTimeMillis());
    }

    static JsonObject taskList(Req r) {
        User u = r.user;
        JsonArray out = new JsonArray();
        for (JsonObject g : list("tasks")) {
            JsonObject view = g.deepCopy();
            JsonArray subs = new JsonArray();
            boolean receivable = false;
            boolean allReceived = g.getAsJsonArray("tasks").size() > 0;
            for (JsonElement e : g.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                int id = t.get("taskId").getAsInt();
                boolean done = u != null && u.done.contains(id);
                boolean got = u != null && u.received.contains(id);
                receivable |= done && !got;
                allReceived &= got;
                String reward = t.get("coins").getAsInt() + "金币";
                subs.add(obj("taskId", id, "desc", id(t, "desc"), "rewardDesc", reward, "done", done, "received", got,
                        "inTimeRange", true, "currentSchedule", "<font color='#ff9900'>" + (done ? 1 : 0) + "</font>/1",
                        "taskStatusDesc", got ? "已领取" : done ? "可领取" : "未完成",
                        "rewards", GSON.toJsonTree(new JsonObject[]{obj("picUrl", fileUrl("coin.png"), "desc", reward)})));
            }
            boolean mining = g.has("miningTask") && g.get("miningTask").getAsBoolean();
            long left = miningLeft(u);
            view.add("tasks", subs);
            view.addProperty("miningTask", mining);
            view.addProperty("countDownTime", mining ? left : 0);
            view.addProperty("status", mining ? (left > 0 ? 6 : 2) : receivable ? 2 : allReceived ? 3 : 5);
            view.addProperty("moreTask", false);
            out.add(view);
        }
        return ok(obj("testRewardText", id(data, "testRewardText"), "taskList", out));
    }

    static JsonObject receiveReward(Req r) {
        User u = r.user;
        if (u == null) {
            return needLogin();
        }
        int typeId = r.i("taskTypeId", 0);
        boolean all = "true".equals(r.s("receiveAll", "false"));
        String taskId = r.s("taskId", "");
        List<JsonObject> picked = new ArrayList<>();
        boolean typeKnown = typeId == 0 && all;
        for (JsonObject g : list("tasks")) {
            if (typeId != 0 && g.get("taskTypeId").getAsInt() != typeId) {
                continue;
            }
            typeKnown = true;
            for (JsonElement e : g.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                int id = t.get("taskId").getAsInt();
                if (!taskId.isEmpty() && !taskId.equals(String.valueOf(id))) {
                    continue;
                }
                if (!taskId.isEmpty() && !u.done.contains(id)) {
                    return fail(RC_NOT_DONE, "任务还未完成");
                }
                if (!taskId.isEmpty() && u.received.contains(id)) {
                    return fail(RC_DONE, "奖励已领取");
                }
                if (u.done.contains(id) && !u.received.contains(id) && (all || picked.isEmpty())) {
                    picked.add(t);
                }
            }
        }
        if (!typeKnown || (!taskId.isEmpty() && picked.isEmpty())) {
            return fail(RC_UNKNOWN, "任务不存在");
        }
        if (picked.isEmpty()) {
            return fail(RC_DONE, "没有可领取的奖励");
        }
        JsonArray rewards = new JsonArray();
        int total = 0;
        for (JsonObject t : picked) {
            int coins = t.get("coins").getAsInt();
            u.received.add(t.get("taskId").getAsInt());
            u.coins += coins;
            u.score += coins;
            total += coins;
            record(u, 1, id(t, "desc"), coins);
            rewards.add(obj("taskId", t.get("taskId").getAsInt(), "picUrl", fileUrl("coin.png"), "desc", coins + "金币", "coins", coins));
        }
        return ok(obj("rewards", rewards, "coins", total, "userCoins", u.coins, "showMsg", showMsg(true, "获得" + total + "金币")));
    }

    static JsonObject unreceived(Req r) {
        int count = 0;
        if (r.user != null) {
            for (Integer id : r.user.done) {
                count += r.user.received.contains(id) ? 0 : 1;
            }
        }
        return ok(obj("isReceive", count > 0, "count", count));
    }

    static JsonObject mining(Req r, boolean receive) {
        User u = r.user;
        if (u == null) {
            return needLogin();
        }
        JsonObject m = data.getAsJsonObject("mining");
        long left = miningLeft(u);
        if (!receive) {
            return ok(obj("isSuccess", left == 0, "isCountDown", left > 0, "countDown", left,
                    "title", id(m, left > 0 ? "waitTitle" : "title"), "desc", id(m, left > 0 ? "waitDesc" : "desc"),
                    "coins", left > 0 ? 0 : m.get("coins").getAsInt()));
        }
        if (left > 0) {
            return fail(RC_NOT_DONE, "挖矿尚未完成");
        }
        int coins = m.get("coins").getAsInt();
        long interval = m.get("intervalMs").getAsLong();
        u.coins += coins;
        u.score += coins;
        u.miningAt = System.currentTimeMillis() + interval;
        record(u, 1, "挖矿", coins);
        return ok(obj("isSuccess", true, "isCountDown", true, "countDown", interval, "title", id(m, "title"),
                "desc", id(m, "desc"), "coins", coins, "userCoins", u.coins));
    }

    /** Marks a task of the given event done: by taskId, or the first one not done when taskId is -1. */
    static JsonObject finishTask(Req r, String event, int taskId) {
        if (r.user == null) {
            return needLogin();
        }
        for (JsonObject g : list("tasks")) {
            for (JsonElement e : g.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                int id = t.get("taskId").getAsInt();
                if (!event.equals(id(t, "event")) || (taskId != -1 && taskId != id) || (taskId == -1 && r.user.done.contains(id))) {
                    continue;
                }
                if (r.user.done.contains(id)) {
                    return fail(RC_DONE, "任务已完成");
                }
                r.user.done.add(id);
                return ok(obj("taskId", id, "showMsg", showMsg(true, "任务完成，请领取奖励")));
            }
        }
        return taskId == -1 ? fail(RC_DONE, "今日任务已完成") : fail(RC_UNKNOWN, "任务不存在");
    }

    static JsonObject trialGames(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject g : list("trialGames")) {
            String id = id(g, "gameId");
            int status = r.user == null ? 0 : r.user.trialReceived.contains(id) ? 2 : r.user.opened.contains(id) ? 1 : 0;
            out.add(obj("gameId", id, "gameName", id(g, "gameName"), "pkgName", id(g, "pkgName"),
                    "gameIcon", fileUrl(id + ".png"), "downloadUrl", fileUrl(id(g, "file")), "coins", g.get("coins").getAsInt(),
                    "playTime", g.get("playTime").getAsInt(), "status", status));
        }
        return ok(obj("gameList", out));
    }

    static JsonObject openGame(Req r) {
        if (r.user == null) {
            return needLogin();
        }
        if (find("trialGames", "gameId", r.s("gameId", "")) == null) {
            return fail(RC_UNKNOWN, "游戏不存在");
        }
        r.user.opened.add(r.s("gameId", ""));
        return ok(obj("gameId", r.s("gameId", "")));
    }

    static JsonObject receiveTrial(Req r) {
        JsonObject g = find("trialGames", "gameId", r.s("gameId", ""));
        if (r.user == null) {
            return needLogin();
        }
        if (g == null) {
            return fail(RC_UNKNOWN, "游戏不存在");
        }
        String id = id(g, "gameId");
        if (r.user.trialReceived.contains(id)) {
            return fail(RC_DONE, "奖励已领取");
        }
        if (!r.user.opened.contains(id)) {
            return fail(RC_NOT_DONE, "请先试玩游戏");
        }
        int coins = g.get("coins").getAsInt();
        r.user.trialReceived.add(id);
        r.user.coins += coins;
        r.user.score += coins;
        record(r.user, 1, "试玩" + id(g, "gameName"), coins);
        return ok(obj("coins", coins, "userCoins", r.user.coins, "showMsg", showMsg(true, "获得" + coins + "金币")));
    }

    static JsonObject trialInfo(Req r) {
        JsonObject g = find("trialGroups", "groupId", r.s("groupId", ""));
        if (g == null) {
            return fail(RC_UNKNOWN, "功能不存在");
        }
        String installed = r.s("installedPkgName", "[]");
        JsonArray plugins = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("adPlugins")) {
            JsonObject p = e.getAsJsonObject();
            plugins.add(obj("pkgName", id(p, "pkgName"), "title", id(p, "title"), "iconUrl", fileUrl(id(p, "pkgName") + ".png"),
                    "downloadUrl", fileUrl(id(p, "file")), "installed", installed.contains("\"" + id(p, "pkgName") + "\"")));
        }
        return ok(obj("groupId", id(g, "groupId"), "name", id(g, "name"), "trialMinutes", g.get("trialMinutes").getAsInt(),
                "adCompleted", r.user != null && r.user.adGroups.contains(id(g, "groupId")), "adPlugins", plugins));
    }

    static JsonObject adComplete(Req r) {
        JsonObject g = find("trialGroups", "groupId", r.s("groupId", ""));
        if (r.user == null) {
            return needLogin();
        }
        if (g == null) {
            return fail(RC_UNKNOWN, "功能不存在");
        }
        if (!g.getAsJsonArray("adPlugins").toString().contains("\"" + r.s("adPluginPkgName", "-") + "\"")) {
            return fail(RC_PARAM, "广告插件不匹配");
        }
        if (!r.user.adGroups.add(id(g, "groupId"))) {
            return fail(RC_DONE, "已解锁试用");
        }
        int minutes = g.get("trialMinutes").getAsInt();
        return ok(obj("groupId", id(g, "groupId"), "trialMinutes", minutes, "showMsg", showMsg(true, "已解锁试用" + minutes + "分钟")));
    }

    // ---- game, resources, content, videos ----

    static JsonObject gameInfos(Req r) {
        String pkg = id(data, "gamePkgName");
        JsonElement pkgs = r.body.get("pkgs");
        JsonArray infos = new JsonArray();
        if (pkgs == null || !pkgs.isJsonArray() || pkgs.getAsJsonArray().size() == 0 || pkgs.toString().contains("\"" + pkg + "\"")) {
            JsonArray mods = new JsonArray();
            boolean allMods = false;
            for (JsonObject g : list("freeAdGoods")) {
                allMods |= r.user != null && g.get("isAllMod").getAsBoolean() && r.user.bought.contains(id(g, "goodsId"));
            }
            for (JsonObject m : list("mods")) {
                JsonObject v = m.deepCopy();
                String id = id(m, "pluginId");
                v.addProperty("hasBought", allMods);
                v.add("images", GSON.toJsonTree(new String[]{fileUrl("mod" + id + "_1.png"), fileUrl("mod" + id + "_2.png")}));
                v.add("guideVideos", GSON.toJsonTree(new JsonObject[]{obj("image", fileUrl("mod" + id + ".png"), "videoUrl", fileUrl("mod" + id + ".mp4"))}));
                v.addProperty("downloadUrl", fileUrl("mod" + id + ".apk"));
                mods.add(v);
            }
            infos.add(obj("pkgName", pkg, "backupRule", copy("backupRule"), "mods", mods, "commonMods", copyArray("commonMods")));
        }
        return ok(obj("appInfos", infos));
    }

    static JsonObject gameVersions(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject g : list("games")) {
            String file = id(g, "file");
            int size = fileBytes(file).length;
            out.add(obj("t_id", g.get("t_id").getAsInt(), "title", id(g, "title"), "en_title", id(g, "en_title"),
                    "version", id(g, "version"), "fileType", g.get("fileType").getAsInt(), "fileSuffix", ext(file),
                    "url", fileUrl(file), "icon", fileUrl("game.png"), "size_bytes", size, "size", size(size), "is_compare", 0));
        }
        return ok(obj("game_list", out));
    }

    static JsonObject tabs(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : list("tabs")) {
            int type = t.get("type").getAsInt();
            String url = type == 2 ? "{base}/boxv2/content/get_list?tab=" : type == 3 ? "{base}/boxv2/video/get_list?tab=" : "{base}/boxv2/material/get_list?tab=";
            out.add(obj("title", id(t, "title"), "type", type, "clickUrl", url + id(t, "id") + "&page=0"));
        }
        return ok(obj("materialTab", out));
    }

    static JsonObject resourceView(JsonObject m, boolean detail) {
        String id = id(m, "fm_id");
        String file = id(m, "file");
        int size = fileBytes(file).length;
        String count = String.valueOf(downloads.getOrDefault(file, 0));
        String game = "1.3.0.7";
        JsonObject v = obj("fm_id", m.get("fm_id").getAsInt(), "cid", id(m, "tab"), "title", id(m, "title"), "author", id(m, "author"),
                "en_title", file.substring(0, file.lastIndexOf('.')), "apk_type", ext(file), "download_url", fileUrl(file),
                "size_bytes", size, "size", size(size), "game_code", game, "display_game_code", game,
                "need_lock", m.has("need_lock") ? m.get("need_lock").getAsInt() : 0, "is_compare", 0);
        if (detail) {
            v.add("images", GSON.toJsonTree(new String[]{fileUrl("res" + id + "_1.png"), fileUrl("res" + id + "_2.png")}));
            v.addProperty("icon_url", fileUrl("res" + id + ".png"));
            v.addProperty("download_cnt", count);
            v.addProperty("time", "2024-05-01");
            v.addProperty("description", id(m, "title") + "，作者" + id(m, "author") + "。下载后在游戏中启用。");
            v.addProperty("attentions", str(m, "attentions", "使用前请备份存档"));
            v.addProperty("qq", "");
            v.addProperty("qq_group", "");
            v.addProperty("qq_key", "");
        } else {
            v.addProperty("image", fileUrl("res" + id + ".png"));
            v.addProperty("download_count", count);
        }
        return v;
    }

    static JsonObject materialList(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : list("resources")) {
            if (id(m, "tab").equals(r.s("tab", "1"))) {
                items.add(m);
            }
        }
        int[] p = page(items, "fm_id", r, 10);
        JsonArray out = new JsonArray();
        for (JsonObject m : items.subList(p[0], p[1])) {
            out.add(resourceView(m, false));
        }
        String next = p[1] < items.size() ? "{base}/boxv2/material/get_list?tab=" + r.s("tab", "1") + "&page=" + (p[2] + 1) : "";
        return ok(obj("gg_download", copy("ggDownload"), "material_list", out, "next_page_url", next));
    }

    static JsonObject materialDetail(Req r) {
        JsonObject m = find("resources", "fm_id", r.s("fm_id", ""));
        if (m == null) {
            return fail(RC_UNKNOWN, "资源不存在");
        }
        JsonObject share = obj("title", id(m, "title"), "desc", id(m, "title") + " - 作者" + id(m, "author"),
                "icon", fileUrl("res" + id(m, "fm_id") + ".png"), "url", "{base}/share.html?fm_id=" + id(m, "fm_id"));
        return ok(obj("terraria_detail", resourceView(m, true), "share_data", share));
    }

    static JsonObject contentList(Req r) {
        List<JsonObject> items = list("articles");
        int[] p = page(items, "id", r, 10);
        JsonArray out = new JsonArray();
        for (JsonObject a : items.subList(p[0], p[1])) {
            String id = id(a, "id");
            out.add(obj("contentId", id, "contentTitle", id(a, "title"), "contentDetailUrl", "{base}/content/" + id + ".html",
                    "contentIcon", fileUrl("article" + id + ".png"), "updateTime", id(a, "time"),
                    "viewCount", String.valueOf(views.get(id))));
        }
        return ok(obj("contentInfos", out));
    }

    static JsonObject contentDetail(Req r) {
        JsonObject a = find("articles", "id", r.s("articleId", r.s("id", "")));
        if (a == null) {
            return fail(RC_UNKNOWN, "文章不存在");
        }
        String id = id(a, "id");
        views.merge(id, 1, Integer::sum);
        return ok(obj("article_detail", obj("author", id(a, "author"), "time", id(a, "time"), "title", id(a, "title"),
                "browse_count", String.valueOf(views.get(id)), "message", articleHtml(a)),
                "share_data", obj("title", id(a, "title"), "desc", id(a, "title"), "icon", fileUrl("article" + id + ".png"),
                        "url", "{base}/content/" + id + ".html")));
    }

    /** An article's body; its script hands the images to the app's webViewJSInterface and opens the tapped one. */
    static String articleHtml(JsonObject a) {
        return "<h3>" + id(a, "title") + "</h3><p>" + id(a, "author") + " · " + id(a, "time") + "</p><img src=\""
                + fileUrl("article" + id(a, "id") + ".png") + "\"/><p>" + id(a, "title") + "的要点整理。</p><img src=\""
                + fileUrl("article" + id(a, "id") + "_2.png") + "\"/>"
                + "<script>(function(){var js=window.webViewJSInterface,im=document.images,u=[];if(!js)return;"
                + "for(var i=0;i<im.length;i++){u.push(im[i].src);im[i].setAttribute('onclick','webViewJSInterface.imageClick(\\''+i+'\\')');}"
                + "js.initList(u.join(','));})();</script>";
    }

    /** A page of the more-articles or more-videos list: list_type article|video, show_type new|hot. */
    static JsonObject raiderList(Req r) {
        boolean video = "video".equals(r.s("list_type", "article"));
        boolean hot = "hot".equals(r.s("show_type", "new"));
        String idKey = video ? "videoId" : "id";
        Map<String, Integer> counts = video ? plays : views;
        List<JsonObject> items = list(video ? "videos" : "articles");
        items.sort((x, y) -> hot ? counts.get(id(y, idKey)) - counts.get(id(x, idKey))
                : y.get(idKey).getAsInt() - x.get(idKey).getAsInt());
        int[] p = page(items, idKey, r, 10);
        JsonArray out = new JsonArray();
        for (JsonObject v : items.subList(p[0], p[1])) {
            String id = id(v, idKey);
            String name = (video ? "video" : "article") + id;
            out.add(obj("match_id", v.get(idKey).getAsInt(), "subject", id(v, "title"), "time", str(v, "time", ""),
                    "image", fileUrl(name + ".png"), "isAD", false, "browse_count", String.valueOf(counts.get(id)),
                    "video_url", video ? fileUrl(name + ".mp4") : ""));
        }
        String next = p[1] < items.size() ? "{base}/boxv2/content/get_raider_list?list_type=" + (video ? "video" : "article")
                + "&show_type=" + (hot ? "hot" : "new") + "&page=" + (p[2] + 1) : "";
        return ok(obj("raider_list", out, "next_page_url", next));
    }

    /** A page for an .html path: an article under /content/, else a titled placeholder page. */
    static String page(String path) {
        Matcher m = Pattern.compile("/content/(\\d+)\\.html").matcher(path);
        synchronized (LOCK) {
            JsonObject a = m.matches() ? find("articles", "id", m.group(1)) : null;
            if (a != null) {
                views.merge(m.group(1), 1, Integer::sum);
            }
            return "<html><head><meta charset=\"utf-8\"></head><body>" + (a != null ? articleHtml(a) : "<p>" + path + "</p>") + "</body></html>";
        }
    }

    static JsonObject videoList(Req r) {
        List<JsonObject> items = list("videos");
        int[] p = page(items, "videoId", r, 5);
        JsonArray out = new JsonArray();
        for (JsonObject v : items.subList(p[0], p[1])) {
            String id = id(v, "videoId");
            out.add(obj("videoId", v.get("videoId").getAsInt(), "videoTitle", id(v, "title"), "videoUrl", fileUrl("video" + id + ".mp4"),
                    "videoImage", fileUrl("video" + id + ".png"), "playCount", String.valueOf(plays.get(id)),
                    "likeCount", String.valueOf(likes.get(id)), "like", r.user != null && r.user.liked.contains(id)));
        }
        String next = p[1] < items.size() ? "{base}/boxv2/video/get_list?tab=" + r.s("tab", "") + "&page=" + (p[2] + 1) : "";
        return ok(obj("videoList", out, "nextPageUrl", next));
    }

    static JsonObject like(Req r) {
        String id = r.s("videoId", "");
        if (r.user == null) {
            return needLogin();
        }
        if (!likes.containsKey(id)) {
            return fail(RC_UNKNOWN, "视频不存在");
        }
        if (!r.user.liked.add(id)) {
            return fail(RC_DONE, "已点赞");
        }
        return ok(obj("likeCount", String.valueOf(likes.merge(id, 1, Integer::sum)), "like", true));
    }

    static JsonObject play(Req r) {
        String id = r.s("videoId", "");
        if (!plays.containsKey(id)) {
            return fail(RC_UNKNOWN, "视频不存在");
        }
        return ok(obj("playCount", String.valueOf(plays.merge(id, 1, Integer::sum))));
    }

    static JsonObject innerPlugins(Req r) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("innerPlugins").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            out.add(e.getKey(), obj("pkgName", id(p, "pkgName"), "verCode", p.get("verCode").getAsInt(), "downloadUrl", fileUrl(id(p, "file"))));
        }
        return ok(out);
    }

    // ---- ads and commodities ----

    /** Self ads of a slot; one with a file to install links to it, one without links to a landing page. */
    static JsonObject selfAds(Req r) {
        JsonArray out = new JsonArray();
        int num = r.i("num", r.i("count", 10));
        for (JsonObject a : list("selfAds")) {
            if (out.size() < num && (r.s("pid", "").isEmpty() || id(a, "pid").equals(r.s("pid", "")))) {
                String adId = id(a, "ad_id");
                out.add(obj("ad_id", adId, "pid", a.get("pid").getAsInt(), "title", id(a, "title"), "description", id(a, "description"),
                        "pkg_name", id(a, "pkg_name"), "ad_type", a.get("ad_type").getAsInt(), "ad_width", a.get("ad_width").getAsInt(),
                        "ad_height", a.get("ad_height").getAsInt(), "bid", "self", "deeplink", "",
                        "icon_url", fileUrl(id(a, "icon")), "img_url", fileUrl(id(a, "img")), "click_url", a.has("file") ? fileUrl(id(a, "file")) : "{base}/ad/" + adId + ".html",
                        "imp_tracking", GSON.toJsonTree(new String[]{"{base}/ad/imp?ad_id=" + adId}),
                        "clk_tracking", GSON.toJsonTree(new String[]{"{base}/ad/clk?ad_id=" + adId})));
            }
        }
        return ok(obj("showMsg", obj("msg", "", "is_show", false), "ads", out));
    }

    static JsonObject commodities(Req r) {
        JsonArray goods = copyArray("freeAdGoods");
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            g.addProperty("hasBuy", r.user != null && r.user.bought.contains(id(g, "goodsId")));
        }
        return ok(obj("freeAdGoods", goods, "trialAll", copy("trialAll"), "trialInfo", new JsonArray()));
    }

    // ---- files ----

    static String ext(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    static String size(int bytes) {
        return bytes >= 1024 * 1024 ? String.format("%.1fM", bytes / 1048576f) : String.format("%.1fK", bytes / 1024f);
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] body;
        synchronized (LOCK) {
            body = name.startsWith("uploads/") ? files.get(name) : fileBytes(name);
            if (body != null && !"HEAD".equals(ex.getRequestMethod())) {
                downloads.merge(name, 1, Integer::sum);
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        if (m.lookingAt() && Integer.parseInt(m.group(1)) < body.length) {
            int from = Integer.parseInt(m.group(1));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] part = new byte[body.length - from];
            System.arraycopy(body, from, part, 0, part.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, body);
        }
    }

    /**
     * The bytes of a named file, made once: a solid-colour PNG for .png, a zip with a text entry for
     * .zip, a zip holding cfg.json, game.apk (a package the package manager reads: the game's
     * name, version and package, no code) and data/ for .gazip, a zip with a manifest placeholder
     * for .apk (not an installable package), and name-seeded bytes otherwise.
     */
    static byte[] fileBytes(String name) {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String e = ext(name);
            if (e.equals("png")) {
                BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
                for (int x = 0; x < 96; x++) {
                    for (int y = 0; y < 96; y++) {
                        img.setRGB(x, y, c.getRGB());
                    }
                }
                ImageIO.write(img, "png", out);
            } else if (e.equals("zip") || e.equals("gazip") || e.equals("apk")) {
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    if (e.equals("gazip")) {
                        JsonObject g = find("games", "file", name);
                        g = g != null ? g : new JsonObject();
                        String pkg = id(data, "gamePkgName");
                        JsonArray datas = new JsonArray();
                        datas.add("data/,/sdcard/Android/obb/" + pkg);
                        JsonObject cfg = obj("label", id(g, "title"), "packageName", pkg,
                                "versionName", id(g, "version"), "versionCode", id(g, "verCode"), "pkgfile", "game.apk");
                        cfg.add("datas", datas);
                        entry(zip, "cfg.json", GSON.toJson(cfg).getBytes(StandardCharsets.UTF_8));
                        ByteArrayOutputStream apk = new ByteArrayOutputStream();
                        try (ZipOutputStream apkZip = new ZipOutputStream(apk)) {
                            entry(apkZip, "AndroidManifest.xml", binaryManifest(pkg, g.has("verCode") ? g.get("verCode").getAsInt() : 1,
                                    id(g, "version"), id(g, "title")));
                        }
                        entry(zip, "game.apk", apk.toByteArray());
                        entry(zip, "data/readme.txt", ("data of " + name).getBytes(StandardCharsets.UTF_8));
                    } else if (e.equals("apk")) {
                        entry(zip, "AndroidManifest.xml", ("placeholder package " + name).getBytes(StandardCharsets.UTF_8));
                    } else {
                        entry(zip, name.replace(".zip", ".txt"), ("content of " + name).getBytes(StandardCharsets.UTF_8));
                    }
                }
            } else {
                byte[] bytes = new byte[4096];
                new Random(name.hashCode()).nextBytes(bytes);
                out.write(bytes);
            }
            files.put(name, out.toByteArray());
            return files.get(name);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Android's binary XML of {@code <manifest package versionCode versionName><application
     * label/></manifest>}: a string pool, the attribute resource ids, then the element chunks.
     */
    static byte[] binaryManifest(String pkg, int versionCode, String versionName, String label) {
        String[] strings = {"versionCode", "versionName", "label", "android", "http://schemas.android.com/apk/res/android",
                "package", "manifest", "application", pkg, versionName, label};
        int[] resIds = {0x0101021b, 0x0101021c, 0x01010001};
        ByteArrayOutputStream chars = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = chars.size();
            byte[] utf16 = strings[i].getBytes(StandardCharsets.UTF_16LE);
            chars.write(strings[i].length() & 0xff);
            chars.write(strings[i].length() >> 8);
            chars.write(utf16, 0, utf16.length);
            chars.write(0);
            chars.write(0);
        }
        while (chars.size() % 4 != 0) {
            chars.write(0);
        }
        int poolSize = 28 + 4 * strings.length + chars.size();
        int mapSize = 8 + 4 * resIds.length;
        int total = 8 + poolSize + mapSize + 24 + (36 + 3 * 20) + (36 + 20) + 24 + 24 + 24;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(total).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x0003).putShort((short) 8).putInt(total);
        b.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize)
                .putInt(strings.length).putInt(0).putInt(0).putInt(28 + 4 * strings.length).putInt(0);
        for (int offset : offsets) {
            b.putInt(offset);
        }
        b.put(chars.toByteArray());
        b.putShort((short) 0x0180).putShort((short) 8).putInt(mapSize);
        for (int id : resIds) {
            b.putInt(id);
        }
        b.putShort((short) 0x0100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(3).putInt(4);
        b.putShort((short) 0x0102).putShort((short) 16).putInt(36 + 3 * 20).putInt(1).putInt(-1)
                .putInt(-1).putInt(6).putShort((short) 20).putShort((short) 20).putShort((short) 3).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0);
        xmlAttribute(b, -1, 5, 8, 0x03, 8);
        xmlAttribute(b, 4, 0, -1, 0x10, versionCode);
        xmlAttribute(b, 4, 1, 9, 0x03, 9);
        b.putShort((short) 0x0102).putShort((short) 16).putInt(36 + 20).putInt(2).putInt(-1)
                .putInt(-1).putInt(7).putShort((short) 20).putShort((short) 20).putShort((short) 1).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0);
        xmlAttribute(b, 4, 2, 10, 0x03, 10);
        b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(2).putInt(-1).putInt(-1).putInt(7);
        b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(3).putInt(-1).putInt(-1).putInt(6);
        b.putShort((short) 0x0101).putShort((short) 16).putInt(24).putInt(3).putInt(-1).putInt(3).putInt(4);
        return b.array();
    }

    /** One attribute of a binary XML element: namespace, name and raw string indexes, then its typed value. */
    private static void xmlAttribute(java.nio.ByteBuffer b, int ns, int name, int raw, int type, int value) {
        b.putInt(ns).putInt(name).putInt(raw).putShort((short) 8).put((byte) 0).put((byte) type).putInt(value);
    }

    private static void entry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }
}
