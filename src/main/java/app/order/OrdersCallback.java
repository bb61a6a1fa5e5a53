/*
 * Stores a JSON reply in AppState by kind, only while the number captured at the request still
 * matches: kind 0 the order list (against orderCursor, which a newly created order moves on), any
 * other kind the sign-in status as account (against requestGeneration).
 */
package app.order;

import org.json.JSONObject;

public final class OrdersCallback implements Callback {
    public final AppState state;
    public final int expected;
    public final int kind;

    public OrdersCallback(final AppState state, final int expected, final int kind) {
        this.state = state;
        this.expected = expected;
        this.kind = kind;
    }

    @Override
    public void accept(final Object value) {
        final JSONObject response = (JSONObject) value;
        if (kind == 0) {
            if (expected == state.orderCursor) {
                state.orders = ErrorMessages.arrayOrEmpty(response, "orders");
            }
        } else if (expected == state.requestGeneration) {
            state.account = response;
        }
    }
}
