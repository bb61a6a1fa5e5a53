/*
 * Applies a JSON API result to AppState, choosing what to update by kind, and only while the
 * screen still shows what the request was for, so late results for another screen or order are
 * dropped. Kind 0 handles the email code response, kinds 1 and 2 store payment data, and any other
 * kind stores an order with its events. The default path can start a follow-up payment request
 * whose result comes back here as kind 2.
 */
package app.order;

import org.json.JSONObject;

public final class ResponseHandler implements Callback {
    public final int kind;
    public final AppState client;
    public final String key;

    public ResponseHandler(
            final int kind,
            final AppState client,
            final String key) {
        this.kind = kind;
        this.client = client;
        this.key = key;
    }

    @Override
    public void accept(final Object value) {
        switch (kind) {
            case 0 -> {
                final JSONObject response = (JSONObject) value;
                // The trimmed email must still equal the key and screen type 4 must still be
                // showing; otherwise the challenge data is ignored.
                if (client.email.trim().equals(key)
                        && client.screen.type == 4) {
                    client.pendingCodeId = ErrorMessages.getStringOrEmpty(response, "challengeId");
                    // Missing fields default to 300 and 60 seconds. For example, with expiresIn
                    // absent the code expires at currentTimeMillis + 300 * 1000, five minutes from
                    // now.
                    client.codeExpiresAt =
                            System.currentTimeMillis() + response.optLong("expiresIn", 300) * 1_000L;
                    client.emailRetryAt =
                            System.currentTimeMillis() + response.optLong("retryAfter", 60) * 1_000L;
                }
            }
            case 1 -> {
                final JSONObject response = (JSONObject) value;
                if (client.screen.type == 7
                        && key.equals(client.screen.param)) {
                    client.orderItems = response.optJSONObject("payment");
                }
            }
            case 2 -> {
                final JSONObject response = (JSONObject) value;
                if (client.screen.type == 7
                        && key.equals(client.screen.param)) {
                    client.orderItems = response.optJSONObject("payment");
                    // Kind 2 also stores the methods object as orderReceipt, while kind 1 leaves
                    // it untouched.
                    client.orderReceipt = response.optJSONObject("methods");
                }
            }
            default -> {
                final JSONObject response = (JSONObject) value;
                final String orderId = key;
                if (client.screen.type == 7
                        && orderId.equals(client.screen.param)) {
                    client.currentOrder = response.optJSONObject("order");
                    client.orderEvents = ErrorMessages.arrayOrEmpty(response, "events");
                    // The payment fetch runs only for a non-test order whose payCurrency is USDT,
                    // whose key passes isUuid, and while the user is signed in. It is keyed
                    // "payment:" plus the order id.
                    if (client.currentOrder != null
                            && !client.currentOrder.optBoolean("isTest")
                            && "USDT".equals(ErrorMessages.getStringOrEmpty(
                                    client.currentOrder, "payCurrency"))
                            && ErrorMessages.isUuid(orderId)
                            && client.isSignedIn()) {
                        client.request(
                                "payment:" + orderId,
                                true,
                                true,
                                new RequestFactory(orderId, 1),
                                new ResponseHandler(2, client, orderId));
                    }
                }
            }
        }
    }
}
