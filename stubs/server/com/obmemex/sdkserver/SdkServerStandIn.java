// Stand-in for the SDK's server (sign-in, billing, game data; not rebuilt): in-memory HTTP answers and the TCP long connection, for tests and the start command.
package com.obmemex.sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Serves an HTTP API and a line-based TCP socket on loopback ports that the system picks, so start
 * must run before baseUrl, tcpPort or any request. Accounts, tokens, orders, gifts and notices are
 * kept in memory and read under the instance lock. Connections and received lines use concurrent
 * collections because socket threads touch them. A request that is turned down throws Refused,
 * which handle turns into a state "0" answer.
 */
public class SdkServerStandIn {

    static class Account { String uid, name, pwd = "", phone = "", uuid; boolean auth; }

    static class Gift { int id, stock; String name, desc; Set<String> owners = new HashSet<>(); }

    private HttpServer http;
    private ServerSocket tcp;
    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();      // token -> uid
    private final Map<String, String> loginCodes = new HashMap<>();  // login code -> uid
    private final Map<String, String> codes = new HashMap<>();       // phone -> verify code
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final List<Map<String, String>> notices = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Map<String, Socket> connections = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private String updateVersion;
    private int updateType, packageVersion;
    private byte[] updateBytes;
    private int nextUid = 10001, nextNotice = 1, nextOrder = 1;

    public SdkServerStandIn() {
        addGift(10, "新手礼包", "金币x1000", 100);
        addGift(11, "每日礼包", "体力x50", 100);
        addGift(12, "实名礼包", "钻石x100，实名认证后领取", 100);
        addNotice("欢迎来到游戏", "祝您游戏愉快");
    }

    private void addGift(int id, String name, String desc, int stock) {
        Gift g = new Gift();
        g.id = id; g.name = name; g.desc = desc; g.stock = stock; gifts.put(id, g);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        http.start();
        // Each accepted socket gets its own daemon thread, and closing tcp in stop ends the accept
        // loop through the caught IOException.
        tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> { try { while (true) { Socket s = tcp.accept(); daemon(() -> serve(s)); } } catch (IOException e) { /* closed */ } });
    }

    public synchronized void stop() {
        http.stop(0);
        try { tcp.close(); } catch (IOException ignored) { }
        for (Socket s : connections.values()) { try { s.close(); } catch (IOException ignored) { } }
        connections.clear();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public int tcpPort() { return tcp.getLocalPort(); }

    /** The last verify code issued for this phone (the SMS). */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** Tests only: the order is paid. */
    public synchronized void markPaid(String orderId) { orders.get(orderId).put("status", "1"); }

    public synchronized Map<String, String> order(String orderId) {
        return orders.containsKey(orderId) ? new HashMap<>(orders.get(orderId)) : null;
    }

    /** Parameters of each request received at this path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, Collections.emptyList()));
    }

    public synchronized int addNotice(String title, String content) {
        Map<String, String> n = new HashMap<>();
        int id = nextNotice++;
        n.put("id", "" + id); n.put("title", title); n.put("shorttitle", title); n.put("content", content);
        n.put("addtime", "" + System.currentTimeMillis() / 1000); n.put("isstrong", "0"); n.put("color", "#333333");
        notices.add(n);
        return id;
    }

    public synchronized void removeNotice(int id) { notices.removeIf(n -> n.get("id").equals("" + id)); }

    public synchronized void setGiftStock(int giftId, int stock) { gifts.get(giftId).stock = stock; }

    /** The update package: served at download/QLGAME<version>.apk, md5 from the bytes. */
    public synchronized void setUpdate(String version, int type, byte[] bytes) {
        updateVersion = version; updateType = type; updateBytes = bytes; packageVersion++;
    }

    /** Lines the clients sent on the long connection. */
    public List<String> received() { return new ArrayList<>(received); }

    /** Sends one JSON line to the connected user; false when not connected. */
    public boolean push(String uid, String jsonLine) {
        Socket s = connections.get(uid);
        return s != null && send(s, jsonLine);
    }

    // ---- long connection ----

    private static void daemon(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                received.add(line);
                JSONObject msg = JSON.parseObject(line);
                if ("login".equals(msg.getString("type"))) {
                    JSONObject d = msg.getJSONObject("data");
                    String uid = d == null ? null : d.getString("uid");
                    boolean ok;
                    // A login line is accepted only when data.uid equals the uid stored for
                    // data.token by an HTTP login; a missing data object gives a null uid and a
                    // refusal.
                    synchronized (this) { ok = uid != null && uid.equals(tokens.get(d.getString("token"))); }
                    if (ok) connections.put(uid, s);
                    send(s, "{\"type\":\"login\",\"code\":" + (ok ? 1 : 0) + "}");
                }
            }
        } catch (Exception e) {
            System.out.println("[SdkServerStandIn] connection: " + e);
        }
        // Runs after a close or an error, so that push no longer finds this socket under its uid.
        connections.values().remove(s);
    }

    private boolean send(Socket s, String line) {
        try {
            synchronized (s) { s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8)); }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (path.startsWith("download/")) {
            byte[] pkg;
            synchronized (this) { pkg = updateBytes != null && path.equals("download/QLGAME" + updateVersion + ".apk") ? updateBytes : null; }
            if (pkg == null) {
                status = 404; body = new byte[0];
            } else {
                type = "application/vnd.android.package-archive";
                String range = ex.getRequestHeaders().getFirst("Range");
                // Only the start of a "bytes=N-" range is read. For example, bytes=100- on a
                // 300-byte package gives 206, Content-Range bytes 100-299/300 and the last 200
                // bytes. A start at or past the end gives 416 and no body.
                int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
                if (from >= pkg.length) {
                    status = 416;
                } else if (from > 0) {
                    status = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (pkg.length - 1) + "/" + pkg.length);
                }
                body = Arrays.copyOfRange(pkg, Math.min(from, pkg.length), pkg.length);
            }
        } else if (path.equals("pay/page") || path.equals("notice")) {
            type = "text/html; charset=utf-8";
            body = page(path, p).getBytes(StandardCharsets.UTF_8);
        } else {
            JSONObject answer;
            try {
                answer = answer(path, p);
            } catch (Refused r) {
                answer = new JSONObject(true).fluentPut("state", "0").fluentPut("msg", r.getMessage());
            }
            body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body, which the empty 404 and 416 answers
        // need.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static class Refused extends RuntimeException { Refused(String msg) { super(msg); } }

    private synchronized JSONObject answer(String path, Map<String, String> p) {
        // Every request is recorded before it is checked, so refused ones appear too.
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
        JSONObject data = new JSONObject(true);
        Account acc;
        switch (path) {
            case "sdk/init":
                data.put("update", update());
                break;
            case "sdk/update":
                if (updateVersion == null) throw new Refused("暂无更新");
                data.put("update", update());
                break;
            case "sdk/active":
                need(p, "uuid");
                break;
            case "sdk/notices": {
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                List<Map<String, String>> list = new ArrayList<>(notices);
                Collections.reverse(list);
                JSONArray arr = new JSONArray();
                // Notices come newest first, ten per page: with 23 notices, page 3 holds the
                // oldest 3, and pages past the end are empty.
                for (Map<String, String> n : list.subList(Math.min((page - 1) * 10, list.size()), Math.min(page * 10, list.size()))) {
                    JSONObject o = new JSONObject(true).fluentPutAll(n).fluentPut("url", baseUrl() + "notice?id=" + n.get("id"));
                    o.remove("content");
                    arr.add(o);
                }
                data.put("data", arr);
                break;
            }
            case "user/register":
                need(p, "username", "pwd");
                if (find("name", p.get("username")) != null) throw new Refused("账号已存在");
                create(p.get("username")).pwd = p.get("pwd");
                return ok(loginData(find("name", p.get("username"))));
            case "user/login":
                need(p, "username", "pwd");
                acc = find("name", p.get("username"));
                if (acc == null) throw new Refused("账号不存在");
                if (!acc.pwd.equals(p.get("pwd"))) throw new Refused("密码错误");
                return ok(loginData(acc));
            case "user/verify_code": {
                need(p, "phone");
                if (!p.get("phone").matches("1\\d{10}")) throw new Refused("手机号格式错误");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("phone"), code);
                System.out.println("[SdkServerStandIn] SMS to " + p.get("phone") + ": 验证码 " + code);
                break;
            }
            case "user/mobile_login":
                need(p, "phone", "code");
                checkCode(p);
                acc = find("phone", p.get("phone"));
                if (acc == null) (acc = create(p.get("phone"))).phone = p.get("phone");
                return ok(loginData(acc));
            case "user/visitor_login":
                need(p, "uuid");
                acc = find("uuid", p.get("uuid"));
                if (acc == null) {
                    acc = create(null); acc.name = "游客" + acc.uid; acc.uuid = p.get("uuid");
                }
                return ok(loginData(acc));
            case "user/verify":
                need(p, "code", "sign");
                String uid = loginCodes.get(p.get("code"));
                // The sign must equal the md5 of uid followed by code, as loginData issues it, and
                // the code stays valid after use.
                if (uid == null || !md5((uid + p.get("code")).getBytes(StandardCharsets.UTF_8)).equals(p.get("sign"))) throw new Refused("校验失败");
                data.put("uid", uid);
                break;
            case "user/logout":
                user(p);
                tokens.remove(p.get("token"));
                break;
            case "user/bind_phone":
                acc = user(p);
                need(p, "phone", "code");
                checkCode(p);
                Account other = find("phone", p.get("phone"));
                if (other != null && other != acc) throw new Refused("该手机号已绑定其他账号");
                acc.phone = p.get("phone");
                break;
            case "user/bind_id":
                acc = user(p);
                need(p, "name", "id_num");
                if (!p.get("id_num").matches("\\d{17}[\\dXx]")) throw new Refused("身份证号格式错误");
                acc.auth = true;
                break;
            case "user/change_pwd":
                acc = user(p);
                need(p, "old_pwd", "new_pwd");
                if (!acc.pwd.equals(p.get("old_pwd"))) throw new Refused("原密码错误");
                acc.pwd = p.get("new_pwd");
                break;
            case "user/gifts": {
                acc = account(p);
                JSONArray arr = new JSONArray();
                for (Gift g : gifts.values()) {
                    arr.add(new JSONObject(true).fluentPut("giftId", g.id).fluentPut("giftName", g.name).fluentPut("description", g.desc)
                            .fluentPut("isReceived", acc != null && g.owners.contains(acc.uid) ? 2 : g.stock <= 0 ? 1 : 0));
                }
                return ok(arr);
            }
            case "user/receive_gift": {
                acc = user(p);
                need(p, "gift_id");
                Gift g = gifts.get(Integer.valueOf(p.get("gift_id")));
                if (g == null) throw new Refused("礼包不存在");
                if (g.owners.contains(acc.uid)) throw new Refused("已领取过该礼包");
                if (g.stock <= 0) throw new Refused("礼包已领完");
                if (g.id == 12 && !acc.auth) throw new Refused("请先实名认证");
                g.stock--; g.owners.add(acc.uid);
                data.put("code", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
                break;
            }
            case "game/select_server":
            case "game/submit_role":
                user(p);
                need(p, "server_id");
                break;
            case "pay/order": {
                acc = user(p);
                need(p, "total_fee");
                if (!p.get("total_fee").matches("[1-9]\\d*")) throw new Refused("金额错误");
                // The current millis plus a counter keeps ids distinct within one millisecond, and
                // each new order starts unpaid at -1 until markPaid sets 1.
                String id = "QL" + System.currentTimeMillis() + (nextOrder++);
                Map<String, String> order = new HashMap<>(p);
                order.put("order_id", id); order.put("status", "-1"); orders.put(id, order);
                data.fluentPut("order_id", id).fluentPut("url", baseUrl() + "pay/page?order_id=" + id);
                break;
            }
            case "pay/report":
                need(p, "order_id");
                if (!orders.containsKey(p.get("order_id"))) throw new Refused("订单不存在");
                break;
            default:
                throw new Refused("未知请求 " + path);
        }
        return ok(data);
    }

    private synchronized String page(String path, Map<String, String> p) {
        if (path.equals("notice")) {
            for (Map<String, String> n : notices)
                if (n.get("id").equals(p.get("id"))) return "<html><body><h3>" + n.get("title") + "</h3><p>" + n.get("content") + "</p></body></html>";
            return "<html><body>公告不存在</body></html>";
        }
        Map<String, String> o = orders.get(p.get("order_id"));
        if (o == null) return "<html><body>订单不存在</body></html>";
        // total_fee is in cents, so 1999 shows as 19.99 元.
        return "<html><body><h3>订单 " + o.get("order_id") + "</h3><p>金额：" + Integer.parseInt(o.get("total_fee")) / 100.0
                + " 元</p><p>状态：" + ("1".equals(o.get("status")) ? "已支付" : "待支付") + "</p></body></html>";
    }

    private JSONObject update() {
        JSONObject u = new JSONObject(true);
        if (updateVersion != null) {
            u.put("full", new JSONObject(true).fluentPut("sdk_version", updateVersion).fluentPut("type", updateType)
                    .fluentPut("description", "版本" + updateVersion + "更新").fluentPut("package_md5", md5(updateBytes))
                    .fluentPut("package_size", updateBytes.length + "B").fluentPut("package_version", "" + packageVersion)
                    .fluentPut("download", baseUrl() + "download/QLGAME" + updateVersion + ".apk"));
        }
        return u;
    }

    private JSONObject loginData(Account acc) {
        String token = UUID.randomUUID().toString().replace("-", ""), code = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, acc.uid);
        loginCodes.put(code, acc.uid);
        return new JSONObject(true).fluentPut("uid", acc.uid).fluentPut("username", acc.name).fluentPut("token", token)
                .fluentPut("code", code).fluentPut("sign", md5((acc.uid + code).getBytes(StandardCharsets.UTF_8)))
                .fluentPut("verify_url", baseUrl() + "user/verify").fluentPut("socket_ip", "127.0.0.1:" + tcp.getLocalPort())
                .fluentPut("auth", acc.auth).fluentPut("phone", !acc.phone.isEmpty());
    }

    private JSONObject ok(Object data) {
        return new JSONObject(true).fluentPut("state", "1").fluentPut("msg", "成功").fluentPut("data", data);
    }

    private Account create(String name) {
        Account a = new Account();
        a.uid = "" + nextUid++; a.name = name; accounts.add(a);
        return a;
    }

    private Account find(String field, String value) {
        for (Account a : accounts) {
            String v = field.equals("name") ? a.name : field.equals("phone") ? a.phone : a.uuid;
            if (value.equals(v)) return a;
        }
        return null;
    }

    private Account account(Map<String, String> p) {
        String uid = p.get("uid");
        if (uid == null || !uid.equals(tokens.get(p.get("token")))) return null;
        for (Account a : accounts) if (a.uid.equals(uid)) return a;
        return null;
    }

    private Account user(Map<String, String> p) {
        Account a = account(p);
        if (a == null) throw new Refused("请先登录");
        return a;
    }

    private void checkCode(Map<String, String> p) {
        // A matching code is removed, so it works once, while a wrong code leaves it in place.
        if (!p.get("code").equals(codes.get(p.get("phone")))) throw new Refused("验证码错误");
        codes.remove(p.get("phone"));
    }

    private static void need(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) == null || p.get(k).trim().isEmpty()) throw new Refused("请填写完整信息");
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            // Pairs without '=' or with an empty key are skipped, and body values override query
            // values that have the same key.
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
