/*
 * Orders stand-in: keeps each account's orders in memory, checks a create-order request the way
 * the real server would (service, amount and unit, recipient details, PUBG player and product),
 * prices it with Pricing and draws a PNG receipt from the order once it is completed. Billing never
 * pays, so an order stays pending_payment; in the server's test mode every new order is a test order,
 * queued at once with no payment, and the stand-in's operator (work) completes it after
 * StubServer.PROCESSING_MS on the server's clock, which attaches the receipt.
 */
package stubserver;

import static stubserver.StubServer.obj;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

final class Orders {
    static { System.setProperty("java.awt.headless", "true"); }

    static final List<String> SERVICES = List.of("phone", "telecom", "astu", "gb", "alem", "film", "landline", "pubg");
    private static final String MOBILE = "\\+993\\d{8}";

    static final class Order {
        final String id = UUID.randomUUID().toString();
        final JSONObject json;
        final JSONArray events = new JSONArray();
        final Chats.Chat chat;
        JSONObject payment; // the current USDT invoice (Billing), or null
        Order(JSONObject json, String code) { this.json = json; chat = new Chats.Chat(id, code); }
    }

    private final Pricing pricing;
    private final GameServer game;
    private int nextCode = 100001;

    Orders(Pricing pricing, GameServer game) { this.pricing = pricing; this.game = game; }

    static boolean isUuid(String s) { return s != null && s.matches("(?i)[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"); }

    private static StubServer.Fail bad(String code) { return new StubServer.Fail(400, code); }

    private static boolean isContact(String phone) {
        int digits = phone.replaceAll("\\D", "").length();
        return phone.matches("\\+?[\\d\\s()-]+") && digits >= 8 && digits <= 15 && phone.length() <= 20;
    }

    Order find(StubServer.Account account, String id) throws StubServer.Fail {
        if (isUuid(id)) for (Order o : account.orders) if (o.id.equalsIgnoreCase(id)) return o;
        throw new StubServer.Fail(404, "ORDER_NOT_FOUND");
    }

    JSONObject json(Order o) throws Exception { return o.json.put("unreadMessages", o.chat.unread()); }

    JSONArray list(StubServer.Account account) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = account.orders.size() - 1; i >= 0; i--) out.put(json(account.orders.get(i)));
        return out;
    }

    /** The operator: completes each of the account's queued test orders whose processing time has passed. */
    void work(StubServer.Account account, long now) throws Exception {
        for (Order o : account.orders) {
            long done = o.json.getLong("createdAt") + StubServer.PROCESSING_MS;
            if (!o.json.optBoolean("isTest") || !"queued".equals(o.json.optString("status")) || now < done) continue;
            o.json.put("status", "completed").put("claimLabel", "Operator").put("hasReceipt", true);
            o.events.put(obj("kind", "claim", "created_at", done)).put(obj("kind", "completed", "created_at", done));
        }
    }

    /** POST /api/orders {service, amount, unit, details, title, requestId} → the order; a test order in test mode. */
    JSONObject create(StubServer.Account account, JSONObject body, long now, boolean test) throws Exception {
        String requestId = body.optString("requestId", "").trim();
        if (requestId.isEmpty() || requestId.length() > 100) throw bad("INVALID_REQUEST");
        Order same = account.ordersByRequest.get(requestId);
        if (same != null) return json(same);
        String service = body.optString("service", "");
        if (!SERVICES.contains(service)) throw bad("INVALID_ORDER");
        if (!(body.opt("amount") instanceof Number) || body.getDouble("amount") != body.getLong("amount")) throw bad("INVALID_AMOUNT");
        long amount = body.getLong("amount");
        String unit = body.optString("unit", "");
        JSONObject details = body.optJSONObject("details");
        if (details == null) throw bad("INVALID_DETAILS");
        String title = "";
        JSONObject clean = checkDetails(service, amount, unit, details);
        if (service.equals("pubg")) {
            JSONObject product = pricing.product(clean.optString("region"), clean.optString("productId"));
            title = product != null ? product.optString("name") : amount / 100 + " UC";
        }
        long[] price = pricing.price(service, amount, unit, clean);
        String code = "CY-" + nextCode++;
        JSONObject json = obj("code", code, "kind", service, "status", test ? "queued" : "pending_payment",
                "amountMinor", amount, "receiveCurrency", unit, "details", clean, "title", title,
                "pricing", obj("requestedCurrency", "USDT", "payableMinor", price[1], "rubMinor", price[0]),
                "claimLabel", "", "createdAt", now, "isTest", test, "payCurrency", "USDT",
                "paymentState", test ? "not_required" : "awaiting_payment", "hasReceipt", false, "unreadMessages", 0);
        Order order = new Order(json, code);
        json.put("id", order.id);
        order.events.put(obj("kind", "created", "created_at", now));
        if (test) order.events.put(obj("kind", "test_confirm", "created_at", now));
        account.orders.add(order);
        account.ordersByRequest.put(requestId, order);
        return json(order);
    }

    /** Checks the service's recipient fields and returns only those, trimmed. */
    private JSONObject checkDetails(String service, long amount, String unit, JSONObject d) throws Exception {
        String expectedUnit = service.equals("gb") ? "GB" : service.equals("pubg") ? ("UC".equals(unit) ? "UC" : "ITEM") : "TMT";
        if (!expectedUnit.equals(unit) || amount <= 0 || amount > 10_000_000L) throw bad("INVALID_AMOUNT");
        String phone = d.optString("phone", "").trim(), account = d.optString("account", "").trim();
        switch (service) {
            case "phone":
            case "gb": {
                if (!phone.matches(MOBILE)) throw bad("INVALID_PHONE");
                if (service.equals("gb")) return obj("phone", phone);
                String method = d.optString("topupMethod", "");
                if (!method.equals("terminal") && !method.equals("0804")) throw bad("INVALID_TOPUP_METHOD");
                if (method.equals("0804") && amount < 10) throw bad("TMCELL_MINIMUM_AMOUNT");
                JSONObject out = obj("phone", phone, "topupMethod", method);
                JSONArray extra = d.optJSONArray("additionalPhones");
                if (extra != null && extra.length() > 0) {
                    if (!method.equals("0804") || extra.length() > 5) throw bad("INVALID_ADDITIONAL_PHONE");
                    Set<String> seen = new HashSet<>(List.of(phone));
                    JSONArray phones = new JSONArray();
                    for (int i = 0; i < extra.length(); i++) {
                        String p = extra.optString(i, "").trim();
                        if (!p.matches(MOBILE) || !seen.add(p)) throw bad("INVALID_ADDITIONAL_PHONE");
                        phones.put(p);
                    }
                    out.put("additionalPhones", phones);
                }
                return out;
            }
            case "telecom":
            case "astu":
            case "landline": {
                String location = d.optString("locationId", "").trim(), area = d.optString("areaCode", "").trim();
                if (location.isEmpty() || location.length() > 64 || !area.matches("[1-5]\\d{1,3}")) throw bad("INVALID_LOCATION");
                if (!account.matches("\\+993" + area + "\\d{" + (8 - area.length()) + "}")) throw bad("INVALID_FIXED_PHONE");
                JSONObject out = obj("locationId", location, "areaCode", area, "account", account);
                if (service.equals("telecom")) return out;
                if (!isContact(phone)) throw bad("INVALID_CONTACT");
                return out.put("phone", phone);
            }
            case "alem": {
                String mode = d.optString("tvMode", "");
                boolean ok = mode.equals("satellite") ? account.matches("\\d{10}") : mode.equals("iptv") && account.matches("dalem-[a-z\\d]{1,24}");
                if (!ok) throw bad("INVALID_ALEM_ACCOUNT");
                if (!isContact(phone)) throw bad("INVALID_CONTACT");
                return obj("tvMode", mode, "account", account, "phone", phone);
            }
            case "film":
                if (!account.matches(MOBILE)) throw bad("INVALID_PHONE");
                if (!isContact(phone)) throw bad("INVALID_CONTACT");
                return obj("account", account, "phone", phone);
            default: { // pubg
                String playerId = d.optString("playerId", "").trim(), region = d.optString("region", "");
                String name = game.playerName(playerId, region);
                if (!playerId.matches("\\d{5,20}") || name == null) throw bad("INVALID_PLAYER");
                JSONObject out = obj("playerId", playerId, "playerName", name, "region", region);
                if (unit.equals("ITEM")) {
                    if (amount != 100 || pricing.product(region, d.optString("productId", "")) == null) throw bad("INVALID_PRODUCT");
                    out.put("productId", d.optString("productId"));
                }
                return out;
            }
        }
    }

    /** GET /api/orders/{id}/receipt: a PNG drawn from the completed order. */
    static byte[] receipt(Order o) throws Exception {
        JSONObject j = o.json;
        BufferedImage image = new BufferedImage(720, 960, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 720, 960);
        g.setColor(new Color(19, 59, 62));
        g.fillRect(0, 0, 720, 120);
        // A stripe pattern from the order id, so every order's receipt differs even without fonts.
        byte[] id = o.id.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        for (int i = 0; i < id.length; i++) if ((id[i] & 1) == 1) g.fillRect(40 + i * 17, 880, 12, 40);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
            g.drawString("Order " + j.optString("code"), 40, 75);
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
            JSONObject pricing = j.optJSONObject("pricing");
            int y = 180;
            String[][] rows = {
                {"Service", j.optString("kind")}, {"Status", j.optString("status")},
                {"Amount", j.optLong("amountMinor") + " " + j.optString("receiveCurrency")},
                {"To pay", pricing == null ? "" : String.format(java.util.Locale.ROOT, "%.2f USDT", pricing.optLong("payableMinor") / 100.0)},
                {"Payment", j.optString("paymentState")}, {"Created", Instant.ofEpochMilli(j.optLong("createdAt")).toString()},
            };
            for (String[] row : rows) { g.drawString(row[0] + ": " + row[1], 40, y); y += 44; }
            JSONObject details = j.optJSONObject("details");
            for (Iterator<String> keys = details.keys(); keys.hasNext(); y += 44) {
                String key = keys.next();
                g.drawString(key + ": " + details.opt(key), 40, y);
            }
            g.setColor(Color.RED);
            g.drawString("Test stand-in: not a real receipt", 40, 850);
        } catch (Throwable noFonts) {
            // A JDK without fonts still gets the picture without text.
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
