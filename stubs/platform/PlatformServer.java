// Stand-in for the publisher's platform server (every CheckUrl path): an in-memory
// HTTP server on 127.0.0.1 for runs and tests. Replies are computed from the request and the state.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformServer {
    /** A handler of one JSON path. */
    private interface Api {
        JSONObject call(Map<String, String> p, HttpExchange ex) throws Exception;
    }

    /** A refusal: code, msg and data (null = {} or [] as the path's caller expects). */
    private static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String msg, Object... data) {
            super(msg);
            this.code = code;
            this.data = data.length > 0 ? data[0] : null;
        }
    }

    /** An account: email ("0"), guest ("5") or third party (its type). */
    private static final class Acc {
        String uid, account, type, username, password = "", email = "", token;
    }

    /** An invite code of one account+role+server and how often others used it. */
    private static final class Invite {
        Acc owner;
        String code;
        int count;
    }

    /** Tiny word list for /sdk/translate: en, zh, fr (a Chinese word before any shorter one inside it). */
    private static final String[][] WORDS = {
            {"hello", "你好", "bonjour"}, {"world", "世界", "monde"}, {"thanks", "谢谢", "merci"},
            {"yes", "是", "oui"}, {"no", "不", "non"}, {"friend", "朋友", "ami"}, {"game", "游戏", "jeu"},
            {"good", "好", "bon"}};
    private static final List<String> LANGS = Arrays.asList("en", "zh", "fr");
    /** Paths whose callers read "data" as an array. */
    private static final Set<String> ARRAY_PATHS = new HashSet<>(Arrays.asList("/pay/products", "/servers/new", "/servers/mine"));
    /** Seven-segment masks of 0-9 (bit 0 top, 1 top right, 2 bottom right, 3 bottom, 4 bottom left, 5 top left, 6 middle). */
    private static final int[] SEGS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final String secret;
    private final Random random = new Random();
    private final Map<String, Api> apis = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    private int nextUid = 100001;
    private int orderSeq = 0;
    private String updateUrl;
    private boolean notice;
    /** All accounts by account id, and by login key type + ":" + username (email lower-cased). */
    private final Map<String, Acc> accounts = new HashMap<>();
    private final Map<String, Acc> logins = new HashMap<>();
    /** username -> captcha text that its next login must send as "code". */
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> gameServers = new LinkedHashMap<>();
    /** account -> its played servers/roles, last connected first. */
    private final Map<String, List<JSONObject>> myServers = new HashMap<>();
    /** account -> {email, code} waiting for /bind/email. */
    private final Map<String, String[]> bindCodes = new HashMap<>();
    /** account|server|role|path of claimed rewards. */
    private final Set<String> claimed = new HashSet<>();
    private final Map<String, Invite> invitesByKey = new HashMap<>();
    private final Map<String, Invite> invitesByCode = new HashMap<>();
    private final Set<String> exchanged = new HashSet<>();
    /** gift code -> account that used it ("" = unused). */
    private final Map<String, String> giftCodes = new HashMap<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private final List<Map<String, String>> outbox = new ArrayList<>();

    public PlatformServer(String secret) {
        this.secret = secret;
        apis.put("/sdk/status", this::status);
        apis.put("/sdk/init", this::init);
        apis.put("/sdk/time", (p, ex) -> ok(obj("timestamp", String.valueOf(now()))));
        apis.put("/sdk/ip", (p, ex) -> ok(obj("ip", ex.getRemoteAddress().getAddress().getHostAddress())));
        apis.put("/sdk/refresh", (p, ex) -> {
            need(p, "game_id");
            return ok(obj("status", "1", "maintain_time", 0L));
        });
        apis.put("/sdk/translate", this::translate);
        apis.put("/log/save", this::saveLog);
        apis.put("/user/login", this::login);
        apis.put("/user/register", this::register);
        apis.put("/user/upgrade", this::upgrade);
        apis.put("/user/check_token", (p, ex) -> {
            auth(p);
            return ok();
        });
        apis.put("/user/logout", (p, ex) -> {
            auth(p).token = null;
            return ok();
        });
        apis.put("/user/forgot", this::forgot);
        apis.put("/pay/products", (p, ex) -> ok(new JSONArray(products.keySet())));
        apis.put("/pay/create", this::createOrder);
        apis.put("/pay/cancel", this::cancelOrder);
        apis.put("/pay/notify", this::notifyPay);
        apis.put("/servers/list", (p, ex) -> serverList(p, true));
        apis.put("/servers/ext", (p, ex) -> serverList(p, false));
        apis.put("/servers/new", this::newServers);
        apis.put("/servers/mine", this::mine);
        apis.put("/servers/connect", this::connect);
        apis.put("/servers/operate", this::operate);
        apis.put("/gift/exchange", this::gift);
        apis.put("/invite/code", this::inviteCode);
        apis.put("/invite/verify", (p, ex) -> inviteUse(p, false));
        apis.put("/invite/exchange", (p, ex) -> inviteUse(p, true));
        apis.put("/bind/info", this::bindInfo);
        apis.put("/bind/code", this::bindCode);
        apis.put("/bind/email", this::bindEmail);
        apis.put("/bind/reward", this::bindReward);
    }

    // ---- lifecycle and hooks for tests and the start command ----

    public synchronized void start() throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:<port>", the base for all three CheckUrl setters. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addProduct(String productId, String price) {
        products.put(productId, price);
    }

    /** openTime in unix seconds; servers opened in the last 7 days are listed by /servers/new. */
    public synchronized void addGameServer(String serverId, String name, long openTime) {
        gameServers.put(serverId, obj("server_id", serverId, "name", name, "open_time", openTime));
    }

    public synchronized void addGiftCode(String code) {
        giftCodes.put(code, "");
    }

    /** A non-null url makes /sdk/status answer status 1 with it and /servers/list is_update 1; null clears. */
    public synchronized void setUpdate(String url) {
        updateUrl = url;
    }

    /** Sets init's open_notice ("1" when open). */
    public synchronized void setNotice(boolean open) {
        notice = open;
    }

    /** Drops every token, so every account call answers 101. */
    public synchronized void invalidateTokens() {
        accounts.values().forEach(a -> a.token = null);
    }

    /** The captcha text the next login of username must send, or null. */
    public synchronized String captcha(String username) {
        return captchas.get(username);
    }

    /** Mails sent: {to, kind ("reset" or "bind"), code} (code = the new password for "reset"). */
    public synchronized List<Map<String, String>> outbox() {
        return copy(outbox);
    }

    /** Saved logs: the /log/save parameters but the sign. */
    public synchronized List<Map<String, String>> logs() {
        return copy(logs);
    }

    /** Orders: order_id, account, product_id, price, quantity, server_id, role_id, custom_data, status (created/cancelled/paid), purchase_token, google_order_id. */
    public synchronized List<Map<String, String>> orders() {
        return copy(orders.values());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        int status = HttpURLConnection.HTTP_OK;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (this) {
                if (path.equals("/user/captcha")) {
                    type = "image/png";
                    body = captchaPng(need(p, "username"));
                } else if (path.equals("/notice") || path.equals("/support")) {
                    type = "text/html; charset=utf-8";
                    body = page(path, p).getBytes(StandardCharsets.UTF_8);
                } else if (apis.containsKey(path)) {
                    body = call(path, p, ex).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    body = reply(404, "no such path: " + path, new JSONObject()).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Checks the sign when one is sent, runs the handler, turns a Fail into its reply. */
    private JSONObject call(String path, Map<String, String> p, HttpExchange ex) throws Exception {
        try {
            String sign = p.get("sign");
            if (sign != null && !sign.equals(sign(p, true)) && !sign.equals(sign(p, false))) {
                throw new Fail(1001, "sign error");
            }
            return apis.get(path).call(p, ex);
        } catch (Fail f) {
            Object data = f.data;
            if (data == null) {
                data = ARRAY_PATHS.contains(path) ? new JSONArray()
                        : path.equals("/user/login") || path.equals("/user/register") ? obj("codeUrl", "") : new JSONObject();
            }
            return reply(f.code, f.getMessage(), data);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            if (!k.isEmpty()) {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** EMAUtil.getSign: sorted key=value joined by "&", but sign (and custom_data unless withCustom), + "&key=" + secret, MD5 hex. */
    private String sign(Map<String, String> p, boolean withCustom) {
        StringJoiner j = new StringJoiner("&");
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign") && (withCustom || !e.getKey().equals("custom_data"))) {
                j.add(e.getKey() + "=" + e.getValue());
            }
        }
        return md5(j + "&key=" + secret);
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- shared helpers ----

    private static JSONObject reply(int code, String msg, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    /** Success with data, or with {} when none is given. */
    private static JSONObject ok(Object... data) throws JSONException {
        return reply(0, "success", data.length > 0 ? data[0] : new JSONObject());
    }

    private static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Refuses with 1 when one of the params is absent or empty; returns the first. */
    private static String need(Map<String, String> p, String... names) {
        for (String name : names) {
            if (opt(p, name).isEmpty()) {
                throw new Fail(1, "missing " + name);
            }
        }
        return p.get(names[0]);
    }

    /** The param, or def when absent or empty. */
    private static String opt(Map<String, String> p, String name, String... def) {
        String v = p.get(name);
        return v == null || v.isEmpty() ? (def.length > 0 ? def[0] : "") : v;
    }

    private static int intParam(Map<String, String> p, String name, int def) {
        try {
            return Integer.parseInt(opt(p, name, "" + def).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "bad " + name);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String code(int digits) {
        return String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
    }

    private static List<Map<String, String>> copy(Collection<Map<String, String>> list) {
        return list.stream().map(m -> (Map<String, String>) new LinkedHashMap<>(m)).collect(Collectors.toList());
    }

    /** The account of an account call: account + token must match, else 101. */
    private Acc auth(Map<String, String> p) {
        Acc a = accounts.get(need(p, "account"));
        if (!need(p, "token").equals(a == null ? null : a.token)) {
            throw new Fail(101, "token invalid");
        }
        return a;
    }

    /** The account of a call that sends no token (the server-list calls). */
    private Acc account(Map<String, String> p) {
        Acc a = accounts.get(need(p, "account"));
        if (a == null) {
            throw new Fail(11, "unknown account");
        }
        return a;
    }

    private Acc newAcc(String type, String username) {
        Acc a = new Acc();
        a.uid = String.valueOf(nextUid++);
        a.account = "acc" + a.uid;
        a.type = type;
        a.username = username;
        accounts.put(a.account, a);
        logins.put(loginKey(type, username), a);
        return a;
    }

    private static String loginKey(String type, String username) {
        return type.equals("0") ? "0:" + username.toLowerCase() : type + ":" + username;
    }

    private static JSONObject loginData(Acc a, String type, String username) {
        return obj("uid", a.uid, "account", a.account, "token", a.token, "type", type, "username", username,
                "is_bind", a.email.isEmpty() ? 0 : 1, "email", a.email);
    }

    /** Refuses a login and asks for a fresh captcha code from now on. */
    private Fail captchaFail(String username, String msg) {
        captchas.put(username, code(4));
        return new Fail(2, msg, obj("codeUrl", url() + "/user/captcha?username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)));
    }

    /**
     * Nothing is mailed here, unlike the real server: each message is only kept for outbox(),
     * where runs read reset passwords and bind codes.
     */
    private void mail(String to, String kind, String code) {
        outbox.add(new TreeMap<>(Map.of("to", to, "kind", kind, "code", code)));
    }

    // ---- /sdk ----

    private JSONObject status(Map<String, String> p, HttpExchange ex) throws JSONException {
        need(p, "game_id");
        return ok(obj("status", updateUrl == null ? 0 : 1, "url", updateUrl == null ? "" : updateUrl));
    }

    private JSONObject init(Map<String, String> p, HttpExchange ex) throws JSONException {
        String gameId = need(p, "game_id", "op_id");
        JSONObject init = obj("version", "1.0.0", "version_num", "1", "cdn", url() + "/cdn/", "resource_version", "1",
                "status", "1", "notice_url", url() + "/notice", "login", "0", "facebook", "1", "google", "1",
                "twitter", "1", "maintain_time", 0L, "client_log", "1,1,1", "is_check_token", "1,30",
                "open_notice", notice ? "1" : "0", "is_activte", "0");
        return ok(obj("client_id", md5("client:" + gameId).substring(0, 16), "init", init));
    }

    private JSONObject saveLog(Map<String, String> p, HttpExchange ex) throws JSONException {
        need(p, "tag", "msg");
        Map<String, String> m = new TreeMap<>(p);
        m.remove("sign");
        logs.add(m);
        return ok();
    }

    /** Source language: CJK -> zh, ASCII -> en (fr when only French list words are known), else und. */
    private static String detect(String s) {
        if (s.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) {
            return "zh";
        }
        if (!s.chars().allMatch(c -> c < 128)) {
            return "und";
        }
        boolean en = false, fr = false;
        for (String w : s.toLowerCase().split("[^a-z]+")) {
            for (String[] row : WORDS) {
                en |= row[0].equals(w);
                fr |= row[2].equals(w);
            }
        }
        return fr && !en ? "fr" : "en";
    }

    private JSONObject translate(Map<String, String> p, HttpExchange ex) throws JSONException {
        String content = need(p, "content");
        String target = need(p, "target").toLowerCase();
        String from = detect(content);
        int src = LANGS.indexOf(from), dst = LANGS.indexOf(target);
        if (src < 0 || dst < 0 || src == dst) {
            return ok(obj("text", content, "lang", from));
        }
        String text = content;
        if (src == 1) {
            // Whole Chinese words are replaced (longer ones first in WORDS); neighbours get a space.
            for (String[] row : WORDS) {
                text = text.replace(row[1], "\0" + row[dst] + "\0");
            }
            text = text.replace("\0\0", " ").replace("\0", "");
        } else {
            text = Pattern.compile("\\p{L}+").matcher(content).replaceAll(m -> Matcher.quoteReplacement(word(m.group(), src, dst)));
        }
        return ok(obj("text", text, "lang", from));
    }

    /** A Latin word in language dst, its capital kept; unknown words unchanged. */
    private static String word(String w, int src, int dst) {
        for (String[] row : WORDS) {
            if (row[src].equalsIgnoreCase(w)) {
                return dst != 1 && Character.isUpperCase(w.charAt(0)) ? Character.toUpperCase(row[dst].charAt(0)) + row[dst].substring(1) : row[dst];
            }
        }
        return w;
    }

    // ---- /user ----

    private JSONObject login(Map<String, String> p, HttpExchange ex) throws JSONException {
        String type = opt(p, "user_type", "0");
        String name = need(p, "username");
        Acc a;
        if (type.equals("0")) {
            String password = need(p, "password");
            String want = captchas.get(name);
            if (want != null && !want.equals(p.get("code"))) {
                throw captchaFail(name, "wrong verification code");
            }
            a = logins.get(loginKey("0", name));
            if (a == null || !a.password.equals(password)) {
                throw captchaFail(name, "wrong account or password");
            }
            captchas.remove(name);
        } else {
            a = logins.get(loginKey(type, name));
            if (a == null) {
                a = newAcc(type, name);
            }
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        return ok(loginData(a, type, name));
    }

    private JSONObject register(Map<String, String> p, HttpExchange ex) throws JSONException {
        String name = need(p, "username", "password"), password = p.get("password");
        if (logins.containsKey(loginKey("0", name))) {
            throw new Fail(3, "email already registered");
        }
        Acc a = newAcc("0", name);
        a.password = password;
        a.email = name;
        a.token = UUID.randomUUID().toString().replace("-", "");
        return ok(loginData(a, "0", name));
    }

    private JSONObject upgrade(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = auth(p);
        String name = need(p, "username", "password"), password = p.get("password");
        if (!a.type.equals("5")) {
            return reply(149, "account already upgraded", loginData(a, a.type, a.username));
        }
        if (logins.containsKey(loginKey("0", name))) {
            throw new Fail(3, "email already registered");
        }
        a.type = "0";
        a.username = name;
        a.password = password;
        a.email = name;
        logins.put(loginKey("0", name), a);
        return ok(loginData(a, "0", name));
    }

    private JSONObject forgot(Map<String, String> p, HttpExchange ex) throws JSONException {
        String email = need(p, "email");
        Acc a = logins.get(loginKey("0", email));
        if (a == null) {
            throw new Fail(4, "unknown email");
        }
        a.password = code(8);
        mail(email, "reset", a.password);
        return ok();
    }

    /** The captcha as a PNG: its digits drawn as seven-segment figures (no fonts needed headless). */
    private byte[] captchaPng(String username) throws java.io.IOException {
        System.setProperty("java.awt.headless", "true");
        String text = captchas.computeIfAbsent(username, u -> code(4));
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) {
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setColor(Color.DARK_GRAY);
        int w = 18, h = 30, t = 3, y = 5;
        int[][] rects = {{0, 0, w, t}, {w - t, 0, t, h / 2}, {w - t, h / 2, t, h / 2}, {0, h - t, w, t},
                {0, h / 2, t, h / 2}, {0, 0, t, h / 2}, {0, h / 2 - 1, w, t}};
        for (int d = 0; d < text.length(); d++) {
            int x = 10 + d * 27, mask = SEGS[text.charAt(d) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) != 0) {
                    g.fillRect(x + rects[s][0], y + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String page(String path, Map<String, String> p) {
        StringBuilder sb = new StringBuilder("<html><body><h1>").append(path.equals("/notice") ? "Notice" : "Support").append("</h1>");
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            sb.append("<p>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- /pay ----

    private JSONObject createOrder(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = auth(p);
        String product = need(p, "product_id");
        if (!products.containsKey(product)) {
            throw new Fail(5, "unknown product");
        }
        Map<String, String> o = new TreeMap<>(Map.of("order_id", String.format("%d%04d", now(), ++orderSeq),
                "product_id", product, "price", products.get(product), "quantity", opt(p, "quantity", "1"),
                "server_id", opt(p, "server_id"), "role_id", opt(p, "role_id"), "custom_data", opt(p, "custom_data")));
        JSONObject data = new JSONObject(o);
        o.put("account", a.account);
        o.put("status", "created");
        orders.put(o.get("order_id"), o);
        return ok(data);
    }

    private Map<String, String> order(Acc a, Map<String, String> p) {
        Map<String, String> o = orders.get(need(p, "order_id"));
        if (o == null || !o.get("account").equals(a.account)) {
            throw new Fail(12, "unknown order");
        }
        return o;
    }

    private JSONObject cancelOrder(Map<String, String> p, HttpExchange ex) throws JSONException {
        Map<String, String> o = order(auth(p), p);
        if (o.get("status").equals("paid")) {
            throw new Fail(13, "order already paid");
        }
        o.put("status", "cancelled");
        return ok();
    }

    /** Google's purchase report: purchase_data must name our order (developerPayload) and product. */
    private JSONObject notifyPay(Map<String, String> p, HttpExchange ex) throws JSONException {
        Map<String, String> o = order(auth(p), p);
        String product = need(p, "product_id", "data_signnture");
        JSONObject pd;
        try {
            pd = new JSONObject(need(p, "purchase_data"));
        } catch (JSONException e) {
            throw new Fail(14, "bad purchase_data");
        }
        if (!o.get("order_id").equals(pd.optString("developerPayload")) || !o.get("product_id").equals(product)
                || !product.equals(pd.optString("productId")) || pd.optString("purchaseToken").isEmpty()) {
            throw new Fail(14, "purchase does not match the order");
        }
        if (o.get("status").equals("paid")) {
            if (!o.get("purchase_token").equals(pd.optString("purchaseToken"))) {
                throw new Fail(13, "order already paid");
            }
            return ok();
        }
        o.put("status", "paid");
        o.put("purchase_token", pd.optString("purchaseToken"));
        o.put("google_order_id", pd.optString("orderId"));
        return ok();
    }

    // ---- /servers ----

    /** Copies with only the asked columns (none or "0" = all). */
    private static JSONArray array(List<JSONObject> list, Map<String, String> p) throws JSONException {
        String[] cols = opt(p, "columns", "0").split("\\s*,\\s*");
        JSONArray r = new JSONArray();
        for (JSONObject o : list) {
            r.put(cols[0].equals("0") ? new JSONObject(o.toString()) : new JSONObject(o, cols));
        }
        return r;
    }

    private JSONObject serverList(Map<String, String> p, boolean withUpdateInfo) throws JSONException {
        need(p, "game_id");
        int page = Math.max(1, intParam(p, "page_num", 1)), limit = Math.max(1, intParam(p, "limit", 20));
        String only = opt(p, "server_id");
        List<JSONObject> all = gameServers.values().stream()
                .filter(s -> only.isEmpty() || only.equals(s.optString("server_id"))).collect(Collectors.toList());
        JSONArray list = array(all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit)), p);
        JSONObject r = ok(obj("page_num", page, "limit", limit, "total", all.size(), "list", list));
        if (withUpdateInfo) {
            r.put("is_update", updateUrl == null ? 0 : 1).put("url", updateUrl == null ? "" : updateUrl).put("resource_version", "1");
        }
        return r;
    }

    /** Servers opened in the last 7 days, newest first. */
    private JSONObject newServers(Map<String, String> p, HttpExchange ex) throws JSONException {
        need(p, "game_id");
        long now = now();
        return ok(array(gameServers.values().stream()
                .filter(s -> s.optLong("open_time") <= now && s.optLong("open_time") > now - 7 * 24 * 3600)
                .sorted((x, y) -> Long.compare(y.optLong("open_time"), x.optLong("open_time"))).collect(Collectors.toList()), p));
    }

    private JSONObject mine(Map<String, String> p, HttpExchange ex) throws JSONException {
        return ok(array(myServers.getOrDefault(account(p).account, new ArrayList<>()), p));
    }

    private JSONObject myServer(Acc a, String serverId, String roleId) {
        return myServers.getOrDefault(a.account, new ArrayList<>()).stream()
                .filter(s -> s.optString("server_id").equals(serverId) && s.optString("role_id").equals(roleId)).findFirst().orElse(null);
    }

    private JSONObject connect(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = account(p);
        String serverId = need(p, "server_id"), roleId = need(p, "role_id");
        JSONObject gs = gameServers.get(serverId);
        if (gs == null) {
            throw new Fail(15, "unknown server");
        }
        JSONObject s = myServer(a, serverId, roleId);
        List<JSONObject> list = myServers.computeIfAbsent(a.account, k -> new ArrayList<>());
        if (s == null) {
            s = obj("server_id", serverId, "name", gs.getString("name"), "role_id", roleId, "status", "0");
        }
        list.remove(s);
        list.add(0, s);
        s.put("role_name", opt(p, "role_name")).put("ext", opt(p, "ext").trim()).put("last_login", now());
        return ok();
    }

    private JSONObject operate(Map<String, String> p, HttpExchange ex) throws JSONException {
        JSONObject s = myServer(account(p), need(p, "server_id"), need(p, "role_id"));
        String status = need(p, "status");
        if (s == null) {
            throw new Fail(16, "role not found");
        }
        s.put("status", status);
        return ok();
    }

    // ---- gift, invite, bind ----

    private JSONObject gift(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = auth(p);
        String code = need(p, "code");
        if (!"".equals(giftCodes.get(code))) {
            throw new Fail(6, "unknown or used code");
        }
        giftCodes.put(code, a.account);
        return ok();
    }

    private JSONObject inviteCode(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = auth(p);
        String key = a.account + "|" + need(p, "role_id") + "|" + need(p, "server_id");
        Invite inv = invitesByKey.get(key);
        if (inv == null) {
            inv = new Invite();
            inv.owner = a;
            do {
                inv.code = Long.toString(100000000L + random.nextInt(900000000), 36).toUpperCase();
            } while (invitesByCode.containsKey(inv.code));
            invitesByKey.put(key, inv);
            invitesByCode.put(inv.code, inv);
        }
        return ok(obj("code", inv.code, "count", inv.count));
    }

    /** verify checks another account's code; exchange also uses it, once per account, code and gift. */
    private JSONObject inviteUse(Map<String, String> p, boolean exchange) throws JSONException {
        Acc a = auth(p);
        Invite inv = invitesByCode.get(need(p, "recode").toUpperCase());
        if (inv == null || inv.owner == a) {
            throw new Fail(7, inv == null ? "unknown invite code" : "own invite code");
        }
        if (exchange && !exchanged.add(a.account + "|" + inv.code + "|" + opt(p, "code"))) {
            throw new Fail(7, "invite code already used");
        }
        if (exchange) {
            inv.count++;
        }
        return ok(obj("code", inv.code, "count", inv.count));
    }

    private JSONObject bindInfo(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = auth(p);
        String gift = opt(p, "path_id");
        boolean fetched = claimed.stream().map(k -> k.split("\\|", -1))
                .anyMatch(f -> f[0].equals(a.account) && (gift.isEmpty() || f[3].equals(gift)));
        return ok(obj("is_bind", a.email.isEmpty() ? 0 : 1, "is_fetch", fetched ? 1 : 0, "email", a.email));
    }

    private JSONObject bindCode(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = auth(p);
        String email = need(p, "email");
        if (accounts.values().stream().anyMatch(o -> o != a && o.email.equalsIgnoreCase(email))) {
            throw new Fail(3, "email already bound");
        }
        String code = code(6);
        bindCodes.put(a.account, new String[]{email, code});
        mail(email, "bind", code);
        return ok();
    }

    private JSONObject bindEmail(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = auth(p);
        String email = need(p, "email"), code = need(p, "code");
        String[] want = bindCodes.get(a.account);
        if (want == null || !want[0].equalsIgnoreCase(email) || !want[1].equals(code)) {
            throw new Fail(8, "wrong code");
        }
        bindCodes.remove(a.account);
        a.email = want[0];
        return ok(obj("email", a.email));
    }

    private JSONObject bindReward(Map<String, String> p, HttpExchange ex) throws JSONException {
        Acc a = auth(p);
        String key = a.account + "|" + need(p, "server_id") + "|" + need(p, "role_id") + "|" + need(p, "path_id");
        if (a.email.isEmpty()) {
            throw new Fail(9, "email not bound");
        }
        if (!claimed.add(key)) {
            throw new Fail(10, "reward already claimed");
        }
        return ok();
    }
}
