/*
 * The create-order request: posts the quote's service, amount, unit (type), details and title
 * (requestId, the product name) to the orders endpoint, with the quote's own random id as the
 * request id, so a retry of the same quote makes no second order. Returns the JSON reply, which
 * carries the new order.
 */
package tasks;

import app.order.ApiClient;
import app.order.ErrorMessages;
import app.order.OrderDetails;
import app.order.ResultCallback;

public final class OrderPayload implements ResultCallback {
    public final OrderDetails quote;

    public OrderPayload(final OrderDetails quote) {
        this.quote = quote;
    }

    @Override
    public Object process(final ApiClient apiClient) throws Exception {
        return apiClient.requestJson("POST", "/api/orders", ErrorMessages.jsonOf(
                "service",
                quote.service,
                "amount",
                quote.amount,
                "unit",
                quote.type,
                "details",
                quote.details,
                "title",
                quote.requestId,
                "requestId",
                quote.id));
    }
}
