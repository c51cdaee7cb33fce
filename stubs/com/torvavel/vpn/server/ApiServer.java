// Stand-in for the app's API server (not part of this project; unnamed.ApiClient is its only
// caller): serves every path ApiClient calls, on 127.0.0.1, with the reply fields the app's parsers
// read. It issues a token and VPN credentials per DeviceID, keeps each account's state, orders and
// invite code in memory, stores feedback, and serves config, servers, products and share entries
// from data.json beside this file. Server addresses and the VPN password go out encrypted with
// AesCrypto's scheme. Every account is a free one: it knows no coupon code, makes none, and
// refuses every purchase it is asked to verify.
// Start: ApiServer.main([port [data file]]) (port 18080, the app's R.string.api_base_url), or
// new ApiServer().start(port) / stop() from a test.
package com.torvavel.vpn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {
    public static final String DATA_FILE = "stubs/com/torvavel/vpn/server/data.json";
    private static final byte[] KEY = "torvavel-vpn-key".getBytes(StandardCharsets.US_ASCII);
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static class Order {
        String id, pid, name, price, status = "created";
        long time = System.currentTimeMillis();
    }

    static class Account {
        String deviceId, token, username, password, inviteCode, pushAlias;
        long created = System.currentTimeMillis() / 1000, lastRenew;
        int renewals;
        List<Order> orders = new ArrayList<Order>();
    }

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byDevice = new HashMap<String, Account>();
    private final Map<String, Account> byToken = new HashMap<String, Account>();
    private final Map<String, Account> byInvite = new HashMap<String, Account>();
    private final List<String[]> feedback = new ArrayList<String[]>();
    private int orderCount;
    private HttpServer server;

    public ApiServer() throws IOException {
        this(new File(DATA_FILE));
    }

    public ApiServer(File dataFile) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
        try {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new ApiServer(new File(args.length > 1 ? args[1] : DATA_FILE)).start(port);
        System.out.println("API server stand-in on http://127.0.0.1:" + port);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                params.putAll(parseForm(new String(readAll(ex.getRequestBody()), "UTF-8")));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            Account account = byToken.get(bearer(ex));
            String key = method + " " + path;
            if (path.startsWith("/account/") && account == null) {
                if ("GET /account/order".equals(key)) {
                    send(ex, 401, "text/html; charset=utf-8", page("Orders", "<p>Sign in first.</p>"));
                } else {
                    sendJson(ex, 401, reply(401, "Not signed in"));
                }
            } else if ("POST /login".equals(key)) {
                sendJson(ex, 200, login(ex.getRequestHeaders().getFirst("DeviceID")));
            } else if ("GET /config".equals(key)) {
                sendJson(ex, 200, config(params.get("version"), base));
            } else if ("GET /servers".equals(key)) {
                sendJson(ex, 200, servers());
            } else if ("GET /products".equals(key)) {
                JsonObject r = reply(0, "ok");
                r.add("products", data.get("products"));
                sendJson(ex, 200, r);
            } else if ("GET /share".equals(key)) {
                sendJson(ex, 200, shares(base, account));
            } else if (path.startsWith("/share/images/") && "GET".equals(method)) {
                sendImage(ex, path.substring("/share/images/".length()));
            } else if (path.startsWith("/upgrade/") && "GET".equals(method)) {
                sendUpgrade(ex, path.substring("/upgrade/".length()));
            } else if (path.startsWith("/invite/") && "GET".equals(method)) {
                Account inviter = byInvite.get(path.substring("/invite/".length()));
                if (inviter == null) {
                    send(ex, 404, "text/html; charset=utf-8", page("Invitation", "<p>Unknown invitation.</p>"));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", page("Invitation",
                            "<p>You are invited. Install the app and enter the code <b>" + inviter.inviteCode + "</b>.</p>"));
                }
            } else if ("POST /feedback".equals(key)) {
                sendJson(ex, 200, feedback(ex.getRequestHeaders().getFirst("DeviceID"), params));
            } else if ("GET /account/premium".equals(key)) {
                sendJson(ex, 200, premium());
            } else if ("POST /account/renew".equals(key)) {
                account.renewals++;
                account.lastRenew = System.currentTimeMillis() / 1000;
                sendJson(ex, 200, reply(0, "Renewed"));
            } else if ("POST /account/push".equals(key)) {
                sendJson(ex, 200, push(account, params.get("alias")));
            } else if ("GET /account/invite".equals(key)) {
                sendJson(ex, 200, invite(account, base));
            } else if ("GET /account/coupon".equals(key)) {
                sendJson(ex, 200, reply(1, "No reward code has been earned on this account."));
            } else if ("POST /account/coupon".equals(key)) {
                String code = params.get("coupon");
                sendJson(ex, 200, reply(1, code == null || code.trim().isEmpty()
                        ? "Enter a code." : "Unknown code: " + code.trim()));
            } else if ("POST /account/order".equals(key)) {
                sendJson(ex, 200, createOrder(account, params.get("pid")));
            } else if ("GET /account/order".equals(key)) {
                send(ex, 200, "text/html; charset=utf-8", ordersPage(account));
            } else if ("POST /account/purchase".equals(key)) {
                sendJson(ex, 200, verifyPurchase(account, params.get("purchaseData")));
            } else {
                sendJson(ex, 404, reply(404, "No such path: " + key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, reply(500, e.toString()));
        }
    }

    private JsonObject login(String deviceId) throws Exception {
        if (deviceId == null || deviceId.trim().isEmpty()) {
            return reply(1, "DeviceID missing");
        }
        Account account = byDevice.get(deviceId);
        if (account == null) {
            account = new Account();
            account.deviceId = deviceId;
            account.username = "free" + randomHex(4);
            account.password = randomHex(8);
            do {
                account.inviteCode = randomCode(6);
            } while (byInvite.containsKey(account.inviteCode));
            byDevice.put(deviceId, account);
            byInvite.put(account.inviteCode, account);
        } else {
            byToken.remove(account.token);
        }
        account.token = randomHex(16);
        byToken.put(account.token, account);
        JsonObject r = reply(0, "ok");
        r.addProperty("token", account.token);
        r.addProperty("username", account.username);
        r.addProperty("password", encrypt(account.password));
        return r;
    }

    /** Upgrade "2" when the app is older than min_version, "1" when older than latest_version. */
    private JsonObject config(String version, String base) throws Exception {
        JsonObject c = data.getAsJsonObject("config");
        String latest = c.get("latest_version").getAsString();
        String upgrade = "0";
        if (version != null && compareVersions(version, c.get("min_version").getAsString()) < 0) {
            upgrade = "2";
        } else if (version != null && compareVersions(version, latest) < 0) {
            upgrade = "1";
        }
        JsonObject r = reply(0, "ok");
        r.addProperty("upgrade", upgrade);
        r.addProperty("upgrade_message", c.get("upgrade_message").getAsString());
        r.addProperty("upgrade_uri", base + "/upgrade/app-" + latest + ".apk");
        r.addProperty("notification", c.get("notification").getAsString());
        r.addProperty("adID", c.get("adID").getAsString());
        r.addProperty("promo", c.get("promo").getAsString());
        JsonArray ads = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("ad")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject ad = new JsonObject();
            ad.addProperty("type", src.get("type").getAsString());
            ad.addProperty("position", src.get("position").getAsString());
            if (src.has("unitID")) {
                ad.addProperty("unitID", encrypt(src.get("unitID").getAsString()));
            }
            if (src.has("url")) {
                ad.addProperty("url", base + src.get("url").getAsString());
            }
            ads.add(ad);
        }
        r.add("ad", ads);
        return r;
    }

    private JsonObject servers() throws Exception {
        JsonObject s = data.getAsJsonObject("servers");
        JsonObject r = reply(0, "ok");
        r.add("cache_time", s.get("cache_time"));
        r.add("reconnect_count", s.get("reconnect_count"));
        r.add("best_ratio", s.get("best_ratio"));
        r.add("signal_grade", s.get("signal_grade"));
        for (String group : new String[]{"vip", "free"}) {
            JsonObject src = s.getAsJsonObject(group);
            JsonObject g = new JsonObject();
            g.add("best_delay", src.get("best_delay"));
            g.add("ping_index", src.get("ping_index"));
            JsonArray list = new JsonArray();
            for (JsonElement e : src.getAsJsonArray("servers")) {
                JsonObject server = new JsonObject();
                server.addProperty("ip", encrypt(e.getAsJsonObject().get("ip").getAsString()));
                server.add("load", e.getAsJsonObject().get("load"));
                server.add("area", e.getAsJsonObject().get("area"));
                list.add(server);
            }
            g.add("servers", list);
            r.add(group, g);
        }
        return r;
    }

    /** Each entry links to the caller's invitation page, or to the server's home without a token. */
    private JsonObject shares(String base, Account account) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("shares")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject share = new JsonObject();
            share.addProperty("type", src.get("type").getAsString());
            share.addProperty("title", src.get("title").getAsString());
            share.addProperty("desc", src.get("desc").getAsString());
            share.addProperty("thumb", base + src.get("thumb").getAsString());
            share.addProperty("url", account == null ? base + "/" : base + "/invite/" + account.inviteCode);
            list.add(share);
        }
        JsonObject r = reply(0, "ok");
        r.add("shares", list);
        return r;
    }

    private JsonObject premium() {
        JsonObject r = reply(0, "ok");
        r.addProperty("is_premium", "0");
        r.addProperty("purchase_type", "");
        r.addProperty("group", "free");
        r.addProperty("server_time", System.currentTimeMillis() / 1000);
        // The server sees no traffic, so it has counted no seconds of use.
        r.addProperty("using_counter", 0);
        r.addProperty("expire", "");
        return r;
    }

    private JsonObject push(Account account, String alias) {
        if (alias == null || alias.isEmpty()) {
            return reply(1, "alias missing");
        }
        account.pushAlias = alias;
        return reply(0, "ok");
    }

    private JsonObject invite(Account account, String base) {
        JsonObject inv = data.getAsJsonObject("invite");
        JsonObject r = reply(0, "ok");
        r.addProperty("title", inv.get("title").getAsString());
        r.addProperty("description", String.format(inv.get("description").getAsString(), account.inviteCode));
        r.addProperty("image", base + inv.get("image").getAsString());
        r.addProperty("url", base + "/invite/" + account.inviteCode);
        return r;
    }

    private JsonObject createOrder(Account account, String pid) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("pid").getAsString().equals(pid)) {
                Order order = new Order();
                order.id = "O" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", ++orderCount);
                order.pid = pid;
                order.name = product.get("name").getAsString();
                order.price = product.get("price_text").getAsString();
                account.orders.add(order);
                JsonObject r = reply(0, "ok");
                r.addProperty("order_id", order.id);
                r.addProperty("pid", pid);
                // A free account holds no subscription.
                r.addProperty("has_subscription", "");
                return r;
            }
        }
        return reply(1, "Unknown product: " + pid);
    }

    /** Refuses the purchase; the order named by its developerPayload is marked refused. */
    private JsonObject verifyPurchase(Account account, String purchaseData) {
        try {
            JsonElement payload = new JsonParser().parse(purchaseData).getAsJsonObject().get("developerPayload");
            for (Order order : account.orders) {
                if (payload != null && order.id.equals(payload.getAsString())) {
                    order.status = "refused";
                }
            }
        } catch (Exception e) {
            // Not purchase JSON: nothing to mark.
        }
        return reply(1, "The purchase could not be verified.");
    }

    private JsonObject feedback(String deviceId, Map<String, String> params) {
        String content = params.get("content");
        if (content == null || content.trim().isEmpty()) {
            return reply(1, "Please write your feedback first.");
        }
        feedback.add(new String[]{deviceId, content, params.get("contact"), String.valueOf(System.currentTimeMillis())});
        return reply(0, "Thank you for your feedback.");
    }

    private String ordersPage(Account account) {
        StringBuilder sb = new StringBuilder();
        if (account.orders.isEmpty()) {
            sb.append("<p>No orders yet.</p>");
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sb.append("<table><tr><th>Order</th><th>Product</th><th>Price</th><th>Date</th><th>Status</th></tr>");
            for (Order o : account.orders) {
                sb.append("<tr><td>").append(o.id).append("</td><td>").append(escape(o.name))
                        .append("</td><td>").append(escape(o.price)).append("</td><td>")
                        .append(format.format(new Date(o.time))).append("</td><td>").append(o.status).append("</td></tr>");
            }
            sb.append("</table>");
        }
        return page("Orders", sb.toString());
    }

    /** Share images: a square in a colour of the name's hash, for the names data.json lists. */
    private void sendImage(HttpExchange ex, String name) throws IOException {
        boolean known = data.getAsJsonObject("invite").get("image").getAsString().endsWith("/" + name);
        for (JsonElement e : data.getAsJsonArray("shares")) {
            known |= e.getAsJsonObject().get("thumb").getAsString().endsWith("/" + name);
        }
        if (!known) {
            sendJson(ex, 404, reply(404, "No such image"));
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** The upgrade file: a zip holding the version it stands for, sent with its length. */
    private void sendUpgrade(HttpExchange ex, String name) throws IOException {
        String latest = data.getAsJsonObject("config").get("latest_version").getAsString();
        if (!name.equals("app-" + latest + ".apk")) {
            sendJson(ex, 404, reply(404, "No such file"));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(latest.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.toLowerCase().startsWith("bearer ")) {
            return auth.substring("bearer ".length()).trim();
        }
        return null;
    }

    static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
    }

    /** Numeric dot-separated comparison: 1.0.10 is newer than 1.0.9. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseIntOrZero(pa[i]) : 0;
            int y = i < pb.length ? parseIntOrZero(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String randomCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    private static JsonObject reply(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
