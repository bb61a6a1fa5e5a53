/*
 * Price list stand-in: builds the pricing document from the demo list in stubs/data/pricing.json
 * (made-up prices and a fixed USDT rate) with expiry times counted from now, and prices a new order
 * by the same rules the app uses for its quote (ErrorMessages.quotePrice), so both agree.
 */
package stubserver;

import static stubserver.StubServer.obj;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class Pricing {
    static final List<String> REGIONS = List.of("global", "cis");
    private final JSONObject data = StubServer.resource("/pricing.json");

    BigDecimal usdtRub() { return new BigDecimal(data.optString("usdtRub", "0")); }

    boolean paymentEnabled() { return data.optBoolean("paymentEnabled") && usdtRub().signum() > 0; }

    /** RUB minor to USDT minor, rounded up, as the app does. */
    long usdtMinor(long rubMinor) { return BigDecimal.valueOf(rubMinor).divide(usdtRub(), 0, RoundingMode.CEILING).longValueExact(); }

    private static long divide(long value, long times, long by) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(times)).divide(BigDecimal.valueOf(by), 0, RoundingMode.HALF_UP).longValueExact();
    }

    JSONObject document(long now) throws Exception {
        long expiresAt = now + data.optLong("priceTtlSeconds", 900) * 1000;
        JSONArray gb = new JSONArray(), products = new JSONArray();
        JSONArray gbData = data.getJSONArray("gb");
        for (int i = 0; i < gbData.length(); i++) {
            JSONObject g = gbData.getJSONObject(i);
            long tmt = g.getLong("tmtMinor");
            gb.put(obj("amountMinor", g.getLong("amountMinor"), "tmtMinor", tmt, "rubMinor", divide(tmt, 100, 18)));
        }
        JSONObject pubg = new JSONObject();
        for (String region : REGIONS) {
            JSONArray list = new JSONArray(), source = data.getJSONObject("pubg").optJSONArray(region);
            for (int i = 0; source != null && i < source.length(); i++) {
                JSONObject item = source.getJSONObject(i);
                long rub = item.getLong("rubMinor");
                list.put(obj("uc", item.getLong("uc"), "rubMinor", rub, "reason", "", "expiresAt", expiresAt, "usdtUc", usdtQuote(rub, expiresAt)));
            }
            pubg.put(region, list);
        }
        JSONArray productData = data.getJSONArray("products");
        for (int i = 0; i < productData.length(); i++) {
            JSONObject p = new JSONObject(productData.getJSONObject(i).toString());
            p.put("legacy", false).put("reason", "").put("expiresAt", expiresAt).put("usdtUc", usdtQuote(p.getLong("rubMinor"), expiresAt));
            products.put(p);
        }
        String rate = data.optString("usdtRub", "");
        return obj("gb", gb, "pubg", pubg, "products", products,
                "catalogueConnected", data.optBoolean("catalogueConnected"),
                "tmcell", obj("version", data.optInt("tmcellVersion")),
                "fx", obj("value", rate, "observedAt", now),
                "payment", obj("enabled", paymentEnabled(), "usdtRub", rate, "revision", data.optString("revision", "")),
                "expiresAt", expiresAt);
    }

    private JSONObject usdtQuote(long rubMinor, long expiresAt) {
        return paymentEnabled()
                ? obj("payableMinor", usdtMinor(rubMinor), "reason", "", "expiresAt", expiresAt)
                : obj("reason", "USDT_NOT_ENABLED", "expiresAt", expiresAt);
    }

    /** The product a pubg order names by id, or null. */
    JSONObject product(String region, String id) throws Exception {
        JSONArray all = data.getJSONArray("products");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.optString("id").equals(id) && p.optString("region").equals(region)) return p;
        }
        return null;
    }

    /** Prices an already checked order: {rubMinor, payableMinor (USDT minor)}. */
    long[] price(String service, long amount, String unit, JSONObject details) throws Exception {
        long rub;
        switch (service) {
            case "gb": {
                Long tmt = null;
                JSONArray gb = data.getJSONArray("gb");
                for (int i = 0; i < gb.length(); i++) if (gb.getJSONObject(i).getLong("amountMinor") == amount) tmt = gb.getJSONObject(i).getLong("tmtMinor");
                if (tmt == null) throw new StubServer.Fail(400, "INVALID_AMOUNT");
                rub = divide(tmt, 100, 18);
                break;
            }
            case "phone":
                if (data.optInt("tmcellVersion") != 1) throw new StubServer.Fail(503, "CATALOG_UNAVAILABLE");
                rub = divide(amount, 1000, "0804".equals(details.optString("topupMethod")) ? 200 : 190);
                break;
            case "pubg": {
                String region = details.optString("region");
                JSONObject product = null;
                if ("ITEM".equals(unit) && amount == 100) product = product(region, details.optString("productId"));
                else if ("UC".equals(unit)) { // a legacy (manual list) package: amount = uc * 100
                    JSONArray list = data.getJSONObject("pubg").optJSONArray(region);
                    for (int i = 0; list != null && i < list.length(); i++) if (list.getJSONObject(i).getLong("uc") * 100 == amount) product = list.getJSONObject(i);
                }
                if (product == null) throw new StubServer.Fail(400, "INVALID_PRODUCT");
                rub = product.getLong("rubMinor");
                break;
            }
            default:
                rub = divide(amount, 100, 18);
        }
        if (!paymentEnabled()) throw new StubServer.Fail(503, "USDT_NOT_ENABLED");
        return new long[] {rub, usdtMinor(rub)};
    }
}
