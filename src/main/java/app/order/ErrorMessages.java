/*
 * Provides static JSON helpers and fixed lists of service and currency names; one helper reads
 * exact whole numbers, the other builds objects from key/value pairs.
 */
package app.order;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ErrorMessages {

    public static final String[] services = {"phone", "telecom", "astu", "gb", "alem", "film", "landline", "pubg"};
    public static final String[] currencies = {"USDT"};

    /** Returns the value under the key as a Long only if it is a number with no fractional part. */
    public static Long optLongExact(final JSONObject object, final String key) {
        final var val = object == null ? null : object.opt(key);
        // A null object, a missing key and a non-numeric value all give null.
        if (!(val instanceof Number)) {
            return null;
        }
        final var n = (Number) val;
        final var longNum = n.longValue();
        // The round trip rejects fractions: 2.5 gives longValue 2, and 2.0 differs from 2.5, so
        // the result is null.
        return (double) longNum == n.doubleValue() ? longNum : null;
    }

    /** Builds a JSONObject from alternating key/value arguments. */
    public static JSONObject jsonOf(final Object... kv) {
        final JSONObject jsonObject = new JSONObject();

        try {
            // An odd argument count makes kv[i + 1] go out of bounds, and a key that is not a
            // String throws ClassCastException.
            for (int i = 0; i < kv.length; i += 2) {
                jsonObject.put((String) kv[i], kv[i + 1]);
            }
        } catch (final JSONException ex) {
            throw new IllegalArgumentException("Invalid data", ex);
        }

        return jsonObject;
    }

}
