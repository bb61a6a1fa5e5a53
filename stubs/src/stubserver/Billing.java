/*
 * Billing stand-in: issues a USDT invoice for an order (the amount from the order's RUB price and the
 * usdtRub rate, plus a tag below 0.01 USDT that tells orders apart; a made-up deposit address
 * derived from the order id and network) and "checks" it whenever it is read. It never sees a
 * transfer, so an invoice is never paid: it stays waiting until it expires.
 */
package stubserver;

import static stubserver.StubServer.obj;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class Billing {
    static final List<String> NETWORKS = List.of("bep20", "trc20");
    static final long INVOICE_TTL_MS = 30 * 60 * 1000;
    private static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private final Pricing pricing;

    Billing(Pricing pricing) { this.pricing = pricing; }

    private static boolean payable(Orders.Order o) { return !o.json.optBoolean("isTest") && pricing(o) != null; }

    private static JSONObject pricing(Orders.Order o) { return o.json.optJSONObject("pricing"); }

    /** The methods object of GET /api/orders/{id}/payment. */
    JSONObject methods(Orders.Order o) {
        JSONArray networks = new JSONArray();
        boolean on = payable(o) && pricing.paymentEnabled();
        if (on) for (String n : NETWORKS) networks.put(obj("code", n));
        return obj("enabled", on, "networks", networks);
    }

    /** The current invoice after an automatic check, or null (JSONObject.NULL in the reply). */
    Object current(Orders.Order o, long now) throws Exception {
        JSONObject p = o.payment;
        if (p == null) return JSONObject.NULL;
        if ("waiting".equals(p.optString("status")) && now >= p.getLong("expiresAt")) {
            p.put("status", "expired");
            o.json.put("paymentState", "expired");
        }
        p.getJSONObject("autoStatus").put("checkedAt", now);
        return p;
    }

    /** POST /api/orders/{id}/payment {network}: the live invoice for that network, or a new one. */
    JSONObject prepare(Orders.Order o, String network, long now) throws Exception {
        if (!NETWORKS.contains(network)) throw new StubServer.Fail(400, "INVALID_NETWORK");
        if (!payable(o) || !pricing.paymentEnabled()) throw new StubServer.Fail(409, "USDT_NOT_ENABLED");
        current(o, now);
        JSONObject p = o.payment;
        if (p != null && network.equals(p.optString("network")) && "waiting".equals(p.optString("status"))) return p;
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((network + ":" + o.id).getBytes(StandardCharsets.UTF_8));
        BigDecimal usdt = BigDecimal.valueOf(pricing.usdtMinor(pricing(o).getLong("rubMinor")), 2)
                .add(BigDecimal.valueOf(1 + (hash[0] & 0xff) % 99, 4)).setScale(4, RoundingMode.UNNECESSARY);
        String address = network.equals("bep20")
                ? "0x" + HexFormat.of().formatHex(hash, 0, 20)
                : "T" + base58(hash).substring(0, 33);
        o.payment = obj("status", "waiting", "amount", usdt.toPlainString(), "address", address, "network", network,
                "expiresAt", now + INVOICE_TTL_MS, "autoStatus", obj("delayed", false, "checkedAt", now));
        o.json.put("paymentState", "waiting");
        return o.payment;
    }

    private static String base58(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        BigInteger n = new BigInteger(1, bytes), base = BigInteger.valueOf(58);
        while (n.signum() > 0) { BigInteger[] qr = n.divideAndRemainder(base); s.append(BASE58.charAt(qr[1].intValue())); n = qr[0]; }
        return s.reverse().toString();
    }
}
