/*
 * Worker and callback for order payment and quote requests. process() posts the chosen network to
 * an order's payment endpoint and reads orderId and network as strings. accept() reads the same
 * fields as an AppState and an OrderDetails instead. In accept(), kind 0 merges a returned order
 * into the list and may open it, and other kinds store pricing for the current quote. Each
 * instance is therefore built for one role only.
 */
package app.order;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderPaymentCallback implements Callback, app.order.ResultCallback {
    public final int kind;

    /**
     * A String order id for process(), or the AppState for accept().
     */
    public final Object orderId;

    public final Object network;

    public OrderPaymentCallback(Object orderId, int kind, Object network) {
        this.kind = kind;
        this.orderId = orderId;
        this.network = network;
    }
    @Override
    public Object process(ApiClient client) throws Exception {
        String path = "/api/orders/" + (String)orderId + "/payment";
        JSONObject json = ErrorMessages.jsonOf("network", (String)network);
        return (Object)client.requestJson("POST", path, json);
    }
    @Override
    public void accept(Object value) {
        try {
            int kind = this.kind;
            JSONObject response = (JSONObject)value;
            switch (kind) {
                case 0: {
                    AppState chat = (AppState)this.orderId;
                    chat.getClass();
                    JSONObject order = response.optJSONObject("order");
                    // A reply without an order object fails as INVALID_RESPONSE.
                    if (order == null) {
                        throw new ApiException("INVALID_RESPONSE", 503);
                    }
                    // Rebuilds the list with the returned order first and every other order after
                    // it, dropping the old copy with the same id. For example, [A, B, C] with a
                    // new B gives [B, A, C].
                    JSONArray updated = new JSONArray();
                    updated.put((Object)order);
                    String orderId = ErrorMessages.getStringOrEmpty(order, "id");
                    for (int i = 0; i < chat.orders.length(); ++i) {
                        JSONObject existing = chat.orders.optJSONObject(i);
                        if (existing == null || orderId.equals(ErrorMessages.getStringOrEmpty(existing, "id"))) continue;
                        updated.put((Object)existing);
                    }
                    chat.orders = updated;
                    ++chat.orderCursor;
                    // The order screen opens only if the user is still on REVIEW (type 5) for the
                    // same quote object that was submitted.
                    boolean changedScreen = chat.screen.type == 5 && chat.quote == (OrderDetails)this.network;
                    if (changedScreen) {
                        chat.currentOrder = order;
                        // The back stack is reset to HOME, so going back from the new ORDER screen
                        // returns there rather than to the review.
                        chat.backStack.clear();
                        chat.backStack.addLast(new ScreenState(1));
                        chat.screen = new ScreenState(ErrorMessages.getStringOrEmpty(chat.currentOrder, "id"), 7);
                        // Clears the cached data of the previous order before loadOrder fetches
                        // the new one.
                        chat.orderEvents = new JSONArray();
                        chat.orderItems = null;
                        chat.orderReceipt = null;
                        chat.quote = null;
                        chat.loadOrder(chat.screen.param, true);
                        break;
                    }
                    // If the user has left the review, only the finished quote is discarded.
                    if (chat.quote == (OrderDetails)this.network) {
                        chat.quote = null;
                        break;
                    }
                    break;
                }
                default: {
                    AppState chat = (AppState)this.orderId;
                    // A reply for a quote that has since been replaced is ignored, so stale prices
                    // never land on the current draft.
                    if (chat.quote != (OrderDetails)this.network) break;
                    chat.pricingData = response;
                    ((OrderDetails)this.network).delivery = ErrorMessages.quotePrice((OrderDetails)this.network, response);
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the INVALID_RESPONSE ApiException without wrapping it.
            throw sneakyThrow(throwable);
        }
    }



    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
