/*
 * Stand-in for the app's server (test/dev only): an in-memory HTTP server on 127.0.0.1 that answers
 * the calls listed in shared/API.md, in the folder beside this repository. Sign-in by e-mailed code
 * (Mailer), sessions by cookie, meta (with the test mode setting), summary and routing live here;
 * pricing, orders, billing, chats and the PUBG player lookup are in the other files of this package.
 * Nothing is written to disk and nothing is contacted.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import org.json.JSONObject;

public final class StubServer {
    static { System.setProperty("java.awt.headless", "true"); }

    /** Name of the session cookie set by POST /api/auth/verify. */
    public static final String SESSION_COOKIE = "sid";
    /** Header that carries the client's upload key (a UUID) on attachment uploads. */
    public static final String UPLOAD_KEY_HEADER = "X-Upload-Key";
    /** How long the stand-in's operator takes to complete a queued test order. */
    public static final long PROCESSING_MS = 2 * 60 * 1000;
    static final long CODE_TTL_S = 300, RESEND_AFTER_S = 60;
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]{1,64}@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    static final SecureRandom RANDOM = new SecureRandom();

    /** An API error: sent as the status with {"error": code}. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        Fail(int status, String code) { super(code, null, false, false); this.status = status; this.code = code; }
    }

    /** One account, made on first sign-in of an address; its data lives as long as the server. */
    static final class Account {
        final String email;
        final List<Orders.Order> orders = new ArrayList<>();
        final Map<String, Orders.Order> ordersByRequest = new HashMap<>();
        final Chats.Chat support = new Chats.Chat("support", null);
        Account(String email) { this.email = email; }
    }

    private static final class Challenge {
        final String id = UUID.randomUUID().toString(), code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        final long sentAt, expiresAt;
        int attempts;
        boolean used;
        Challenge(long now) { sentAt = now; expiresAt = now + CODE_TTL_S * 1000; }
    }

    /** A request as the handlers see it. */
    static final class Call {
        final String method;
        final String[] path; // segments after "/api/"
        final Map<String, String> query = new HashMap<>();
        final HttpExchange exchange;
        byte[] body = new byte[0];
        Account account;
        Call(HttpExchange ex) {
            exchange = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getRawPath();
            path = p.startsWith("/api/") ? p.substring(5).split("/", -1) : new String[] {"\u0000"};
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String header(String name) { String v = exchange.getRequestHeaders().getFirst(name); return v == null ? "" : v.trim(); }
        JSONObject json() throws Fail {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JSONObject();
            try { return new JSONObject(text); } catch (Exception e) { throw new Fail(400, "INVALID_REQUEST"); }
        }
    }

    /** A reply: a status, a body with its type, and extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply json(int status, JSONObject o) { return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8)); }
        static Reply ok(JSONObject o) { return json(200, o); }
        Reply header(String name, String value) { headers.add(new String[] {name, value}); return this; }
    }

    final Object lock = new Object();
    final Mailer mailer = new Mailer();
    final Pricing pricing = new Pricing();
    final GameServer game = new GameServer();
    final Billing billing = new Billing(pricing);
    final Chats chats = new Chats();
    final Orders orders = new Orders(pricing, game);
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // token -> e-mail
    private final Map<String, Challenge> challenges = new HashMap<>(); // e-mail -> latest challenge
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile long clockShift;
    /** Test mode, off unless -Dstubserver.testMode=true: /api/meta reports it and new orders are test orders. */
    public volatile boolean testMode = Boolean.getBoolean("stubserver.testMode");

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last sign-in code "e-mailed" to this address, or null if none was sent. */
    public String lastCode(String email) { return mailer.lastCode(normalizeEmail(email)); }

    /** Moves this server's clock forward, for tests of code, price and invoice expiry. */
    public void advanceClock(long millis) { clockShift += millis; }

    long now() { return System.currentTimeMillis() + clockShift; }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Stub server (test/dev only) listening on " + s.baseUrl() + "/api/" + (s.testMode ? " in test mode" : ""));
        Thread.currentThread().join();
    }

    static JSONObject resource(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing resource " + name + " (stubs/data must be on the class path)");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    /** Builds a JSONObject from key, value pairs (null values are left out). */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static String normalizeEmail(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            Call call = new Call(ex);
            boolean upload = call.path[call.path.length - 1].equals("attachments") && call.method.equals("POST");
            long limit = upload ? Chats.MAX_MEDIA : 64 * 1024;
            String length = call.header("Content-Length");
            if (!length.isEmpty() && Long.parseLong(length) > limit) throw new Fail(413, upload ? "MEDIA_TOO_LARGE" : "TOO_LARGE");
            call.body = ex.getRequestBody().readNBytes((int) limit + 1);
            if (call.body.length > limit) throw new Fail(413, upload ? "MEDIA_TOO_LARGE" : "TOO_LARGE");
            synchronized (lock) {
                reply = route(call);
            }
        } catch (Fail f) {
            reply = Reply.json(f.status, obj("error", f.code));
        } catch (Exception | Error e) {
            e.printStackTrace();
            reply = Reply.json(500, obj("error", "INTERNAL_ERROR"));
        }
        try {
            for (String[] h : reply.headers) ex.getResponseHeaders().add(h[0], h[1]);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(Call c) throws Exception {
        String[] p = c.path;
        String first = p[0], m = c.method;
        switch (first) {
            case "meta": expect(c, "GET", p.length == 1); return Reply.ok(obj("testMode", testMode));
            case "auth":
                if (p.length != 2) break;
                switch (p[1]) {
                    case "send": expect(c, "POST", true); return sendCode(c.json());
                    case "verify": expect(c, "POST", true); return verify(c.json());
                    case "status": expect(c, "GET", true); return status(c);
                    case "logout": expect(c, "POST", true); return logout(c);
                    default: break;
                }
                break;
            default: break;
        }
        if (!List.of("summary", "pricing", "orders", "chat", "pubg").contains(first)) throw new Fail(404, "NOT_FOUND");
        c.account = signedIn(c);
        long now = now();
        orders.work(c.account, now);
        if (first.equals("summary")) {
            expect(c, "GET", p.length == 1);
            int unread = c.account.support.unread();
            for (Orders.Order o : c.account.orders) unread += o.chat.unread();
            return Reply.ok(obj("unreadMessages", unread));
        }
        if (first.equals("pricing")) { expect(c, "GET", p.length == 1); return Reply.ok(pricing.document(now)); }
        if (first.equals("pubg")) { expect(c, "POST", p.length == 2 && p[1].equals("player")); return Reply.ok(game.lookup(c.json())); }
        if (first.equals("chat")) {
            if (p.length == 3 && p[1].equals("attachments")) { expect(c, "GET", true); return chats.download(c.account, p[2]); }
            if (p.length >= 2 && p[1].equals("support")) return chatRoute(c, c.account.support, 2, now);
            throw new Fail(404, "NOT_FOUND");
        }
        // orders
        if (p.length == 1) {
            if (m.equals("POST")) return Reply.ok(obj("order", orders.create(c.account, c.json(), now, testMode)));
            expect(c, "GET", true);
            return Reply.ok(obj("orders", orders.list(c.account)));
        }
        Orders.Order order = orders.find(c.account, p[1]);
        if (p.length == 2) { expect(c, "GET", true); return Reply.ok(obj("order", orders.json(order), "events", order.events)); }
        switch (p[2]) {
            case "payment":
                if (p.length != 3) break;
                if (m.equals("POST")) return Reply.ok(obj("payment", billing.prepare(order, c.json().optString("network", ""), now)));
                expect(c, "GET", true);
                return Reply.ok(obj("payment", billing.current(order, now), "methods", billing.methods(order)));
            case "receipt":
                expect(c, "GET", p.length == 3);
                if (!order.json.optBoolean("hasReceipt")) throw new Fail(404, "RECEIPT_NOT_FOUND");
                return new Reply(200, "image/png", Orders.receipt(order));
            case "messages": return chatRoute(c, order.chat, 3, now);
            default: break;
        }
        throw new Fail(404, "NOT_FOUND");
    }

    /** {chat path}, {chat path}/attachments, {chat path}/read; at = the index after the chat path. */
    private Reply chatRoute(Call c, Chats.Chat chat, int at, long now) throws Exception {
        String[] p = c.path;
        if (p.length == at) {
            if (c.method.equals("POST")) return Reply.ok(chats.post(c.account, chat, c.json(), now));
            expect(c, "GET", true);
            return Reply.ok(chats.page(chat, c.query));
        }
        if (p.length == at + 1 && p[at].equals("attachments")) {
            expect(c, "POST", true);
            return Reply.ok(chats.upload(c.account, chat, c.body, c.header("Content-Type"), c.header(UPLOAD_KEY_HEADER), now));
        }
        if (p.length == at + 1 && p[at].equals("read")) { expect(c, "POST", true); return Reply.ok(chats.read(chat, c.json())); }
        throw new Fail(404, "NOT_FOUND");
    }

    private static void expect(Call c, String method, boolean pathOk) throws Fail {
        if (!pathOk) throw new Fail(404, "NOT_FOUND");
        if (!c.method.equals(method)) throw new Fail(405, "METHOD_NOT_ALLOWED");
    }

    private String sessionToken(Call c) {
        for (String header : c.exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                String kv = part.trim();
                // java.net.CookieManager may send it RFC 2965 style: $Version="1", sid="…";$Path="/"
                if (kv.startsWith("$Version=") && kv.contains(",")) kv = kv.substring(kv.indexOf(',') + 1).trim();
                if (kv.startsWith(SESSION_COOKIE + "=")) return kv.substring(SESSION_COOKIE.length() + 1).replace("\"", "");
            }
        return "";
    }

    private Account signedIn(Call c) throws Fail {
        String email = sessions.get(sessionToken(c));
        if (email == null) throw new Fail(401, "SIGN_IN_REQUIRED");
        return accounts.get(email);
    }

    private Reply sendCode(JSONObject body) throws Fail {
        String email = normalizeEmail(body.optString("email", ""));
        if (email.length() > 254 || !EMAIL.matcher(email).matches()) throw new Fail(400, "INVALID_EMAIL");
        long now = now();
        Challenge previous = challenges.get(email);
        if (previous != null && now < previous.sentAt + RESEND_AFTER_S * 1000) throw new Fail(429, "RATE_LIMIT");
        Challenge ch = new Challenge(now);
        challenges.put(email, ch);
        mailer.send(email, ch.code, CODE_TTL_S);
        return Reply.ok(obj("challengeId", ch.id, "expiresIn", CODE_TTL_S, "retryAfter", RESEND_AFTER_S));
    }

    private Reply verify(JSONObject body) throws Fail {
        String email = normalizeEmail(body.optString("email", ""));
        Challenge ch = challenges.get(email);
        if (ch == null || ch.used || ch.attempts >= 5 || now() >= ch.expiresAt || !ch.id.equals(body.optString("challengeId", ""))) throw new Fail(400, "INVALID_CODE");
        if (!ch.code.equals(body.optString("code", "").trim())) { ch.attempts++; throw new Fail(400, "INVALID_CODE"); }
        ch.used = true;
        byte[] raw = new byte[32];
        RANDOM.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);
        sessions.put(token, email);
        accounts.computeIfAbsent(email, Account::new);
        return Reply.ok(obj("signedIn", true, "email", email))
                .header("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly; SameSite=Lax"); // a plain session cookie
    }

    private Reply status(Call c) {
        String email = sessions.get(sessionToken(c));
        return Reply.ok(email == null ? obj("signedIn", false) : obj("signedIn", true, "email", email));
    }

    private Reply logout(Call c) {
        sessions.remove(sessionToken(c));
        return Reply.ok(obj("signedIn", false)).header("Set-Cookie", SESSION_COOKIE + "=; Path=/; HttpOnly; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
    }
}
